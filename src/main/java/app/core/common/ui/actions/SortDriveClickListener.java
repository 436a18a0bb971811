package app.core.common.ui.actions;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortDriveClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // The view state holds the current order. Descending is used while sortDriveDesc is shown.
        if (activity.findViewById(R.id.sortDriveDesc).getVisibility() == View.VISIBLE) {
            activity.sortByDriveDescending();
        } else {
            activity.sortByDriveAscending();
        }
    }

    public SortDriveClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
