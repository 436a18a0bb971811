package app.upload;

import com.mivinex.syndoclib.ui.utils.UploadBackgroundService;

import d.a.b.Response;
import d.a.b.VolleyError;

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
        error.printStackTrace(new PrintWriter(errors));
        service.sendCrashReport("callForStoringFile", errors.toString());
    }
}
