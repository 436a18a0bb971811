/*
 * Handles a failed request in the "addDropboxAccount" linking flow. It reports the error's stack
 * trace under that tag, clears cookies and hides the progress indicator. No message is shown to
 * the user.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class DropboxAccountErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        activity.reportCrash("addDropboxAccount", sw.toString());
        activity.clearCookies();
        activity.hideProgress();
    }

    public DropboxAccountErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
