/*
 * Flips the name sort on a click and uses the visible sort indicator as the current state. A
 * visible sortNameDesc view runs sortByNameDesc, and any other visibility runs sortByNameAsc.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class NameSortToggleClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View v) {
        DashboardActivity activity = this.activity;
        if (activity.findViewById(R.id.sortNameDesc).getVisibility() == View.VISIBLE) {
            activity.sortByNameDesc();
        } else {
            activity.sortByNameAsc();
        }
    }

    public NameSortToggleClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
