/*
 * Handles a failed ftpUpload request by printing the VolleyError's stack trace to a string and
 * sending it through the task's crash report; the UI is not changed.
 */
package app.filemanager.actions;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UploadErrorListener implements Response.ErrorListener {
    public final FtpUploadTask task;

    public UploadErrorListener(FtpUploadTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        task.reportCrash(sw.toString());
    }
}
