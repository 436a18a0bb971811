package app.core.common;

import android.content.Context;

import java.io.File;

import app.core.common.ui.actions.dialogs.FileSizeFormatter;

/**
 * Helpers for the device's own storage.
 */
public final class FileUtils {

    /**
     * A size in bytes as shown to the user: 512 B, 1.5 KB ...
     */
    public static String formatSize(long size) {
        return FileSizeFormatter.format(size);
    }

    /**
     * Root of the last storage the app may write to: the removable card when there is one, else the
     * shared storage. The app's own folder on it (".../Android/data/<package>/files") is cut off.
     */
    public static String getExternalStoragePath(Context context) {
        String path = null;
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null) {
                path = dir.getAbsolutePath();
            }
        }
        int appFolder = path == null ? -1 : path.indexOf("/Android/data");
        return appFolder > 0 ? path.substring(0, appFolder) : path;
    }
}
