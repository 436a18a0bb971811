/*
 * Handles the server's JSON reply to updating the user's settings. It reads result.success. On
 * success it shows the updateSettings view and a green success message and clears both password
 * fields. On failure, including unreadable JSON, it shows the error message in the error color.
 * Parse errors and other failures show a crash toast and are reported under "onUpdateSettings".
 */
package app.dashboard.listeners;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateSettingsCallback implements Response.Listener {
    public final DashboardActivity activity;

    public final void onResponse(Object obj) {
        DashboardActivity dashboardActivity = this.activity;
        JSONObject response = (JSONObject) obj;
        try {
            boolean success;
            try {
                // A missing "result" or "success" throws JSONException; a non-object "result" goes
                // to the outer catch.
                response = (JSONObject) response.get("result");
                String successValue = response.getString("success");
                success = Boolean.parseBoolean(successValue);
            } catch (JSONException e) {
                Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                String stackTrace = stringWriter.toString();
                dashboardActivity.reportCrash("onUpdateSettings", stackTrace);
                TextView textView = dashboardActivity.findViewById(R.id.updateSettingsMessage);
                textView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                success = false;
            }
            if (success) {
                dashboardActivity.findViewById(R.id.updateSettings).setVisibility(View.VISIBLE);
                TextView textView = dashboardActivity.findViewById(R.id.updateSettingsMessage);
                textView.setText(R.string.update_settings_success_message);
                textView.setTextColor(dashboardActivity.getResources().getColor(R.color.green));
                // The message ends up visible, whatever its state before.
                textView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                ((TextView) dashboardActivity.findViewById(R.id.EditOldPassword)).setText(null);
                ((TextView) dashboardActivity.findViewById(R.id.EditNewPassword)).setText(null);
            } else {
                TextView textView = dashboardActivity.findViewById(R.id.updateSettingsMessage);
                textView.setText(R.string.update_settings_error_message);
                textView.setTextColor(dashboardActivity.getResources().getColor(R.color.error));
                textView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
            // Reached only when no Throwable escaped the branches above.
            dashboardActivity.hideProgress();
        } catch (Throwable th) {
            Toast.makeText(dashboardActivity.activity, dashboardActivity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter stringWriter = new StringWriter();
            th.printStackTrace(new PrintWriter(stringWriter));
            String stackTrace = stringWriter.toString();
            dashboardActivity.reportCrash("onUpdateSettings", stackTrace);
        }
    }

    public UpdateSettingsCallback(DashboardActivity dashboardActivity) {
        super();
        this.activity = dashboardActivity;
    }
}
