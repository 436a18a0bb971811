/*
 * Bound to one dashboard activity at construction; each click, from any view it is attached to,
 * asks that activity to open its upgrade dialog.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class UpgradeClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public UpgradeClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * The click only calls showUpgradeDialog.
     */
    @Override
    public final void onClick(View view) {
        activity.showUpgradeDialog();
    }
}
