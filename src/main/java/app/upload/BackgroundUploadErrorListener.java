/*
 * Sends the stack trace of a failed Volley request to UploadBackgroundService as a crash report
 * tagged callForStoringFile.
 */
package app.upload;

import com.mivinex.syndoclib.ui.utils.UploadBackgroundService;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BackgroundUploadErrorListener implements Response.ErrorListener {
    private final UploadBackgroundService service;

    public BackgroundUploadErrorListener(UploadBackgroundService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StringWriter errors = new StringWriter();
        // Printing into a StringWriter keeps the whole trace, causes included, as one string.
        error.printStackTrace(new PrintWriter(errors));
        service.sendCrashReport("callForStoringFile", errors.toString());
    }
}
