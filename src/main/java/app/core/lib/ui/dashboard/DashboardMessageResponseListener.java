/*
 * Puts the dashboard message from the getDashboardMessage reply into the banner when the reply
 * succeeds with a non-empty message. A missing result or success is reported as
 * populateDashboardMessage, and progress is hidden in finally on every path.
 */
package app.core.lib.ui.dashboard;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows result.message of the getDashboardMessage reply in the banner. Without a message the
 * banner stays hidden.
 */
public final class DashboardMessageResponseListener implements Response.Listener {
    public final DashboardActivity activity;

    @Override
    public final void onResponse(Object response) {
        DashboardActivity activity = this.activity;
        try {
            JSONObject result = ((JSONObject) response).getJSONObject("result");
            // optString gives an empty string when message is missing, which keeps the banner
            // hidden.
            String message = result.optString("message");
            // success is read as text: getString coerces a JSON true to "true", and parseBoolean
            // accepts only "true", in any case.
            if (Boolean.parseBoolean(result.getString("success")) && !message.isEmpty()) {
                TextView bannerText = activity.findViewById(R.id.bannerText);
                bannerText.setText(message);
                bannerText.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.llBanner).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("populateDashboardMessage", sw.toString());
        } finally {
            activity.hideProgress();
        }
    }

    public DashboardMessageResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
