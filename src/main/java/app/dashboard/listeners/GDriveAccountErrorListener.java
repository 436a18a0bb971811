package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Error handler for Google Drive linking. It reports the error, shows a generic toast, clears
 * cookies, then hides progress. The reauthenticate flag is left as it was.
 */
public final class GDriveAccountErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        activity.reportCrash("addGDriveAccount", sw.toString());
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        activity.clearCookies();
        activity.hideProgress();
    }

    public GDriveAccountErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
