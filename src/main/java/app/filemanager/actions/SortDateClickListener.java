package app.filemanager.actions;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortDateClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // The view state holds the current order. Descending is used while sortDateDesc is shown.
        if (activity.findViewById(R.id.sortDateDesc).getVisibility() == View.VISIBLE) {
            activity.sortByDateDescending();
        } else {
            activity.sortByDateAscending();
        }
    }

    public SortDateClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
