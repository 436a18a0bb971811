package app.upload;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * One scheduled run: the cached local files that the destination folder's list does not hold yet
 * go to the receiver's FTP upload task, which connects and logs in first.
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
        for (File file : receiver.cachedFiles) {
            if (file.isFile() && !receiver.containsFileName(file.getName())) {
                uris.add(FileProvider.b(context, context.getPackageName() + ".provider", file));
            }
        }
        receiver.new UploadTask(context, uris, receiver.destinationId, receiver.destinationPath,
                receiver.destinationAccount, receiver.destinationProvider).execute();
    }
}
