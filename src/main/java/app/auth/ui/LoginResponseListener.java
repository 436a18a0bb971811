/*
 * Volley success callback for a login request, built with the username and password that were
 * sent. It parses result.success and result.role. On success it stores the credentials and role in
 * several preference files, opens the file manager when the fragment holds shared URIs or the
 * dashboard otherwise, and finishes the host activity. A failed or malformed reply reveals
 * loginTextView2. The progress indicator is hidden afterwards in both cases.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseListener implements Response.Listener {
    /**
     * Captured when the request was built and written to preferences only after a successful
     * reply.
     */
    public final String password;
    public final String username;
    public final LoginFragment fragment;

    public LoginResponseListener(LoginFragment fragment, String username, String password) {
        this.fragment = fragment;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        // success is set before role is read, so a reply with success true but no role reveals the
        // status text and still logs in with default_role.
        String role = fragment.getString(R.string.default_role);
        boolean success = false;
        try {
            JSONObject result = (JSONObject) object.get("result");
            // Only the text true, with case ignored, counts as success.
            success = Boolean.parseBoolean(result.getString("success"));
            role = result.getString("role");
        } catch (JSONException e) {
            TextView textView = ((Activity) fragment.context).findViewById(R.id.loginTextView2);
            textView.setVisibility(View.VISIBLE);
        }
        if (success) {
            CheckBox rememberMe = fragment.getActivity().findViewById(R.id.rememberMe);
            // Only with Remember me ticked are the username and password kept in the login
            // preferences, and the password again in the password preferences.
            if (rememberMe.isChecked()) {
                fragment.getActivity().getSharedPreferences(fragment.getString(R.string.login_pref_name), Context.MODE_PRIVATE)
                        .edit().putString("username", username).putString("password", password).apply();
                fragment.getActivity().getSharedPreferences(fragment.getString(R.string.password_pref), Context.MODE_PRIVATE)
                        .edit().putString("password", password).apply();
            }
            // Kept either way: uploads and backup schedules log in to FTP with it until the logout.
            fragment.getActivity().getSharedPreferences(fragment.getString(R.string.ftp_pref_name), Context.MODE_PRIVATE)
                    .edit().putString("ftpUsername", username).putString("ftpPassword", password).apply();
            // The username and role below are stored whether or not Remember me is ticked.
            fragment.getActivity().getSharedPreferences(fragment.getString(R.string.username_pref), Context.MODE_PRIVATE)
                    .edit().putString("username", username).apply();
            fragment.getActivity().getSharedPreferences(fragment.getString(R.string.role_pref), Context.MODE_PRIVATE)
                    .edit().putString("role", role).apply();
            ArrayList<Uri> sharedUris = fragment.sharedUris;
            if (sharedUris != null) {
                // Opened through a share action: hand the shared content to the file manager.
                Intent intent = new Intent(fragment.context, FileManagerActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("role", role);
                intent.putExtra("ShareData", sharedUris);
                // The fragment's action and mimeType are copied onto the intent together with the
                // shared URIs.
                intent.setAction(fragment.action);
                intent.setType(fragment.mimeType);
                fragment.startActivity(intent);
            } else {
                Intent intent = new Intent(fragment.context, DashboardActivity.class);
                intent.putExtra("username", username);
                intent.putExtra("role", role);
                fragment.startActivity(intent);
            }
            // Finishing the host removes the login screen, so Back from the next screen does not
            // return to it.
            fragment.getActivity().finish();
        } else {
            TextView textView = ((Activity) fragment.context).findViewById(R.id.loginTextView2);
            textView.setVisibility(View.VISIBLE);
        }
        fragment.hideProgress();
    }
}
