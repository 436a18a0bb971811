package app.filemanager.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class SortDateClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // Always sorts ascending, with no toggle, unlike the name, size and owner sorts.
        activity.sortByDateAscending();
    }

    public SortDateClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
