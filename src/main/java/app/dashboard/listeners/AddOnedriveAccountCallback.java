/*
 * Handles the server's JSON reply to adding a OneDrive account. It reads result.success and
 * result.displayName. On success it either deactivates that account, when the activity is
 * reauthenticating, or appends a new disabled "onedrive" DriveAccount to activity.accounts. It
 * then refreshes the accounts list and hides the add-account form. The reauthenticate flag is
 * always cleared, and the progress indicator is hidden on every path, including when a rethrow
 * follows.
 */
package app.dashboard.listeners;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import app.filemanager.ui.DriveAccount;
import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddOnedriveAccountCallback implements Response.Listener {
    public final DashboardActivity activity;

    public final void onResponse(Object obj) {
        DashboardActivity dashboardActivity = this.activity;
        JSONObject response = (JSONObject) obj;
        boolean success = false;
        String displayName = null;
        try {
            try {
                // A missing "result" throws JSONException, and a non-object value throws
                // ClassCastException, which the outer catch handles.
                JSONObject result = (JSONObject) response.get("result");
                String successValue = result.getString("success");
                // parseBoolean gives true only for "true" in any case, so any other text counts as
                // failure.
                success = Boolean.parseBoolean(successValue);
                displayName = result.getString("displayName");
            } catch (JSONException e) {
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                String stackTrace = stringWriter.toString();
                dashboardActivity.reportCrash("addOnedriveAccount", stackTrace);
                success = false;
            }
            if (success) {
                if (dashboardActivity.reauthenticate) {
                    dashboardActivity.deactivateAccount(displayName);
                } else {
                    DriveAccount account = new DriveAccount();
                    account.displayName = displayName;
                    account.providerType = "onedrive";
                    // New accounts start disabled.
                    account.enabled = false;
                    dashboardActivity.accounts.add(account);
                }
                // The adapter is null when the list has none yet; otherwise it is notified so the
                // changed list is redrawn.
                ArrayAdapter arrayAdapter = (ArrayAdapter) ((ListView) dashboardActivity.activity.findViewById(R.id.accountsListView)).getAdapter();
                if (arrayAdapter != null) {
                    arrayAdapter.notifyDataSetChanged();
                }
                dashboardActivity.hideAddAccountContainer();
            }
            // Cleared whether or not the add succeeded.
            if (dashboardActivity.reauthenticate) {
                dashboardActivity.reauthenticate = false;
            }
        } catch (Throwable th) {
            try {
                Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter stringWriter = new StringWriter();
                th.printStackTrace(new PrintWriter(stringWriter));
                String stackTrace = stringWriter.toString();
                dashboardActivity.reportCrash("addOnedriveAccount", stackTrace);
            } catch (Throwable reportError) {
                dashboardActivity.hideProgress();
                throw reportError;
            }
        }
        dashboardActivity.hideProgress();
    }

    public AddOnedriveAccountCallback(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
