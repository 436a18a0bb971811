package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class PreferencesErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    /**
     * Any failure gets the same long update-preferences toast, and the progress indicator is
     * hidden. The error itself is neither inspected nor reported.
     */
    public final void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(activity.activity, activity.getString(R.string.update_preferences_error_message), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }

    public PreferencesErrorListener(DashboardActivity activity) {
        super();
        this.activity = activity;
    }
}
