/*
 * Sorts by type when clicked: descending if the sortTypeDesc view is visible, otherwise ascending.
 */
package app.dashboard.listeners;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public final class TypeSortToggleClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    public final void onClick(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both lead to ascending.
        if (activity.findViewById(R.id.sortTypeDesc).getVisibility() == View.VISIBLE) {
            activity.sortByTypeDesc();
        } else {
            activity.sortByTypeAsc();
        }
    }

    public TypeSortToggleClickListener(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
