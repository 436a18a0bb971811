/*
 * Fills the drive spinner from a drive-list reply. On success it rebuilds activity.accounts from
 * the entries of type "account", skipping box, and counts accounts per provider. It then adds one
 * combined entry for each provider with more than one account, and one for all drives. A "Session
 * Expired" error starts autoLogin, and any other failure shows a toast. The progress indicator is
 * hidden in every case.
 */
package app.filemanager.actions;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

import app.filemanager.ui.DriveAccount;
import app.filemanager.ui.DriveSpinnerAdapter;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DriveListCallback implements Response.Listener {
    public final FileManagerActivity activity;
    public final AppCompatSpinner spinner;

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        try {
            // A missing "success" key throws JSONException, which is only logged below.
            if (jsonObject.getBoolean("success")) {
                // Cleared only on success, so a failed reply leaves the previous account list in
                // place.
                activity.accounts.clear();
                JSONArray driveList = jsonObject.getJSONArray("data");
                int gdriveCount = 0;
                int onedriveCount = 0;
                int s3driveCount = 0;
                int dropboxCount = 0;
                int allCount = 0;

                int elements = driveList.length();
                for (int index = 0; index < elements; index++) {
                    JSONObject account = (JSONObject) driveList.get(index);
                    if (account.getString("type").equals("account")) {
                        String provider = account.getString("provider");
                        // equalsIgnoreCase skips "Box" and "BOX" too, so box accounts never reach
                        // the list or the counts.
                        if (!("box".equalsIgnoreCase(provider))) {
                            DriveAccount driveAccount = new DriveAccount();
                            driveAccount.displayName = account.getString("driveName");
                            driveAccount.providerType = provider;
                            driveAccount.enabled = false;
                            activity.accounts.add(driveAccount);
                            switch (provider) {
                                case "gdrive":
                                    ++gdriveCount;
                                    break;
                                case "onedrive":
                                    ++onedriveCount;
                                    break;
                                case "s3drive":
                                    ++s3driveCount;
                                    break;
                                case "dropbox":
                                    ++dropboxCount;
                            }
                            // Providers outside the four cases still count towards allCount.
                            ++allCount;
                        }
                    }
                }

                // Multiaccount options
                if (gdriveCount > 1) {
                    activity.accounts.add(new DriveAccount("", "allGdrive"));
                }
                if (onedriveCount > 1) {
                    activity.accounts.add(new DriveAccount("", "allOnedrive"));
                }
                if (dropboxCount > 1) {
                    activity.accounts.add(new DriveAccount("", "allDropbox"));
                }
                if (s3driveCount > 1) {
                    activity.accounts.add(new DriveAccount("", "allS3drive"));
                }
                if (allCount > 1) {
                    activity.accounts.add(new DriveAccount("", "allDrives"));
                }

                // Visible length of an account title, parsed from a string resource and passed to
                // DriveSpinnerAdapter.
                int accountTitleLength = Integer.parseInt(activity.getString(R.string.ACCOUNT_NAME_VISIBLE_LENGTH));
                ArrayList<String> titles = new ArrayList<>();
                for (DriveAccount acc : activity.accounts) {
                    // Entries whose providerType is in multiAccountViews are titled by that type,
                    // for example "allDrives"; other entries use their drive name.
                    titles.add(activity.multiAccountViews.contains(acc.providerType) ? acc.providerType : acc.displayName);
                }
                ArrayAdapter<String> adapter = new DriveSpinnerAdapter(activity, R.layout.dashboard_spinner_item, titles, accountTitleLength);
                spinner.setAdapter(adapter);
                // In the shared-account view the selection matches the provider; otherwise it
                // matches the account name.
                spinner.setSelection(adapter.getPosition(activity.isSharedAccountView ? activity.provider : activity.accountName));
            } else {
                // org.json throws for a missing "error" key instead of returning null, so that
                // case ends in the catch block and only logs.
                if (jsonObject.getString("error") != null && jsonObject.getString("error").equals("Session Expired")) {
                    activity.autoLogin();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.could_not_fetch_drive_list), Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            Log.v("FileManager", "Error: " + e.getMessage());
        } finally {
            // Runs after the success path, the error path and a parse failure alike.
            activity.hideProgress();
        }
    }

    public DriveListCallback(FileManagerActivity activity, AppCompatSpinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }
}
