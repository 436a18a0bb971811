/*
 * Bound once to a dashboard activity; every click sorts by name ascending whatever the current
 * order, unlike NameSortToggleClickListener, which reads the visible icon.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class SortByNameAscClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public SortByNameAscClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * The only action on click is sortByNameAsc.
     */
    @Override
    public final void onClick(View view) {
        activity.sortByNameAsc();
    }
}
