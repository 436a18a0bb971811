/*
 * Answers any Volley error by showing the login screen, without inspecting the error or touching
 * the progress indicator.
 */
package app.dashboard.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class SessionExpiryErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    public final void onErrorResponse(VolleyError volleyError) {
        activity.showLoginScreen();
    }

    public SessionExpiryErrorListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
