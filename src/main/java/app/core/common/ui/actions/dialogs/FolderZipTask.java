/*
 * Starts UploadService with the given URIs as a backup into the activity's current folder. The
 * destination is described by that folder's key, path and account plus the activity's provider,
 * and the frequency and username go with it. The current folder is read when start runs, so start
 * must be called while that folder is still the intended destination.
 */
package app.core.common.ui.actions.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.syndoclib.ui.utils.UploadService;

import java.util.ArrayList;

import app.filemanager.ui.FileEntry;

/**
 * Backup: hands the download folders, zipped by FileManagerActivity.setFrequency, to UploadService,
 * which uploads them into the current folder now and every frequency hours.
 */
public class FolderZipTask {
    public final Context context;
    public final ArrayList<Uri> uris;
    public final int frequency;
    public final FileManagerActivity activity;

    public FolderZipTask(Context context, ArrayList<Uri> uris, int frequency, FileManagerActivity activity) {
        this.context = context;
        this.uris = uris;
        this.frequency = frequency;
        this.activity = activity;
    }

    public void start() {
        FileEntry folder = activity.currentFolder();
        Intent intent = new Intent(context, UploadService.class);
        intent.putParcelableArrayListExtra("urilist", uris);
        intent.putExtra("destId", folder.key);
        intent.putExtra("destPath", folder.path);
        intent.putExtra("destAccount", folder.accountName);
        // The provider comes from the activity rather than from the folder entry, unlike the other
        // destination fields.
        intent.putExtra("destProvider", activity.provider);
        intent.putExtra("frequency", frequency);
        intent.putExtra("username", activity.username);
        intent.putExtra("isBackup", true);
        context.startService(intent);
    }
}
