package app.shared.lib.ui.upload;

import com.mivinex.syndoclib.ui.utils.AutoSyncService;

import d.a.b.q.a;
import d.a.b.u;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a failed ftpUpload request with its stack trace.
 */
public final class FtpUploadErrorListener implements a {
    public final AutoSyncService service;

    public FtpUploadErrorListener(AutoSyncService service) {
        this.service = service;
    }

    @Override
    public final void a(u error) {
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        service.reportCrash(errors.toString());
    }
}
