/*
 * Applies the user's preferences returned by the server. The reply's result object is read for a
 * success flag and six optional settings, and each setting falls back to a default when it is
 * absent. On success, the dark-theme value sets the app-wide night mode and all six values are
 * written to the user's private shared preferences. A JSON error is only reported, any other error
 * also shows a crash toast, and progress is hidden on every path.
 */
package app.dashboard.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Response;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class PreferencesResponseListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;

    @Override
    public final void onResponse(JSONObject response) {
        DashboardActivity activity = this.activity;
        try {
            JSONObject responseObj;
            try {
                responseObj = (JSONObject) response.get("result");
                boolean success = Boolean.parseBoolean(responseObj.getString("success"));
                // The optional keys are checked with has(), so a missing key gives its default
                // instead of throwing. A missing result or success aborts the whole update before
                // anything is saved.
                String dateFormat = responseObj.has("date_format") ? responseObj.getString("date_format") : "MM-dd-yyyy hh:mm:ss";
                String compressExtension = responseObj.has("compress_extension") ? responseObj.getString("compress_extension") : ".zip";
                String encryptExtension = responseObj.has("encrypt_extension") ? responseObj.getString("encrypt_extension") : ".enc";
                String overwriteFile = responseObj.has("overwrite_file") ? responseObj.getString("overwrite_file") : "true";
                String darkThemeString = "false";
                if (responseObj.has("dark_theme")) {
                    darkThemeString = responseObj.getString("dark_theme");
                }
                String sharedDrivesString = "false";
                if (responseObj.has("shared_drives")) {
                    sharedDrivesString = responseObj.getString("shared_drives");
                }
                if (success) {
                    // Only the exact lowercase text "true" turns night mode on. Any other value,
                    // such as "True", selects day mode, but that string is still saved unchanged.
                    if ("true".equals(darkThemeString)) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                    SharedPreferences settings = activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE);
                    // All six values are stored as strings, including the booleans. apply()
                    // commits the batch in memory at once and writes it to disk asynchronously.
                    settings.edit().putString("date_format", dateFormat).
                            putString("compress_extension", compressExtension).
                            putString("encrypt_extension", encryptExtension).
                            putString("overwrite_file", overwriteFile).
                            putString("dark_theme", darkThemeString).
                            putString("shared_drives", sharedDrivesString).apply();
                }
            } catch (JSONException e) {
                // A malformed reply is only reported. Nothing is saved, and the user sees no
                // message.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                activity.reportCrash("populatePreferences", sw.toString());
            } catch (Throwable e) {
                // Any other failure, such as a result that is not an object and so raises a
                // ClassCastException, also shows a crash toast.
                Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                activity.reportCrash("populatePreferences", sw.toString());
            }
        } finally {
            // The progress indicator is hidden after every reply, whether it is applied, malformed
            // or crashed.
            activity.hideProgress();
        }
    }

    public PreferencesResponseListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
