package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class DismissAddingBalloonClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    /**
     * Reads addingBalloonPopup at click time, so it closes whichever popup the activity holds then.
     */
    public final void onClick(View view) {
        activity.addingBalloonPopup.dismiss();
    }

    public DismissAddingBalloonClickListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
