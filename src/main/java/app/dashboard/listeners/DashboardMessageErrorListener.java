/*
 * Handles failure of the dashboard-message request by capturing the Volley error's stack trace as
 * a string, reporting it under "populateDashboardMessage" and hiding the progress indicator.
 * Nothing is shown to the user.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class DashboardMessageErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    public final void onErrorResponse(VolleyError volleyError) {
        DashboardActivity dashboardActivity = this.activity;
        StringWriter stringWriter = new StringWriter();
        volleyError.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        dashboardActivity.reportCrash("populateDashboardMessage", stackTrace);
        dashboardActivity.hideProgress();
    }

    public DashboardMessageErrorListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
