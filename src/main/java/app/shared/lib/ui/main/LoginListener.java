/*
 * Handles the reply to a login with stored credentials: a true result.success stores username and
 * role in their preference files, passes both to a new DashboardActivity and finishes this
 * activity; any other reply calls initViewPager.
 */
package app.shared.lib.ui.main;

import android.content.Context;
import android.content.Intent;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;
import com.mivinex.syndoclib.ui.main.MainActivity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to the login with stored credentials: on success it saves username and role and opens
 * the dashboard, otherwise it shows the pager.
 */
public final class LoginListener implements Response.Listener {
    public final MainActivity activity;
    public final String username;

    public LoginListener(MainActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject object = (JSONObject) response;
        // Stays in use when the reply has no result.role.
        String role = activity.getString(R.string.default_role);
        boolean success = false;
        // The empty catch relies on these defaults: if result or success is missing, success stays
        // false and the pager is shown. With success "true" but no role, the login still succeeds
        // with the default role.
        try {
            JSONObject result = (JSONObject) object.get("result");
            success = Boolean.parseBoolean(result.getString("success"));
            role = result.getString("role");
        } catch (JSONException e) {
        }
        if (success) {
            activity.getSharedPreferences(activity.getString(R.string.username_pref), Context.MODE_PRIVATE)
                    .edit().putString("username", username).apply();
            activity.getSharedPreferences(activity.getString(R.string.role_pref), Context.MODE_PRIVATE)
                    .edit().putString("role", role).apply();
            Intent intent = new Intent(activity, DashboardActivity.class);
            intent.putExtra("username", username);
            intent.putExtra("role", role);
            activity.startActivity(intent);
            // Finishing removes the main activity from the back stack, so Back does not return to
            // it.
            activity.finish();
        } else {
            activity.initViewPager();
        }
    }
}
