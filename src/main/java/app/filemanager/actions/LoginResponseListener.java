package app.filemanager.actions;

import android.content.SharedPreferences;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

/**
 * Saves username and role after a successful login response and lists the current folder again
 * (its earlier request may have met the old session); any other outcome shows the login screen.
 */
public final class LoginResponseListener implements Response.Listener {
    public final FileManagerActivity activity;

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        boolean loginSuccess = false;
        // default_role is kept if success parses but role is missing.
        String roleStr = activity.getString(R.string.default_role);

        try {
            JSONObject resultObject = (JSONObject) jsonResponse.get("result");
            // success is read as a string, so any value other than "true" in any letter case
            // counts as failure.
            loginSuccess = Boolean.parseBoolean(resultObject.getString("success"));
            roleStr = resultObject.optString("role", roleStr);
        } catch (JSONException e) {
            activity.showLoginScreen();
            return;
        }

        if (loginSuccess) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences pref = activity.getSharedPreferences(activity.getString(R.string.username_pref), 0);
            pref.edit().putString("username", activity.username).apply();
            pref = activity.getSharedPreferences(activity.getString(R.string.role_pref), 0);
            pref.edit().putString("role", roleStr).apply();
            activity.loadFolder(activity.currentFolder());

        } else {
            activity.showLoginScreen();
        }
    }

    public LoginResponseListener(FileManagerActivity activity) {
        this.activity = activity;
    }
}
