// Stand-in for JPushInterface of the JPush SDK (cn.jpush.android, not served by any registry). A push service is not
// rebuilt: this accepts the alias and tags (kept on the device) and answers each operation through the app's
// JPushMessageReceiver, as the SDK does; it delivers no push message by itself.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class JPushInterface {
    /** The broadcast that carries operation results to the app's JPushMessageReceiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "operation";
    public static final String EXTRA_SEQUENCE = "sequence";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_TAGS = "tags";
    public static final String OPERATION_ALIAS = "alias";
    public static final String OPERATION_TAGS = "tags";
    private static final String PREFS = "jpush_stand_in";

    private JPushInterface() {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString(EXTRA_ALIAS, alias).apply();
        answer(context, OPERATION_ALIAS, sequence, alias, null);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove(EXTRA_ALIAS).apply();
        answer(context, OPERATION_ALIAS, sequence, null, null);
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Set<String> kept = tags == null ? new HashSet<String>() : new HashSet<>(tags);
        prefs(context).edit().putStringSet(EXTRA_TAGS, kept).apply();
        answer(context, OPERATION_TAGS, sequence, null, kept);
    }

    /** Tells the push service that the user opened a notification; nothing is sent anywhere by this stand-in. */
    public static void reportNotificationOpened(Context context, String messageId) {
    }

    /** Reads an operation result from the broadcast that carries it (for JPushMessageReceiver). */
    public static JPushMessage readResult(Intent intent) {
        JPushMessage message = new JPushMessage();
        message.sequence = intent.getIntExtra(EXTRA_SEQUENCE, 0);
        message.errorCode = intent.getIntExtra(EXTRA_CODE, 0);
        message.alias = intent.getStringExtra(EXTRA_ALIAS);
        ArrayList<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
        message.tags = tags == null ? null : new HashSet<>(tags);
        return message;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answer(Context context, String operation, int sequence, String alias, Set<String> tags) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, operation);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_CODE, 0);
        intent.putExtra(EXTRA_ALIAS, alias);
        if (tags != null) {
            intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<>(tags));
        }
        context.sendBroadcast(intent);
    }
}
