package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Click handler that shows the drive icons and switches the floating action button to its close
 * state.
 */
public final class ShowDriveIconsClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View v) {
        activity.showFabAsClose();
    }

    public ShowDriveIconsClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
