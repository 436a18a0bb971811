/*
 * Starts linking for the "onedrive" provider on a click. It first hides the add-account panel and
 * then passes the provider key to the activity's connectCloudAccount.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class OneDriveClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View v) {
        DashboardActivity activity = this.activity;
        activity.hideAddAccountContainer();
        activity.connectCloudAccount("onedrive");
    }

    public OneDriveClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
