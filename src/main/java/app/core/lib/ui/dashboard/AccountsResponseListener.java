/*
 * Turns the getAllAccounts reply into the dashboard's account rows. On success the shared accounts
 * list is cleared and rebuilt in reply order, then a new AccountsAdapter is set on the list view;
 * other replies either log in again or show a toast. A JSONException is reported as
 * populateAccountsList, and the finally block hides progress on every path.
 */
package app.core.lib.ui.dashboard;

import android.widget.ListView;
import android.widget.Toast;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import app.core.lib.filemanager.ui.AccountsAdapter;
import app.filemanager.ui.DriveAccount;
import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refills the dashboard's accounts from the getAllAccounts reply (data: driveName, provider and
 * reauthenticate, which marks the account enabled for linking again) and puts a new adapter on
 * the list. "Session Expired" logs in again with the stored credentials.
 */
public final class AccountsResponseListener implements Response.Listener {
    public final DashboardActivity activity;

    @Override
    public final void onResponse(Object response) {
        DashboardActivity activity = this.activity;
        JSONObject jsonObject = (JSONObject) response;
        try {
            // getBoolean throws when success is missing, which lands in the crash report rather
            // than the toast.
            if (jsonObject.getBoolean("success")) {
                activity.accounts.clear();
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    // An entry without driveName or provider throws here, leaving the cleared list
                    // holding only the entries read before it.
                    DriveAccount account = new DriveAccount(entry.getString("driveName"), entry.getString("provider"));
                    // optBoolean gives false when reauthenticate is missing, so such an account
                    // opens its drive when tapped.
                    account.enabled = entry.optBoolean("reauthenticate");
                    activity.accounts.add(account);
                }
                activity.accountsAdapter = new AccountsAdapter(activity, activity.accounts);
                ((ListView) activity.findViewById(R.id.accountsListView)).setAdapter(activity.accountsAdapter);
            } else if ("Session Expired".equals(jsonObject.optString("error"))) {
                activity.loginWithStoredCredentials();
            } else {
                Toast.makeText(activity.activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("populateAccountsList", sw.toString());
        } finally {
            activity.hideProgress();
        }
    }

    public AccountsResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
