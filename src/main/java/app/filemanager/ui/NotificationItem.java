package app.filemanager.ui;

/**
 * One notification of the service, as getNotifications lists it.
 */
public class NotificationItem {
    public String id;
    public String message;
    public String date;
}
