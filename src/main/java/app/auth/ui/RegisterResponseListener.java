/*
 * Volley success callback for a sign-up request, given the username and password that were sent.
 * It parses result.success and result.role. On success it stores the username and the FTP
 * credentials, opens the dashboard with username and role, and finishes the host activity;
 * otherwise it reveals SignupFragment's static status view. Anything thrown becomes a crash toast
 * plus a sendCrashReport call. The progress indicator is hidden in every case.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterResponseListener implements Response.Listener {
    public final SignupFragment fragment;

    public final String username;

    public final String password;

    /**
     * Used only for the crash toast; all other screen work goes through fragment.getActivity().
     */
    public final Activity activity;

    public RegisterResponseListener(SignupFragment fragment, String username, String password, Activity activity) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        try {
            // The reply is logged, passed through Gson, under the tag Response.
            Log.e("Response", new Gson().toJson(object));
            String role = fragment.getString(R.string.default_role);
            boolean success = false;
            try {
                JSONObject result = (JSONObject) object.get("result");
                // As with login, success is set before role is read, so a reply with success true
                // and no role shows the status view and still signs in with default_role.
                success = Boolean.parseBoolean(result.getString("success"));
                role = result.getString("role");
            } catch (JSONException e) {
                SignupFragment.signupStatusView.setVisibility(View.VISIBLE);
            }
            if (success) {
                fragment.getActivity().getSharedPreferences(fragment.getString(R.string.username_pref), Context.MODE_PRIVATE)
                        .edit().putString("username", username).apply();
                fragment.getActivity().getSharedPreferences(fragment.getString(R.string.ftp_pref_name), Context.MODE_PRIVATE)
                        .edit().putString("ftpUsername", username).putString("ftpPassword", password).apply();
                Intent intent = new Intent(fragment.context, DashboardActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("role", role);
                fragment.startActivity(intent);
                fragment.getActivity().finish();
            } else {
                SignupFragment.signupStatusView.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            // Tell the user and report the stack trace.
            Toast.makeText(activity, fragment.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            // The report is sent under the kind register, with the full stack trace as text.
            fragment.sendCrashReport("register", writer.toString());
        } finally {
            // The finally block hides the indicator after success, failure, or a crash report.
            fragment.hideProgress();
        }
    }
}
