/*
 * Handles a failed display-name edit. It hides progress, reports the error's stack trace under the
 * "editDisplayName" tag and cancels the dashboard's outstanding queued requests.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

final public class EditDisplayNameErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public EditDisplayNameErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        final DashboardActivity activity = this.activity;
        activity.hideProgress();
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        activity.reportCrash("editDisplayName", errors.toString());
        // cancelAll with an object cancels every queued request whose tag equals the wrapped
        // activity, so only requests tagged that way are dropped.
        activity.requestQueue.cancelAll(activity.activity);
        activity.hideProgress();
    }
}
