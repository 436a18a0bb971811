/*
 * Handles the server's JSON reply to adding an S3 drive account. It reads result.success and
 * result.displayName. On success it appends a disabled "s3drive" DriveAccount to
 * activity.accounts, refreshes the accounts list, hides the S3 message and closes the add-account
 * form. On failure it only reveals the S3 message. Errors are reported under
 * "onAddS3DriveAccount", and progress is hidden on every path, including before a rethrow.
 */
package app.dashboard.listeners;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import app.filemanager.ui.DriveAccount;
import com.android.volley.Response;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddS3DriveAccountCallback implements Response.Listener {
    public final DashboardActivity activity;

    public final void onResponse(Object obj) {
        DashboardActivity dashboardActivity = this.activity;
        JSONObject response = (JSONObject) obj;
        boolean success = false;
        String displayName = null;
        try {
            try {
                // A missing "result" throws JSONException; a non-object value throws
                // ClassCastException, which reaches the outer catch.
                JSONObject result = (JSONObject) response.get("result");
                String successValue = result.getString("success");
                // Only "true", in any case, parses as true; any other value is handled as failure.
                success = Boolean.parseBoolean(successValue);
                displayName = result.getString("displayName");
            } catch (JSONException e) {
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                String stackTrace = stringWriter.toString();
                dashboardActivity.reportCrash("onAddS3DriveAccount", stackTrace);
                success = false;
            }
            // On success the s3 message is hidden; on failure it is made visible.
            if (success) {
                DriveAccount account = new DriveAccount();
                account.displayName = displayName;
                account.providerType = "s3drive";
                // The account is added disabled.
                account.enabled = false;
                dashboardActivity.accounts.add(account);
                // The adapter may be null before the list is set up, so it is notified only when
                // present.
                ArrayAdapter arrayAdapter = (ArrayAdapter) ((ListView) dashboardActivity.activity.findViewById(R.id.accountsListView)).getAdapter();
                if (arrayAdapter != null) {
                    arrayAdapter.notifyDataSetChanged();
                }
                ((TextView) dashboardActivity.findViewById(R.id.s3TextView)).setVisibility(View.GONE);
                dashboardActivity.hideAddAccountContainer();
            } else {
                ((TextView) dashboardActivity.findViewById(R.id.s3TextView)).setVisibility(View.VISIBLE);
            }
        } catch (Throwable th) {
            try {
                Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter stringWriter = new StringWriter();
                th.printStackTrace(new PrintWriter(stringWriter));
                String stackTrace = stringWriter.toString();
                dashboardActivity.reportCrash("onAddS3DriveAccount", stackTrace);
            } catch (Throwable reportError) {
                dashboardActivity.hideProgress();
                throw reportError;
            }
        }
        // Reached after normal handling and after a caught and reported Throwable.
        dashboardActivity.hideProgress();
    }

    public AddS3DriveAccountCallback(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
