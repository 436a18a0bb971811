/*
 * Asks the dashboard service to remove a linked account after a confirmation dialog is clicked.
 * The click posts a removeAccount action naming the user and the account. Both names are fixed
 * when the listener is built, so each dialog carries its own target. The reply goes to
 * RemoveAccountCallback and a failure goes to RemoveAccountErrorListener, which hides the progress
 * shown here.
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

public final class RemoveAccountDialogListener implements DialogInterface.OnClickListener {
    public final DashboardActivity activity;
    /**
     * The user whose account is removed, sent as username.
     */
    public final String username;
    /**
     * The name of the linked account to remove, sent as accountName.
     */
    public final String accountName;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DashboardActivity activity = this.activity;
        String username = this.username;
        String accountName = this.accountName;
        // This request uses the dashboard service URL, not the update-preferences URL that the
        // deletion dialog uses.
        String dashboardServiceUrl = activity.getString(R.string.dashboard_service_url);
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("action", "removeAccount");
            requestObj.put("username", username);
            requestObj.put("accountName", accountName);
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("removeAccount", sw.toString());
        }
        activity.showProgress();
        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, dashboardServiceUrl, requestObj,
                new RemoveAccountCallback(activity), new RemoveAccountErrorListener(activity));
        //60 second timeout per attempt
        jsonObjectReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's default retry count is one and its backoff multiplier is one, so a timed-out
        // attempt of 60 s is retried once with a 120 s timeout.
        activity.requestQueue.add(jsonObjectReq);
    }

    public RemoveAccountDialogListener(DashboardActivity activity, String username, String accountName) {
        this.activity = activity;
        this.username = username;
        this.accountName = accountName;
    }
}
