/*
 * Sorts the file list by name, choosing descending order while the sortNameDesc icon is visible
 * and ascending order otherwise.
 */
package app.filemanager.actions;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortNameClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // Which icon is visible holds the current sort state.
        if (activity.findViewById(R.id.sortNameDesc).getVisibility() == View.VISIBLE) {
            activity.sortByNameDescending();
        } else {
            activity.sortByNameAscending();
        }

    }

    public SortNameClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
