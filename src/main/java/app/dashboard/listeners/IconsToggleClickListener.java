/*
 * Toggles the row of provider icons attached to the movable floating action button. The static
 * driveIconsShown flag on DashboardActivity records whether the row is open. Closing the row hides
 * it, hides the add-account panel and restores the add icon. Opening the row anchors it
 * horizontally to the button's current x position and leaves the rest to showFabAsClose.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class IconsToggleClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View v) {
        final DashboardActivity activity = this.activity;
        // While the row is shown, a click closes it and restores the add icon instead of opening
        // it, and the flag is reset.
        if (DashboardActivity.driveIconsShown) {
            View iconsContainer = activity.findViewById(R.id.iconsContainer);
            iconsContainer.setVisibility(View.GONE);
            activity.hideAddAccountContainer();
            activity.movableFab.setImageResource(R.drawable.ic_add_white_24dp);
            DashboardActivity.driveIconsShown = false;
        } else {
            // The button's x position is saved in a static field before the row is placed.
            DashboardActivity.fabXWhenIconsShown = activity.movableFab.getXPosition();
            if (activity.packageInfo.packageName.equalsIgnoreCase("com.mivinex.opal") || activity.packageInfo.packageName.equalsIgnoreCase("com.mivinex.onyx") || activity.packageInfo.packageName.equalsIgnoreCase("com.mivinex.gem") || activity.packageInfo.packageName.equalsIgnoreCase("com.mivinex.jewel")) {
                // For the four package names listed above, the row shifts 300 to the left when the
                // button is further right than 300. For example, x 450 puts the row at 150, while
                // x 200 keeps it at 200. For every other package the row aligns with the button.
                if (activity.movableFab.getXPosition() > 300) {
                    activity.findViewById(R.id.iconsContainer).setX(activity.movableFab.getXPosition() - 300);
                } else if (activity.movableFab.getXPosition() <= 300) {
                    activity.findViewById(R.id.iconsContainer).setX(activity.movableFab.getXPosition());
                }
            } else {
                activity.findViewById(R.id.iconsContainer).setX(activity.movableFab.getXPosition());
            }
            // This branch does not set driveIconsShown itself.
            activity.showFabAsClose();
        }
    }

    public IconsToggleClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
