/*
 * Handles the server reply to adding a "dropbox" account. It reads result.success and
 * result.displayName. On success it appends a disabled DriveAccount to the dashboard's accounts
 * list, refreshes the list view and closes the add-account container. Any failure is reported
 * through reportCrash under the "addDropboxAccount" tag, and progress is hidden on every path.
 */
package app.dashboard.listeners;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.filemanager.ui.DriveAccount;
import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

final public class DropboxAccountResponseListener implements Response.Listener {

    /**
     * Dashboard whose accounts list, views and crash reporting this listener updates.
     */
    public final DashboardActivity activity;

    public DropboxAccountResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        final DashboardActivity activity = this.activity;
        final JSONObject jsonObject = (JSONObject) response;
        try {
            String displayName = null;
            boolean success = false;
            try {
                // A missing "result", "success" or "displayName" key throws JSONException here; a
                // "result" that is not an object throws ClassCastException, which the outer catch
                // handles.
                final JSONObject result = (JSONObject) jsonObject.get("result");
                // Boolean.parseBoolean is true only for the text "true" in any letter case; any
                // other value leaves the account unadded.
                success = Boolean.parseBoolean(result.getString("success"));
                displayName = result.getString("displayName");
            } catch (JSONException e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                activity.reportCrash("addDropboxAccount", errors.toString());
                // With success false nothing is added and no toast is shown; the failure is only
                // reported.
                success = false;
            }
            if (success) {
                DriveAccount account = new DriveAccount();
                account.displayName = displayName;
                account.providerType = "dropbox";
                // New accounts start disabled.
                account.enabled = false;

                activity.accounts.add(account);
                final ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                final ArrayAdapter adapter = (ArrayAdapter) accountsListView.getAdapter();
                // The adapter may not be set yet; the account is still kept in the list and shows
                // once an adapter reads it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                activity.hideAddAccountContainer();
            }
        } catch (Throwable e) {
            // Errors outside the JSON parsing, such as a failed view lookup, get a crash toast as
            // well as a report.
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("addDropboxAccount", errors.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
