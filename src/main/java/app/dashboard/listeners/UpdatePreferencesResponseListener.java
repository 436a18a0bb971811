/*
 * Carries the preference values sent in an update request and, when the reply arrives, either
 * stores them and applies the theme or shows the error label. The finally block hides the progress
 * on the success, refusal and JSON-failure paths.
 */
package app.dashboard.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to the preferences update. The values are the form's, as sent; once result.success is
 * true they are stored in the user preferences file and the dark theme choice is applied, as
 * PreferencesResponseListener does. A refusal shows the update-preferences error message.
 */
public final class UpdatePreferencesResponseListener implements Response.Listener {
    public final DashboardActivity activity;
    /**
     * Compared only with the exact string "true", so any other value, including null or "True",
     * selects the light theme.
     */
    public final String darkTheme;
    public final String dateFormat;
    public final String compressExtension;
    public final String encryptExtension;
    public final String overwriteFile;
    public final String sharedDrives;

    @Override
    public final void onResponse(Object response) {
        DashboardActivity activity = this.activity;
        try {
            // Looked up once because both branches change this label.
            TextView label = activity.findViewById(R.id.updatePreferencesMessage);
            // Boolean.parseBoolean is true only for "true" in any letter case, so values such as
            // "yes" or "1" take the error branch; a missing result or success key throws
            // JSONException.
            if (Boolean.parseBoolean(((JSONObject) response).getJSONObject("result").getString("success"))) {
                // All six keys go into one editor; apply() updates the in-memory values at once
                // and writes the file in the background.
                activity.getSharedPreferences(activity.getString(R.string.user_pref_name), Context.MODE_PRIVATE).edit()
                        .putString("date_format", dateFormat)
                        .putString("compress_extension", compressExtension)
                        .putString("encrypt_extension", encryptExtension)
                        .putString("overwrite_file", overwriteFile)
                        .putString("dark_theme", darkTheme)
                        .putString("shared_drives", sharedDrives).apply();
                label.setVisibility(View.GONE);
                // Stored first: a change of night mode recreates the activity, which reads it.
                AppCompatDelegate.setDefaultNightMode("true".equals(darkTheme)
                        ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                label.setText(R.string.update_preferences_error_message);
                label.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // The stack trace is rendered to text so reportCrash receives it with the operation
            // name.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("onUpdatePreferences", sw.toString());
        } finally {
            // Runs whether the update succeeded, was refused or failed to parse.
            activity.hideProgress();
        }
    }

    /**
     * Stores the values as the form sent them; nothing is validated here.
     */
    public UpdatePreferencesResponseListener(DashboardActivity activity, String darkTheme, String dateFormat,
                                             String compressExtension, String encryptExtension,
                                             String overwriteFile, String sharedDrives) {
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.dateFormat = dateFormat;
        this.compressExtension = compressExtension;
        this.encryptExtension = encryptExtension;
        this.overwriteFile = overwriteFile;
        this.sharedDrives = sharedDrives;
    }
}
