/*
 * Holds the dashboard activity given at construction and reads its listingBalloonPopup on each
 * click, so it dismisses whichever popup the activity holds at that moment.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

/**
 * Click handler that closes the activity's menu popup.
 */
public final class DismissListingBalloonClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View v) {
        activity.listingBalloonPopup.dismiss();
    }

    public DismissListingBalloonClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
