/*
 * Applies user preferences from the server's JSON reply. It reads result.success and six settings,
 * using a default for each missing key. When success is true and all six editor views exist, it
 * fills the spinners and text fields. It then saves all six values to the user's shared
 * preferences. JSON errors are reported, any other Throwable also gets a crash toast, and progress
 * is hidden on every path.
 */
package app.dashboard.listeners;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class PopulatePreferencesCallback implements Response.Listener {
    public final DashboardActivity activity;

    public final void onResponse(Object obj) {
        DashboardActivity dashboardActivity = this.activity;
        JSONObject response = (JSONObject) obj;
        try {
            // The reply is replaced by its "result" object, so every key below is read from there.
            response = (JSONObject) response.get("result");
            boolean success = Boolean.parseBoolean(response.getString("success"));
            // Each missing key falls back to the default shown, so a reply holding only success
            // still yields six values.
            String dateFormat = response.has("date_format") ? response.getString("date_format") : "MM-dd-yyyy hh:mm:ss";
            String compressExtension = response.has("compress_extension") ? response.getString("compress_extension") : ".zip";
            String encryptExtension = response.has("encrypt_extension") ? response.getString("encrypt_extension") : ".enc";
            String overwriteFile = response.has("overwrite_file") ? response.getString("overwrite_file") : "true";
            String darkTheme = response.has("dark_theme") ? response.getString("dark_theme") : "false";
            String sharedDrives = response.has("shared_drives") ? response.getString("shared_drives") : "false";
            if (success) {
                Spinner dateFormatSpinner = dashboardActivity.activity.findViewById(R.id.EditDateFormat);
                TextView compressExtensionTextView = dashboardActivity.activity.findViewById(R.id.EditCompressExtension);
                TextView encryptExtensionTextView = dashboardActivity.activity.findViewById(R.id.EditEncryptExtension);
                Spinner overwriteFileSpinner = dashboardActivity.activity.findViewById(R.id.EditOverwriteFile);
                Spinner darkThemeSpinner = dashboardActivity.activity.findViewById(R.id.EditDarkTheme);
                Spinner sharedDrivesSpinner = dashboardActivity.activity.findViewById(R.id.EditSharedDrives);
                // If any of the six views is missing, the screen is left alone, but the values are
                // still saved below.
                if (!(dateFormatSpinner == null || compressExtensionTextView == null || encryptExtensionTextView == null || overwriteFileSpinner == null || darkThemeSpinner == null || sharedDrivesSpinner == null)) {
                    String[] dateFormats = dashboardActivity.getResources().getStringArray(R.array.date_formats);
                    int i;
                    // Selects the entry equal to the date format, e.g. a match at the third entry
                    // selects index 2; with no match the selection is unchanged.
                    for (i = 0; i < dateFormats.length; i++) {
                        if (dateFormats[i].equals(dateFormat)) {
                            dateFormatSpinner.setSelection(i);
                            break;
                        }
                    }
                    compressExtensionTextView.setText(compressExtension);
                    encryptExtensionTextView.setText(encryptExtension);
                    // Index 0 stands for "true" and index 1 for any other value; the match is
                    // case-sensitive, so "TRUE" selects 1.
                    if ("true".equals(overwriteFile)) {
                        overwriteFileSpinner.setSelection(0);
                    } else {
                        overwriteFileSpinner.setSelection(1);
                    }
                    if ("true".equals(darkTheme)) {
                        darkThemeSpinner.setSelection(0);
                    } else {
                        darkThemeSpinner.setSelection(1);
                    }
                    if ("true".equals(sharedDrives)) {
                        sharedDrivesSpinner.setSelection(0);
                    } else {
                        sharedDrivesSpinner.setSelection(1);
                    }
                }
                // Saved only when success is true; apply writes asynchronously.
                dashboardActivity.getSharedPreferences(dashboardActivity.getString(R.string.user_pref_name), Context.MODE_PRIVATE).edit().putString("date_format", dateFormat).putString("compress_extension", compressExtension).putString("encrypt_extension", encryptExtension).putString("overwrite_file", overwriteFile).putString("dark_theme", darkTheme).putString("shared_drives", sharedDrives).apply();
            }
            // Also reached when success is false, which leaves both the screen and the stored
            // preferences as they were.
            dashboardActivity.hideProgress();
        } catch (JSONException e) {
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            dashboardActivity.reportCrash("populatePreferences", stackTrace);
            dashboardActivity.hideProgress();
        } catch (Throwable th) {
            Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            dashboardActivity.reportCrash("populatePreferences", stringWriter.toString());
            dashboardActivity.hideProgress();
        }
    }

    public PopulatePreferencesCallback(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
