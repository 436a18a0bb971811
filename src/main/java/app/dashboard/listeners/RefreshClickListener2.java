package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class RefreshClickListener2 implements View.OnClickListener {

    public final DashboardActivity activity;

    public RefreshClickListener2(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * The click only calls populateDashboardMessage.
     */
    @Override
    public final void onClick(View view) {
        final DashboardActivity activity = this.activity;
        activity.populateDashboardMessage();
    }
}
