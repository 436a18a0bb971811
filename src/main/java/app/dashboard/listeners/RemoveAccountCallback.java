/*
 * Handles the reply to removing an account. On success the accounts list is reloaded. On the error
 * "Session Expired" the user is logged in again with stored credentials. Any other error is
 * ignored. Failures are reported under "removeAccount".
 */
package app.dashboard.listeners;

import android.widget.Toast;

import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoveAccountCallback implements Response.Listener {
    public final DashboardActivity activity;

    public final void onResponse(Object obj) {
        DashboardActivity dashboardActivity = this.activity;
        JSONObject response = (JSONObject) obj;
        // Hidden before parsing, so progress is cleared even when the reply is malformed.
        dashboardActivity.hideProgress();
        try {
            // Unlike the other replies, success and error are read from the top level, not from a
            // "result" object.
            boolean success = response.getBoolean("success");
            if (success) {
                dashboardActivity.populateAccountsList();
            } else {
                String error = response.getString("error");
                // Exact, case-sensitive match; any other error text does nothing.
                if (error.equals("Session Expired")) {
                    dashboardActivity.loginWithStoredCredentials();
                }
            }
        } catch (JSONException e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            dashboardActivity.reportCrash("removeAccount", stackTrace);
        } catch (Throwable th) {
            Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            dashboardActivity.reportCrash("removeAccount", stringWriter.toString());
        }
    }

    public RemoveAccountCallback(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
