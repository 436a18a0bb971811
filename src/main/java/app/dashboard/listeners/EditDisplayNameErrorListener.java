package app.dashboard.listeners;

import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

final public class EditDisplayNameErrorListener implements d.a.b.q.a {

    public final DashboardActivity activity;

    public EditDisplayNameErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }

    /**
     * Reports the error under editDisplayName, then calls requestQueue.b with the activity before
     * hiding progress.
     */
    @Override
    public final void a(d.a.b.u error) {
        final DashboardActivity activity = this.activity;
        activity.hideProgress();
        StringWriter errors = new StringWriter();
        error.printStackTrace(new PrintWriter(errors));
        activity.reportCrash("editDisplayName", errors.toString());
        activity.requestQueue.b(activity.activity);
        activity.hideProgress();
    }
}
