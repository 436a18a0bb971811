/*
 * Posts an action of clearNotifications to the notifications URL when clicked, and is also its own
 * response listener. Only when the answer reports success does it empty the activity's
 * notification list, refresh that list's adapter and reset the menu icon. Errors go to the shared
 * no-op listener, so a failed request leaves the list and the icon as they were.
 */
package app.core.common.ui.actions;

import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.Collections;

import org.json.JSONObject;

import app.filemanager.actions.NoOpErrorListener;

/**
 * "Clear all": asks the service to clear the notifications; once it has, the list is emptied and
 * the menu icon reset.
 */
public final class ClearNotificationsClickListener implements View.OnClickListener, Response.Listener<JSONObject> {
    public final FileManagerActivity activity;

    public ClearNotificationsClickListener(FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.requestQueue.add(new JsonObjectRequest(Request.Method.POST, activity.getString(R.string.notifications_url),
                new JSONObject(Collections.singletonMap("action", "clearNotifications")), this, NoOpErrorListener.instance));
    }

    @Override
    public void onResponse(JSONObject response) {
        // optBoolean gives false when "success" is absent, so an answer without that field counts
        // as a failure.
        if (response.optBoolean("success")) {
            activity.notifications.clear();
            activity.notificationAdapter.notifyDataSetChanged();
            activity.resetNotificationIcon();
        }
    }
}
