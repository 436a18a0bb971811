/*
 * Handles a failed removeAccount request. It hides the progress indicator first and then reports
 * the error's stack trace under the "removeAccount" tag. The user gets no message.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class RemoveAccountErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        activity.hideProgress();
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        activity.reportCrash("removeAccount", sw.toString());
    }

    public RemoveAccountErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
