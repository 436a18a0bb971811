/*
 * Hands each click to the dashboard activity fixed at construction; the clicked view is never
 * read, so one instance can serve several views alike.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class RefreshDashboardMessageClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public RefreshDashboardMessageClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * The click only calls populateDashboardMessage.
     */
    @Override
    public final void onClick(View view) {
        activity.populateDashboardMessage();
    }
}
