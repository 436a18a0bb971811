/*
 * Keeps the dashboard activity given at construction and asks it for descending name order on
 * click; NameSortToggleClickListener instead chooses between this and ascending.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class SortByNameDescClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    /**
     * Always sorts by name descending, whichever view was clicked.
     */
    public final void onClick(View view) {
        activity.sortByNameDesc();
    }

    public SortByNameDescClickListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
