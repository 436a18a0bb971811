package app.core.common.ui.actions.dialogs;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.utils.AutoSyncService;

import java.io.File;
import java.util.ArrayList;

import app.filemanager.ui.FileEntry;
import app.upload.FileListHolder;

/**
 * Sync: starts AutoSyncService with the local download files and the current folder's listing,
 * to keep the two in step now and every frequency hours.
 */
public class SyncFrequencyTask {
    public final Context context;
    public final File[] localFiles;
    public final int frequency;
    public final ArrayList<FileEntry> files;
    public final FileManagerActivity activity;

    public SyncFrequencyTask(Context context, File[] localFiles, int frequency, ArrayList<FileEntry> files,
                             FileManagerActivity activity) {
        this.context = context;
        this.localFiles = localFiles;
        this.frequency = frequency;
        this.files = files;
        this.activity = activity;
    }

    public void start() {
        // The service reads the local files from the holder, not from the intent
        FileListHolder.getInstance().files = localFiles;
        FileEntry folder = activity.currentFolder();
        Intent intent = new Intent(context, AutoSyncService.class);
        intent.putExtra("filelist", new Gson().toJson(files));
        intent.putExtra("frequency", frequency);
        intent.putExtra("destId", folder.key);
        intent.putExtra("destPath", folder.path);
        intent.putExtra("destAccount", folder.accountName);
        intent.putExtra("destProvider", activity.provider);
        intent.putExtra("username", activity.username);
        context.startService(intent);
    }
}
