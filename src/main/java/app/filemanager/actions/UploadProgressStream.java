/*
 * Turns bytes read during storeFile into a whole-number percentage of totalLength and publishes it
 * to the upload task's progress bar.
 */
package app.filemanager.actions;

import java.io.InputStream;

public class UploadProgressStream extends CountingInputStream {
    public final FtpUploadTask task;
    public final long totalLength;
    public long percent = 0L;

    public UploadProgressStream(FtpUploadTask task, InputStream in, long totalLength) {
        super(in);
        this.task = task;
        this.totalLength = totalLength;
    }

    @Override
    public int onBytesRead(int result) {
        if (result > 0) {
            count += result;
            // Example: 500 bytes read of 2000 gives Math.round(25.0), so progress 25 is published;
            // end-of-stream results of -1 are skipped above.
            percent = Math.round(count * 100.0F / totalLength);
            String progress = String.valueOf(percent);
            FtpUploadTask.publish(task, new String[]{progress});
        }

        return result;
    }
}
