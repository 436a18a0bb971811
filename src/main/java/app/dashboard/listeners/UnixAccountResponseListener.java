/*
 * Handles the server reply to adding a "unix" account. It reads result.success and
 * result.displayName. On success it appends a disabled DriveAccount to the dashboard's accounts,
 * refreshes the list and closes the add-account container. Failures are reported under the
 * "addUnixAccount" tag, and progress is hidden on every path.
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

final public class UnixAccountResponseListener implements Response.Listener {

    /**
     * Dashboard whose accounts list, views and crash reporting this listener updates.
     */
    public final DashboardActivity activity;

    public UnixAccountResponseListener(DashboardActivity activity) {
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
                // Missing keys throw JSONException, which is caught just below; a non-object
                // "result" throws ClassCastException, which goes to the outer Throwable catch.
                final JSONObject result = (JSONObject) jsonObject.get("result");
                // parseBoolean accepts only "true" in any letter case; every other value counts as
                // failure.
                success = Boolean.parseBoolean(result.getString("success"));
                displayName = result.getString("displayName");
            } catch (JSONException e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                activity.reportCrash("addUnixAccount", errors.toString());
                // A parse failure is reported with no toast, and no account is added.
                success = false;
            }
            if (success) {
                DriveAccount account = new DriveAccount();
                account.displayName = displayName;
                account.providerType = "unix";
                // Newly added accounts start disabled.
                account.enabled = false;

                activity.accounts.add(account);
                final ListView accountsListView = activity.activity.findViewById(R.id.accountsListView);
                final ArrayAdapter adapter = (ArrayAdapter) accountsListView.getAdapter();
                // If no adapter is attached yet, the account is still kept in the list for when
                // one is set.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                activity.hideAddAccountContainer();
            }
        } catch (Throwable e) {
            // Unexpected failures get a crash toast as well as the report; the finally block still
            // hides progress.
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            activity.reportCrash("addUnixAccount", errors.toString());
        } finally {
            activity.hideProgress();
        }
    }
}
