// Stand-in for the JPush SDK (not served by any registry): a pass-through (custom) message.
package cn.jpush.android.api;

public class CustomMessage {
    public String title;
    public String message;
}
