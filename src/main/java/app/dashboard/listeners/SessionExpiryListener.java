/*
 * Handles the server's answer to a session check for a given username. A successful reply restarts
 * the current activity class with the username and the returned role as extras. An unsuccessful or
 * malformed reply sends the user to the login screen. Any other error shows a crash toast and is
 * reported.
 */
package app.dashboard.listeners;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class SessionExpiryListener implements Response.Listener<JSONObject> {
    public final DashboardActivity activity;
    /**
     * The username passed on to the restarted activity. It is set once in the constructor.
     */
    public final String username;

    @Override
    public final void onResponse(JSONObject response) {
        DashboardActivity activity = this.activity;
        String username = this.username;
        try {
            JSONObject responseObj;
            responseObj = (JSONObject) response.get("result");
            boolean success = Boolean.parseBoolean(responseObj.getString("success"));
            // The role is read before success is tested. A reply without a role therefore goes to
            // the login screen through the JSONException branch, even when success is true.
            String role = responseObj.getString("role");
            if (success) {
                // The intent targets the activity's own class, so the same screen opens again with
                // the fresh extras.
                Intent intent = new Intent(activity.activity, activity.activity.getClass());
                intent.putExtra("username", username);
                intent.putExtra("role", role);
                activity.startActivity(intent);
            } else {
                activity.showLoginScreen();
            }
        } catch (JSONException e) {
            // A missing result, success or role is treated as an expired session and is not
            // reported.
            activity.showLoginScreen();
        } catch (Throwable e) {
            Toast.makeText(activity.activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            activity.reportCrash("handleSessionExpiry", sw.toString());
        }
    }

    public SessionExpiryListener(DashboardActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }
}
