/*
 * Responds to a click on the Google Drive add button. It closes the add-account container and then
 * asks the dashboard to connect a cloud account with provider type "gdrive".
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class GoogleDriveAddClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public GoogleDriveAddClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivity activity = this.activity;
        activity.hideAddAccountContainer();
        activity.connectCloudAccount("gdrive");
    }
}
