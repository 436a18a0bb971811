package app.core.lib.ui.dashboard;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Starts the first-open tour: clicks the balloon button, whose AddCloudDriveTipListener shows the
 * first balloon (close, next).
 */
public final class ShowTourRunnable implements Runnable {
    public final DashboardActivity activity;

    @Override
    public final void run() {
        activity.findViewById(R.id.btnBallon).performClick();
    }

    public ShowTourRunnable(DashboardActivity activity) {
        this.activity = activity;
    }
}
