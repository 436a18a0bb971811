package app.shared.lib.ui.upload;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mivinex.syndoclib.ui.utils.AutoSyncService;

import java.io.File;
import java.util.ArrayList;

/**
 * One sync run: the cached local files that the destination folder's list does not hold yet go
 * to the service's FTP upload task.
 */
public final class UploadRunnable implements Runnable {
    public final AutoSyncService service;

    public UploadRunnable(AutoSyncService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : service.cacheFiles) {
            if (file.isFile() && !service.containsFile(file.getName())) {
                uris.add(FileProvider.b(service, service.getPackageName() + ".provider", file));
            }
        }
        service.new UploadTask(service, uris, service.destinationId, service.destinationPath,
                service.destinationAccount, service.destinationProvider).execute();
    }
}
