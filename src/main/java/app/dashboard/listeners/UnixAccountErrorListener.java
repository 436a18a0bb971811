/*
 * Handles a failed request to add a "unix" account. It reports the error under the
 * "addUnixAccount" tag, shows a generic error toast, clears the dashboard's cookies and hides
 * progress.
 */
package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

final public class UnixAccountErrorListener implements Response.ErrorListener {

    public final DashboardActivity activity;

    public UnixAccountErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        final DashboardActivity activity = this.activity;
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        activity.reportCrash("addUnixAccount", errors.toString());
        Toast.makeText(activity.activity, activity.getString(R.string.generic_error), Toast.LENGTH_LONG).show();
        // Cookies are cleared after every failure of this request, whatever the error type.
        activity.clearCookies();
        activity.hideProgress();
    }
}
