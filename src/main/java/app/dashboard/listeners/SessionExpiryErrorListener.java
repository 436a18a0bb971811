package app.dashboard.listeners;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class SessionExpiryErrorListener implements d.a.b.q.a {
    public final DashboardActivity activity;

    /**
     * Any error sends the user back to the login screen; the error itself is not inspected.
     */
    public final void a(d.a.b.u volleyError) {
        activity.showLoginScreen();
    }

    public SessionExpiryErrorListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
