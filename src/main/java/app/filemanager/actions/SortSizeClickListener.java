/*
 * Sorts the file list by size, choosing descending order while the sortSizeDesc icon is visible
 * and ascending order otherwise.
 */
package app.filemanager.actions;

import android.view.View;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortSizeClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // Which icon is visible holds the current sort state.
        if (activity.findViewById(R.id.sortSizeDesc).getVisibility() == View.VISIBLE) {
            activity.sortBySizeDescending();
        } else {
            activity.sortBySizeAscending();
        }

    }

    public SortSizeClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
