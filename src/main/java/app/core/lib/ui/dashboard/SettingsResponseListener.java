/*
 * Copies name and email from the settings reply into the form's EditName and EditEmail views when
 * result.success parses as true; a JSONException is reported as populateSettings, and progress is
 * hidden in finally.
 */
package app.core.lib.ui.dashboard;

import android.widget.TextView;

import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the settings form's name and email from result of the settings getDetails reply.
 */
public final class SettingsResponseListener implements Response.Listener {
    public final DashboardActivity activity;

    @Override
    public final void onResponse(Object response) {
        DashboardActivity activity = this.activity;
        try {
            JSONObject result = ((JSONObject) response).getJSONObject("result");
            // getString coerces a JSON boolean to text, so both true and "true" pass parseBoolean;
            // a missing email throws after the name is already set, leaving the name filled and
            // the email not.
            if (Boolean.parseBoolean(result.getString("success"))) {
                ((TextView) activity.findViewById(R.id.EditName)).setText(result.getString("name"));
                ((TextView) activity.findViewById(R.id.EditEmail)).setText(result.getString("email"));
            }
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("populateSettings", sw.toString());
        } finally {
            // Runs on every path, including a failed parse.
            activity.hideProgress();
        }
    }

    public SettingsResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
