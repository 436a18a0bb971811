package com.mivinex.syndoclib.ui.utils;

/**
 * Runs the service's FTP upload task for the uris of its start intent.
 */
public final class ServiceUploadRunnable implements Runnable {
    public final UploadService service;

    public ServiceUploadRunnable(UploadService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.new FtpUploadTask(service, service.uriList, service.parentFolderId, service.destPath,
                service.destAccount, service.destProvider).execute();
    }
}
