/*
 * Handles a failed settings request by showing a long update_settings_error_message toast on the
 * activity's context and hiding progress; the error itself is not examined, so every failure gives
 * the same message.
 */
package app.core.lib.ui.dashboard;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * The settings could not be read: a long toast, and progress is hidden.
 */
public final class SettingsErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        Toast.makeText(activity.activity, activity.getString(R.string.update_settings_error_message), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }

    public SettingsErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
