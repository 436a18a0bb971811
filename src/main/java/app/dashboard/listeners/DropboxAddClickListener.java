/*
 * Responds to a click on the "dropbox" add button. It closes the add-account container and then
 * asks the dashboard to connect a cloud account of provider type "dropbox".
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class DropboxAddClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public DropboxAddClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DashboardActivity activity = this.activity;
        activity.hideAddAccountContainer();
        activity.connectCloudAccount("dropbox");
    }
}
