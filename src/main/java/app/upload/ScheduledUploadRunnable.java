package app.upload;

import android.content.Context;

import com.mivinex.merlin.R;

/**
 * Runs a scheduled upload on its own thread every interval, re-posting itself on the receiver's
 * handler.
 */
public final class ScheduledUploadRunnable implements Runnable {
    public final ScheduledUploadReceiver receiver;
    public final int interval;
    public final Context context;

    public ScheduledUploadRunnable(ScheduledUploadReceiver receiver, int interval, Context context) {
        this.receiver = receiver;
        this.interval = interval;
        this.context = context;
    }

    @Override
    public final void run() {
        // "no" chosen since the hand-over stops the sync
        if ("no".equals(context.getSharedPreferences(context.getString(R.string.freq_sync_pref_name), Context.MODE_PRIVATE)
                .getString("frequencySyncCode", null))) {
            return;
        }
        new Thread(new FtpConnectRunnable(receiver, context)).start();
        receiver.handler.postDelayed(this, interval);
    }
}
