package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class UpdatePreferencesErrorListener2 implements Response.ErrorListener {

    public final DashboardActivity activity;

    public UpdatePreferencesErrorListener2(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Every failure shows the same update-preferences toast. The error itself is neither inspected
     * nor reported.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
        final DashboardActivity activity = this.activity;
        Toast.makeText(activity.activity, activity.getString(R.string.update_preferences_error_message), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }
}
