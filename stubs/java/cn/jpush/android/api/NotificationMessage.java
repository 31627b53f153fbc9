// Stand-in for the JPush SDK (not served by any registry): a notification the user opened.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
    /** The notification's extras as a JSON object string. */
    public String notificationExtras;
}
