package app.shared.lib.ui.upload;

import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.mivinex.syndoclib.ui.utils.AutoSyncService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.filemanager.ui.FileEntry;

/**
 * One sync run: the cached local files that the destination folder's list does not hold yet go
 * to the service's FTP upload task; the folder's files that the device lacks, or holds in an older
 * copy, are downloaded into Download/&lt;drive name&gt;.
 */
public final class UploadRunnable implements Runnable {
    public final AutoSyncService service;

    public UploadRunnable(AutoSyncService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        ArrayList<Uri> uris = new ArrayList<>();
        Set<String> localNames = new HashSet<>();
        for (File file : service.cacheFiles) {
            localNames.add(file.getName().toLowerCase());
            if (file.isFile() && !service.containsFile(file.getName())) {
                uris.add(FileProvider.getUriForFile(service, service.getPackageName() + ".provider", file));
            }
        }
        service.new UploadTask(service, uris, service.destinationId, service.destinationPath,
                service.destinationAccount, service.destinationProvider).execute();
        String folder = service.destinationAccount;
        for (FileEntry f : service.fileList) {
            File local = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/" + folder + "/" + f.name);
            if ("file".equals(f.type) && !localNames.contains(f.name.toLowerCase())
                    && (!local.exists() || service.parseDateToMillis(f.date) > local.lastModified())) {
                service.createDownloadDirectory(folder);
                service.enqueueDownload(f, folder);
            }
        }
    }
}
