/*
 * Sorts the file list by owner. The visibility of the sortOwnerDesc icon picks descending order;
 * otherwise ascending order is used.
 */
package app.filemanager.actions;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortOwnerClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // The direction is read from the view's state.
        if (activity.findViewById(R.id.sortOwnerDesc).getVisibility() == View.VISIBLE) {
            activity.sortByOwnerDescending();
        } else {
            activity.sortByOwnerAscending();
        }

    }

    public SortOwnerClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
