/*
 * Turns a failed Volley request into a crash report for the AutoSyncService held in its field.
 */
package app.shared.lib.ui.upload;

import com.mivinex.syndoclib.ui.utils.AutoSyncService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a failed ftpUpload request with its stack trace.
 */
public final class FtpUploadErrorListener implements Response.ErrorListener {
    public final AutoSyncService service;

    public FtpUploadErrorListener(AutoSyncService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        StringWriter errors = new StringWriter();
        // The stack trace goes into a StringWriter rather than the log, so reportCrash gets it as
        // one string.
        error.printStackTrace(new PrintWriter(errors));
        service.reportCrash(errors.toString());
    }
}
