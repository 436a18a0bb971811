/*
 * Shows an error message in the preferences area when a request fails. It also handles failures of
 * the deleteAccount request. The updatePreferences view is made visible and its message label gets
 * the error text. A failure while updating the UI shows a crash toast and is reported. The
 * VolleyError itself is never reported, and progress is hidden on every path.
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

public final class UpdatePreferencesErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        try {
            activity.findViewById(R.id.updatePreferences).setVisibility(View.VISIBLE);
            final TextView label = activity.findViewById(R.id.updatePreferencesMessage);
            label.setText(R.string.update_preferences_error_message);
            label.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("onUpdatePreferences-onErrorResponse", sw.toString());
        } finally {
            // Because this is in finally, the progress indicator is hidden even when the view
            // lookups throw.
            activity.hideProgress();
        }
    }

    public UpdatePreferencesErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
