package app.core.common.ui.actions.dialogs;

import android.net.Uri;
import android.view.View;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

import app.filemanager.actions.FtpUploadTask;
import app.filemanager.ui.FileEntry;

/**
 * Upload dialog: shows the file being sent and its progress while FtpUploadTask stores the picked
 * or shared files in the current folder. The task closes the dialog and reloads the folder.
 */
public class UploadTask {
    public final FileManagerActivity activity;
    public final ArrayList<Uri> uris;
    public final RequestQueue queue;

    public UploadTask(FileManagerActivity activity, ArrayList<Uri> uris, RequestQueue queue) {
        this.activity = activity;
        this.uris = uris;
        this.queue = queue;
    }

    public void start() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_upload, activity.rootView, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
        builder.setTitle(R.string.dialog_uploading);
        builder.setView(view);
        builder.P.mCancelable = false;
        AlertDialog dialog = builder.create();
        dialog.show();
        // A shared file is uploaded from onCreate, before the root folder is set
        FileEntry folder = activity.breadcrumbs.isEmpty() ? null : activity.currentFolder();
        new FtpUploadTask(activity, uris, view, dialog, folder == null ? "" : folder.key, folder == null ? "/" : folder.path,
                folder == null ? activity.accountName : folder.accountName, activity.provider, queue).execute();
    }
}
