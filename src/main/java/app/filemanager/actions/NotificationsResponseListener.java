/*
 * Reads a reply holding success and a data array, turns the array into NotificationItem objects
 * with Gson, refills the notifier's list and refreshes its adapter and menu icon.
 */
package app.filemanager.actions;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.filemanager.ui.NotificationItem;

/**
 * Fills the notification list from the service's answer; the menu icon shows whether any are
 * waiting.
 */
public final class NotificationsResponseListener implements Response.Listener<JSONObject> {
    public final AppNotifier notifier;

    public NotificationsResponseListener(AppNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Hidden first, so loading ends even when the reply is refused or has no data.
        notifier.adapter.hideLoading();
        JSONArray data = response.optJSONArray("data");
        if (response.optBoolean("success") && data != null) {
            notifier.notifications.clear();
            notifier.notifications.addAll(Arrays.asList(new Gson().fromJson(data.toString(), NotificationItem[].class)));
            notifier.adapter.notifyDataSetChanged();
            // An empty list resets the icon; otherwise the reminder icon is set only if the menu
            // item is not null.
            if (notifier.notifications.isEmpty()) {
                notifier.activity.resetNotificationIcon();
            } else if (notifier.activity.notificationsMenuItem != null) {
                notifier.activity.notificationsMenuItem.setIcon(android.R.drawable.ic_popup_reminder);
            }
        }
    }
}
