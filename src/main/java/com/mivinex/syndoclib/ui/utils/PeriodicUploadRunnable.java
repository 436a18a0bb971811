package com.mivinex.syndoclib.ui.utils;

import android.content.Context;

import com.mivinex.merlin.R;

/**
 * Runs the upload again on its own thread every interval, re-posting itself on the receiver's
 * handler. A one-off upload handed over by UploadService comes with interval 0 and is not repeated.
 */
public final class PeriodicUploadRunnable implements Runnable {
    public final UploadBackgroundService receiver;
    public final int interval;
    public final Context context;

    public PeriodicUploadRunnable(UploadBackgroundService receiver, int interval, Context context) {
        this.receiver = receiver;
        this.interval = interval;
        this.context = context;
    }

    @Override
    public final void run() {
        // "no" chosen since the hand-over stops the backup
        if ("no".equals(context.getSharedPreferences(context.getString(R.string.freq_pref_name), Context.MODE_PRIVATE)
                .getString("frequencyCode", null))) {
            return;
        }
        new Thread(new BackgroundUploadRunnable(receiver, context)).start();
        if (interval > 0) {
            receiver.handler.postDelayed(this, interval);
        }
    }
}
