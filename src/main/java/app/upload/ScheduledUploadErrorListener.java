package app.upload;

import d.a.b.q.a;
import d.a.b.u;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a failed ftpUpload request with its stack trace.
 */
public final class ScheduledUploadErrorListener implements a {
    public final ScheduledUploadReceiver receiver;

    public ScheduledUploadErrorListener(ScheduledUploadReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void a(u error) {
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        receiver.reportCrash(errors.toString());
    }
}
