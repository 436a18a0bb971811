package app.dashboard.listeners;

import android.view.View;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

final public class OpenAccountsClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public OpenAccountsClickListener(DashboardActivity activity) {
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
