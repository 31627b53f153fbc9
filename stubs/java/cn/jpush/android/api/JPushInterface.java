// Stand-in for the JPush SDK (not served by any registry). No push service can be had here, so
// this keeps the device's registration id and alias on the device itself: init registers the
// device once (a random id kept in SharedPreferences) and reports it to the app's
// JPushMessageReceiver through the broadcast the manifest declares; setAlias/deleteAlias keep or
// drop the alias. Nothing is sent anywhere.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import cn.jpush.android.data.JPushConfig;
import java.util.UUID;

public final class JPushInterface {
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_EVENT = "jpush_event";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String PREFS = "jpush_standin";
    static final String KEY_REG_ID = "registration_id";
    static final String KEY_ALIAS = "alias";
    /** Result code for a call made before init. */
    public static final int ERROR_NOT_INITIALIZED = 1;

    private static volatile boolean initialized;
    private static volatile String registrationId;

    private JPushInterface() {}

    public static void setDebugMode(boolean debug) {}

    public static void init(Context context, JPushConfig config) {
        if (config == null || config.getjAppKey() == null || config.getjAppKey().isEmpty()) {
            throw new IllegalArgumentException("JPush AppKey missing");
        }
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString(KEY_REG_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString(KEY_REG_ID, id).apply();
        }
        registrationId = id;
        initialized = true;
        Intent intent = new Intent(ACTION_RECEIVER_MESSAGE)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(EXTRA_EVENT, "register")
                .putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    /** Nothing here ever stops push, so there is nothing to resume. */
    public static void resumePush(Context context) {}

    /** Empty until init has registered the device. */
    public static String getRegistrationID(Context context) {
        String id = registrationId;
        return initialized && id != null ? id : "";
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        int code = initialized ? 0 : ERROR_NOT_INITIALIZED;
        if (code == 0) prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        if (callback != null) callback.gotResult(code, alias, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(KEY_ALIAS).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
