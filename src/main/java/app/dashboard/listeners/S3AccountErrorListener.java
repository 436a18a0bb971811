/*
 * Handles a failed request in the "onAddS3DriveAccount" linking flow. It reveals the message in
 * s3TextView and clears cookies. The network error itself is never reported. Only a failure while
 * updating the view is reported, with a crash toast, and progress is hidden either way.
 */
package app.dashboard.listeners;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class S3AccountErrorListener implements Response.ErrorListener {
    public final DashboardActivity activity;

    @Override
    public final void onErrorResponse(VolleyError error) {
        DashboardActivity activity = this.activity;
        try {
            final TextView textView = activity.findViewById(R.id.s3TextView);
            textView.setVisibility(View.VISIBLE);
            // If the view lookup throws, cookies are not cleared, because the exception leaves the
            // try block first.
            activity.clearCookies();
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("onAddS3DriveAccount", sw.toString());
        } finally {
            activity.hideProgress();
        }
    }

    public S3AccountErrorListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
