package app.core.common.ui.actions;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * One shared listener for crash report answers, which need no handling beyond a log line.
 */
public final class CrashReportListener implements Response.Listener<JSONObject> {
    public static final CrashReportListener instance = new CrashReportListener();

    @Override
    public void onResponse(JSONObject response) {
        Log.d("CrashReport", "Crash report stored: " + response.optBoolean("success"));
    }
}
