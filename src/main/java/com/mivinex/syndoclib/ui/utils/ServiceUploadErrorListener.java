/*
 * Bridges Volley's error callback to UploadService: the error's printed stack trace becomes the
 * body of a crash report tagged callForStoringFile.
 */
package com.mivinex.syndoclib.ui.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a failed ftpUpload request with its stack trace.
 */
public final class ServiceUploadErrorListener implements Response.ErrorListener {
    public final UploadService service;

    public ServiceUploadErrorListener(UploadService service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        StringWriter errors = new StringWriter();
        // A PrintWriter over a StringWriter captures the trace, causes included, in memory.
        error.printStackTrace(new PrintWriter(errors));
        service.sendCrashReport("callForStoringFile", errors.toString());
    }
}
