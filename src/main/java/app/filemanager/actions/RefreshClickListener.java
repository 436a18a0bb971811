package app.filemanager.actions;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

public final class RefreshClickListener implements View.OnClickListener {
    public final FileManagerActivity activity;

    @Override
    public final void onClick(View it) {
        // Refresh reapplies the date-descending sort rather than fetching from the server.
        activity.sortByDateDescending();
    }

    public RefreshClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
