package app.filemanager.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortDateDescendingClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // Unlike the other sort icons, this one does not toggle: it always sorts by date descending.
        activity.sortByDateDescending();
    }

    public SortDateDescendingClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
