package app.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.filemanager.ui.FileEntry;

/**
 * One scheduled run: the cached local files that the destination folder's list does not hold yet
 * go to the receiver's FTP upload task, which connects and logs in first; the folder's files that
 * the device lacks, or holds in an older copy, are downloaded into Download/&lt;drive name&gt;.
 */
public final class FtpConnectRunnable implements Runnable {
    public final ScheduledUploadReceiver receiver;
    public final Context context;

    public FtpConnectRunnable(ScheduledUploadReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        ArrayList<Uri> uris = new ArrayList<>();
        Set<String> localNames = new HashSet<>();
        for (File file : receiver.cachedFiles) {
            localNames.add(file.getName().toLowerCase());
            if (file.isFile() && !receiver.containsFileName(file.getName())) {
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
            }
        }
        receiver.new UploadTask(context, uris, receiver.destinationId, receiver.destinationPath,
                receiver.destinationAccount, receiver.destinationProvider).execute();
        String folder = receiver.destinationAccount;
        for (FileEntry f : receiver.fileItems) {
            File local = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + folder + "/" + f.name);
            if ("file".equals(f.type) && !localNames.contains(f.name.toLowerCase())
                    && (!local.exists() || receiver.parseTimestamp(f.date) > local.lastModified())) {
                receiver.createDownloadDir(folder);
                receiver.downloadFile(f, context.getApplicationContext(), folder);
            }
        }
    }
}
