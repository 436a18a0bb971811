package com.mivinex.syndoclib.ui.utils;

import android.content.Context;

/**
 * Runs the receiver's FTP upload task for the uris handed over by UploadService.
 */
public final class BackgroundUploadRunnable implements Runnable {
    public final UploadBackgroundService receiver;
    public final Context context;

    public BackgroundUploadRunnable(UploadBackgroundService receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        receiver.new BackgroundFtpUploadTask(context, receiver.uriList, receiver.parentFolderId, receiver.destPath,
                receiver.destAccount, receiver.destProvider).execute();
    }
}
