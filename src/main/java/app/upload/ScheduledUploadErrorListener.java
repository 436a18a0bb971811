/*
 * Turns a failed Volley request of ScheduledUploadReceiver into a crash report holding the error's
 * full stack trace.
 */
package app.upload;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a failed ftpUpload request with its stack trace.
 */
public final class ScheduledUploadErrorListener implements Response.ErrorListener {
    public final ScheduledUploadReceiver receiver;

    public ScheduledUploadErrorListener(ScheduledUploadReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        StringWriter errors = new StringWriter();
        // The trace is printed into an in-memory writer so reportCrash receives it as a single
        // string.
        error.printStackTrace(new PrintWriter(errors));
        receiver.reportCrash(errors.toString());
    }
}
