/*
 * Handles a failed request in the "addOnedriveAccount" linking flow. It reports the error's stack
 * trace, shows the generic error toast and hides progress.
 */
package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class OneDriveAccountErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        activity.reportCrash("addOnedriveAccount", sw.toString());
        // Unlike the Dropbox and Google Drive error handlers, this one shows the toast but does
        // not clear cookies.
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        activity.hideProgress();
    }

    public OneDriveAccountErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
