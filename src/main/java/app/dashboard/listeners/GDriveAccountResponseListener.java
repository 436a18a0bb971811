/*
 * Processes the server reply to a linking request for the "gdrive" provider. The reply's result
 * object must hold success and displayName. On success, the activity's reauthenticate flag chooses
 * between deactivating the named account and appending a new disabled account. After either choice
 * the accounts list view is refreshed and the add-account panel is hidden. The flag is then
 * cleared whether or not the reply succeeded, and progress is hidden on every path.
 */
package app.dashboard.listeners;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import app.filemanager.ui.DriveAccount;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the server reply after linking a Google Drive account. When the activity's reauthenticate
 * flag is set, it handles a deactivation instead.
 */
public final class GDriveAccountResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    @Override
    public final void onResponse(JSONObject response) {
        DashboardActivity activity = this.activity;
        try {
            JSONObject responseObj;
            boolean success = false;
            String displayName = null;
            try {
                responseObj = (JSONObject) response.get("result");
                // parseBoolean yields true only for the text "true" in any letter case. If
                // displayName is missing, the JSONException resets an already true success to
                // false, so nothing is changed.
                success = Boolean.parseBoolean(responseObj.getString("success"));
                displayName = responseObj.getString("displayName");
            } catch (JSONException e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                activity.reportCrash("addGDriveAccount", sw.toString());
                success = false;
            }
            if (success) {
                if (activity.reauthenticate) {
                    activity.deactivateAccount(displayName);
                } else {
                    DriveAccount newAccount = new DriveAccount();
                    newAccount.displayName = displayName;
                    newAccount.providerType = "gdrive";
                    newAccount.enabled = false;
                    // The new account starts disabled and goes into the activity's shared accounts
                    // list. The adapter below is notified so that the new row appears.
                    activity.accounts.add(newAccount);
                }
                ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                ArrayAdapter mAdapter = (ArrayAdapter) accountsListView.getAdapter();
                // The adapter may be null, and then only the data changes.
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
                activity.hideAddAccountContainer();
            }
            // The flag is reset after a success or a failure, so the next reply is handled as a
            // new account unless the flag is set again.
            if (activity.reauthenticate) {
                activity.reauthenticate = false;
            }
        } catch (Throwable e) {
            // Any unexpected error, such as a missing list view or a result that is not an object,
            // shows a crash toast and is reported instead of propagating.
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("addGDriveAccount", sw.toString());
        } finally {
            // Because this is in finally, the progress indicator is hidden after parse failures
            // and crashes as well.
            activity.hideProgress();
        }
    }

    public GDriveAccountResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
