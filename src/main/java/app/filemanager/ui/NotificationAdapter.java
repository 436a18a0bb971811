/*
 * Shows each NotificationItem as a row with message and date, inflating only when no recycled view
 * is given. Its loading methods just forward to the activity's progress display;
 * NotificationsResponseListener calls hideLoading when the reply arrives.
 */
package app.filemanager.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * The notifications list; while they are fetched the activity's progress is shown.
 */
public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    public final FileManagerActivity activity;

    public NotificationAdapter(FileManagerActivity activity, ArrayList<NotificationItem> notifications) {
        super(activity, 0, notifications);
        // Kept for the loading methods; getView uses getContext() instead.
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationItem item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.filemanager_notification_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.notificationMessage)).setText(item.message);
        ((TextView) convertView.findViewById(R.id.notificationDate)).setText(item.date);
        return convertView;
    }

    public void showLoading() {
        activity.showProgress();
    }

    /**
     * Called first in NotificationsResponseListener.onResponse, before the reply is checked.
     */
    public void hideLoading() {
        activity.hideProgress();
    }
}
