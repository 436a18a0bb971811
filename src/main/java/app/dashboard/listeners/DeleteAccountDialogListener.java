/*
 * Sends a request to delete the user's account once a confirmation dialog is clicked. The click
 * builds a JSON body from the activity's username, shows progress and queues a POST. The reply
 * goes to DeleteAccountCallback and a failure goes to UpdatePreferencesErrorListener, which hides
 * the progress again. The held activity supplies the URL, username, request queue and crash
 * reporting.
 */
package app.dashboard.listeners;

import android.content.DialogInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteAccountDialogListener implements DialogInterface.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DashboardActivity activity = this.activity;
        String updatePreferencesURL = activity.getString(R.string.update_preferences_url);
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("action", "deleteAccount");
            requestObj.put("username", activity.username);
            // Progress is shown only after both puts succeed. If a put throws, the catch reports
            // the error, and neither the progress indicator nor the request is started.
            activity.showProgress();
            JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, updatePreferencesURL, requestObj,
                    new DeleteAccountCallback(activity), new UpdatePreferencesErrorListener(activity));
            //60 second timeout per attempt
            jsonObjectReq.setRetryPolicy(
                    new DefaultRetryPolicy(
                            60000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley's default retry count is one and its backoff multiplier is one, so a
            // timed-out first attempt of 60 s is retried once with a 120 s timeout.
            activity.requestQueue.add(jsonObjectReq);
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("deleteAccount", sw.toString());
        }
    }

    public DeleteAccountDialogListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
