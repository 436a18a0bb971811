package app.core.common.ui.actions;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

/**
 * Auto refresh: lists the current folder again every minute while the activity is shown
 * (onResume posts it, onPause removes it). A selection in progress is left alone.
 */
public final class AutoRefreshRunnable implements Runnable {
    public final FileManagerActivity activity;

    public AutoRefreshRunnable(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isSelectionMode) {
            activity.loadFolder(activity.currentFolder());
        }
        activity.handler.postDelayed(this, 60000L);
    }
}
