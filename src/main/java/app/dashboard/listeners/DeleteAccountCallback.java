package app.dashboard.listeners;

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
 * Reply to deleteAccount. Once result.success is true the user is logged out to the main screen,
 * which says the account was deleted; a refusal shows the preferences panel with its error
 * message, as UpdatePreferencesErrorListener does.
 */
public final class DeleteAccountCallback implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    @Override
    public final void onResponse(JSONObject response) {
        DashboardActivity activity = this.activity;
        activity.hideProgress();
        try {
            if (Boolean.parseBoolean(response.getJSONObject("result").getString("success"))) {
                activity.logout(true);
            } else {
                activity.findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
                TextView label = activity.findViewById(R.id.updatePreferencesMessage);
                label.setText(R.string.update_preferences_error_message);
                label.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("deleteAccount", sw.toString());
        }
    }

    public DeleteAccountCallback(DashboardActivity activity) {
        this.activity = activity;
    }
}
