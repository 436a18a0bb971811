/*
 * Validates the account-settings form and posts the changes. The four text fields are checked in a
 * fixed order: name, email, old password, new password. The first failing check shows its error on
 * that field's input layout and ends the click without a request, so later fields keep any error
 * left from an earlier click. Each passing check clears its own error. When all checks pass, the
 * values and the activity's username go into a JSON body, which is posted to the update-settings
 * URL with UpdateSettingsCallback and UpdateSettingsErrorListener.
 */
package app.dashboard.listeners;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public final class UpdateSettingsClickListener implements View.OnClickListener {
    public final DashboardActivity activity;

    @Override
    public final void onClick(View v) {
        DashboardActivity activity = this.activity;
        String updateSettingsURL = activity.getString(R.string.update_settings_url);
        JSONObject requestObj = new JSONObject();
        try {
            TextView nameEdit = activity.findViewById(R.id.EditName);
            TextView emailEdit = activity.findViewById(R.id.EditEmail);
            TextView oldPasswordEdit = activity.findViewById(R.id.EditOldPassword);
            TextView newPasswordEdit = activity.findViewById(R.id.EditNewPassword);
            String name = nameEdit.getText().toString();
            String email = emailEdit.getText().toString();
            String oldPassword = oldPasswordEdit.getText().toString();
            String newPassword = newPasswordEdit.getText().toString();
            //Validate input
            TextInputLayout nameInputLayout = activity.findViewById(R.id.TextInputLayout_editName);
            // A name made only of whitespace counts as empty, but the name is sent untrimmed.
            if (TextUtils.isEmpty(name.trim())) {
                nameInputLayout.setError(activity.getString(R.string.invalid_name));
                return;
            } else {
                nameInputLayout.setError(null);
            }
            TextInputLayout emailInputLayout = activity.findViewById(R.id.TextInputLayout_editEmail);
            if (TextUtils.isEmpty(email.trim())) {
                emailInputLayout.setError(activity.getString(R.string.invalid_email));
                return;
            } else if (!activity.emailPattern.matcher(email).matches()) {
                emailInputLayout.setError(activity.getString(R.string.incorrect_email));
                return;
            } else {
                emailInputLayout.setError(null);
            }
            TextInputLayout oldPasswordInputLayout = activity.findViewById(R.id.TextInputLayout_editOldPassword);
            // The old password is required and must have at least 7 characters after trimming. For
            // example, "abc1234" passes, while " abc12 " trims to 5 characters and fails.
            if (TextUtils.isEmpty(oldPassword) || ((oldPassword.trim().length() < 7))) {
                oldPasswordInputLayout.setError(activity.getString(R.string.invalid_password));
                return;
            } else {
                oldPasswordInputLayout.setError(null);
            }
            TextInputLayout newPasswordInputLayout = activity.findViewById(R.id.TextInputLayout_editNewPassword);
            // The new password is optional, and an empty one is sent as an empty string. A
            // non-empty one must still have 7 trimmed characters, so " abc " fails with 3.
            if (!TextUtils.isEmpty(newPassword) && (newPassword.trim().length() < 7)) {
                newPasswordInputLayout.setError(activity.getString(R.string.invalid_password));
                return;
            } else {
                newPasswordInputLayout.setError(null);
            }
            // The username comes from the activity, not from the form, so it cannot be edited
            // here.
            requestObj.put("username", activity.username);
            requestObj.put("name", name);
            requestObj.put("email", email);
            requestObj.put("oldPassword", oldPassword);
            requestObj.put("newPassword", newPassword);
        } catch (JSONException e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("onUpdateSettings", sw.toString());
        }
        // Progress is shown only after validation passes, because every failed check returns
        // before this point.
        activity.showProgress();
        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.POST, updateSettingsURL, requestObj,
                new UpdateSettingsCallback(activity), new UpdateSettingsErrorListener(activity));
        //60 second timeout per attempt
        jsonObjectReq.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's default retry count is one and its backoff multiplier is one, so a timed-out
        // first attempt of 60 s is retried once with a 120 s timeout.
        activity.requestQueue.add(jsonObjectReq);
    }

    public UpdateSettingsClickListener(DashboardActivity activity) {
        this.activity = activity;
    }
}
