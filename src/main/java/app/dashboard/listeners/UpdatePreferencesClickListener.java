/*
 * Reads the preference form on the dashboard and checks the fields in a fixed order: date format,
 * compress extension, encrypt extension, then the overwrite, dark-theme and shared-drive flags.
 * Only the first invalid field gets an error message. If every field passes, it POSTs the values
 * with the user name to the update-preferences URL. The typed values go to
 * UpdatePreferencesResponseListener, and failures go to UpdatePreferencesErrorListener. Progress
 * is shown only when a request is actually queued, so the paired listeners are where it is hidden.
 */
package app.dashboard.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.material.textfield.TextInputLayout;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

final public class UpdatePreferencesClickListener implements View.OnClickListener {

    public final DashboardActivity activity;

    public UpdatePreferencesClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final DashboardActivity activity = this.activity;
        // The endpoint comes from a string resource, so it can differ per build without code
        // changes.
        final String url = activity.getString(R.string.update_preferences_url);
        final JSONObject preferencesRequest = new JSONObject();
        try {
            final Spinner dateFormatSpinner = activity.findViewById(R.id.EditDateFormat);
            final TextView compressExtensionTextView = activity.findViewById(R.id.EditCompressExtension);
            final TextView encryptExtensionTextView = activity.findViewById(R.id.EditEncryptExtension);
            final Spinner overwriteFileSpinner = activity.findViewById(R.id.EditOverwriteFile);
            final Spinner darkThemeSpinner = activity.findViewById(R.id.EditDarkTheme);
            final Spinner sharedDriveSpinner = activity.findViewById(R.id.EditSharedDrives);
            // getSelectedItem returns null when a spinner has no selection, and toString on it
            // would throw NullPointerException, which the JSONException catch does not handle.
            final String newDateFormat = dateFormatSpinner.getSelectedItem().toString();
            final String newCompressExtension = compressExtensionTextView.getText().toString();
            final String newEncryptExtension = encryptExtensionTextView.getText().toString();
            final String newOverwriteFile = overwriteFileSpinner.getSelectedItem().toString();
            final String newDarkTheme = darkThemeSpinner.getSelectedItem().toString();
            final String newSharedDrives = sharedDriveSpinner.getSelectedItem().toString();

            // These layouts show the validation error under each field.
            final TextInputLayout dateFormatLayout = activity.findViewById(R.id.TextInputLayout_editDateFormat),
                    compressExtensionLayout = activity.findViewById(R.id.TextInputLayout_editCompressExtension),
                    encryptExtensionLayout = activity.findViewById(R.id.TextInputLayout_editEncryptExtension),
                    overwriteFileLayout = activity.findViewById(R.id.TextInputLayout_editOverwriteFile),
                    darkThemeLayout = activity.findViewById(R.id.TextInputLayout_editDarkTheme),
                    sharedDriveLayout = activity.findViewById(R.id.TextInputLayout_editSharedDrives);
            // Stays null only when every check passes; it then selects the send branch below.
            TextInputLayout failedLayout = null;
            String errorMessage = null;
            // Whitespace-only input counts as empty: a date format of "   " fails here.
            if (TextUtils.isEmpty(newDateFormat.trim())) {
                failedLayout = dateFormatLayout;
                errorMessage = activity.getString(R.string.invalid_date_format);
            } else {
                // Each field's old error is cleared only once it passes. Fields after the first
                // failure keep whatever error they showed before this click.
                dateFormatLayout.setError(null);
                if (TextUtils.isEmpty(newCompressExtension.trim())) {
                    failedLayout = compressExtensionLayout;
                    errorMessage = activity.getString(R.string.invalid_compress_extension);
                } else {
                    compressExtensionLayout.setError(null);
                    if (TextUtils.isEmpty(newEncryptExtension.trim())) {
                        failedLayout = encryptExtensionLayout;
                        errorMessage = activity.getString(R.string.invalid_encrypt_extension);
                    } else {
                        encryptExtensionLayout.setError(null);
                        // The flag spinners must yield exactly lowercase "true" or "false"; "True"
                        // or "yes" fails. This check and the two below test the same rule in two
                        // equivalent forms.
                        if (! "true".equals(newOverwriteFile) && ! "false".equals(newOverwriteFile)) {
                            failedLayout = overwriteFileLayout;
                            errorMessage = activity.getString(R.string.invalid_overwrite_file);
                        } else {
                            overwriteFileLayout.setError(null);
                            if (! ("true".equals(newDarkTheme) || "false".equals(newDarkTheme))) {
                                failedLayout = darkThemeLayout;
                                errorMessage = activity.getString(R.string.invalid_dark_theme);
                            } else {
                                darkThemeLayout.setError(null);
                                if (! "true".equals(newSharedDrives) && ! "false".equals(newSharedDrives)) {
                                    failedLayout = sharedDriveLayout;
                                    errorMessage = activity.getString(R.string.invalid_shared_drives);
                                } else {
                                    sharedDriveLayout.setError(null);
                                }
                            }
                        }
                    }
                }
            }
            // The JSON body uses the server's snake_case keys, and all flags are sent as the
            // strings "true" or "false", not as JSON booleans.
            if (failedLayout == null) {
                // The user name is read from the dashboard at click time, so a value changed
                // earlier in the session is the one sent.
                final String username = activity.username;
                preferencesRequest.put("username", username);
                preferencesRequest.put("date_format", newDateFormat);
                preferencesRequest.put("compress_extension", newCompressExtension);
                preferencesRequest.put("encrypt_extension", newEncryptExtension);
                preferencesRequest.put("overwrite_file", newOverwriteFile);
                preferencesRequest.put("dark_theme", newDarkTheme);
                preferencesRequest.put("shared_drives", newSharedDrives);
                // Progress is shown only on the send path, so a validation failure never leaves an
                // indicator spinning.
                activity.showProgress();
                // The new values are handed to the response listener, so they can be applied
                // locally once the server accepts them.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, preferencesRequest,
                        new UpdatePreferencesResponseListener(activity, newDarkTheme, newDateFormat,
                                newCompressExtension, newEncryptExtension,
                                newOverwriteFile, newSharedDrives), new UpdatePreferencesErrorListener(activity));
                // A 60-second socket timeout with one retry gives at most two attempts. With
                // Volley's default multiplier of 1, the retry waits up to 120 seconds.
                final int socketTimeout = 60000;
                final int maxNumRetries = 1;
                final float backoffMultiplier = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
                DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, maxNumRetries, backoffMultiplier);
                request.setRetryPolicy(policy);
                activity.requestQueue.add(request);
            } else {
                // Only the first failing field shows its message; later fields are not checked
                // until it is fixed.
                failedLayout.setError(errorMessage);
            }
        } catch (JSONException e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            // JSONException can come only from the put calls; it is reported under
            // "onUpdatePreferences" with no message to the user, and no request is sent.
            activity.reportCrash("onUpdatePreferences", errors.toString());
        }
    }
}
