package com.mivinex.syndoclib.ui.utils;

/**
 * Backup: runs the upload again on its own thread every interval, re-posting itself on the
 * service's handler.
 */
public final class ServicePeriodicUploadRunnable implements Runnable {
    public final UploadService service;
    public final int interval;

    public ServicePeriodicUploadRunnable(UploadService service, int interval) {
        this.service = service;
        this.interval = interval;
    }

    @Override
    public final void run() {
        new Thread(new ServiceUploadRunnable(service)).start();
        service.handler.postDelayed(this, interval);
    }
}
