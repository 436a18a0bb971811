package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class PreferencesErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    /**
     * Any failure gets the same long toast (duration 1 is Toast.LENGTH_LONG), and the progress
     * indicator is hidden.
     */
    public final void onErrorResponse(VolleyError volleyError) {
        DashboardActivity dashboardActivity = this.activity;
        Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.update_preferences_error_message), 1).show();
        dashboardActivity.hideProgress();
    }

    public PreferencesErrorListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
