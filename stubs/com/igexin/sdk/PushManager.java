// Stand-in for PushManager of the Getui push SDK (com.igexin.sdk, not served by any registry). A push service is not
// rebuilt: this accepts the start, the alias and the tags (kept on the device) and delivers no push by itself.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    /** setTag's answer when the tags were accepted. */
    private static final int TAG_SUCCESS = 0;
    private static final String PREFS = "getui_stand_in";
    private static final PushManager INSTANCE = new PushManager();

    private Class<?> serviceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        serviceClass = userServiceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentServiceClass) {
        intentServiceClass = userIntentServiceClass;
    }

    public boolean bindAlias(Context context, String alias, String sn) {
        prefs(context).edit().putString("alias", alias).apply();
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSeft, String sn) {
        SharedPreferences prefs = prefs(context);
        if (alias != null && alias.equals(prefs.getString("alias", null))) {
            prefs.edit().remove("alias").apply();
        }
        return true;
    }

    public int setTag(Context context, Tag[] tags, String sn) {
        Set<String> names = new HashSet<>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        prefs(context).edit().putStringSet("tags", names).apply();
        return TAG_SUCCESS;
    }

    /** Reports to the push service what became of a message; nothing is sent anywhere by this stand-in. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
