/*
 * Handles any failure of the settings-update request by showing the settings area and an
 * incorrect-password message in the error color. The message is the same whatever the error. If
 * updating the views throws, a crash toast and report replace it, and progress is hidden on every
 * path.
 */
package app.dashboard.listeners;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

final public class UpdateSettingsErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public UpdateSettingsErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Every VolleyError lands here, so timeouts and server errors also show the
        // incorrect-password text.
        final DashboardActivity activity = this.activity;
        try {
            View updateSettingsLayout = activity.findViewById(R.id.updateSettings);
            // The settings container is made visible first, so the message below is not hidden
            // inside a gone parent.
            updateSettingsLayout.setVisibility(View.VISIBLE);

            final TextView updateSettingsMessage = activity.findViewById(R.id.updateSettingsMessage);
            updateSettingsMessage.setText(R.string.update_settings_incorrect_password);
            // Resources.getColor with one argument resolves the color without a theme.
            updateSettingsMessage.setTextColor(activity.getResources().getColor(R.color.error));
            updateSettingsMessage.setVisibility(View.GONE);
            updateSettingsMessage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            // Catching Throwable also covers a null view lookup, so a missing layout gives a crash
            // toast instead of ending the app.
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();

            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            // Reported under the "onUpdateSettings-onErrorResponse" tag, keeping it apart from
            // reports of the success path.
            activity.reportCrash("onUpdateSettings-onErrorResponse", errors.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
