package app.shared.lib.ui.upload;

import com.mivinex.syndoclib.ui.utils.AutoSyncService;

/**
 * Runs a sync on its own thread every interval, re-posting itself on the service's handler.
 */
public final class SyncRunnable implements Runnable {
    public final AutoSyncService service;
    public final int interval;

    public SyncRunnable(AutoSyncService service, int interval) {
        this.service = service;
        this.interval = interval;
    }

    @Override
    public final void run() {
        new Thread(new UploadRunnable(service)).start();
        service.handler.postDelayed(this, interval);
    }
}
