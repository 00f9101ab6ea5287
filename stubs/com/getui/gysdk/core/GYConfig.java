// Stand-in for GYConfig of the Getui one-key phone login SDK (com.getui.gysdk, no registry serves it). It holds
// the SDK's settings and state for GYManager/GYCore: context, app id, the request timestamps and the daily cap.
package com.getui.gysdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gysdk.GYListener;
import com.getui.gysdk.storage.StorageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GYConfig {
    /** Verify requests allowed per day. */
    static final int DAILY_VERIFY_LIMIT = 10;

    private static Context context;
    private static String appId;
    private static long initTime;
    private static String pn;
    private static boolean initialized;

    public static void setContext(Context c) { context = c; }
    public static Context getContext() { return context; }
    public static void setAppId(String id) { appId = id; }
    public static String getAppId() { return appId; }
    public static void setInitTime(long time) { initTime = time; }
    public static void setPn(String phone) { pn = phone; }
    public static boolean isInitialized() { return initialized; }

    /** The app registers no listener object: results go out as broadcasts to its GYReceiver. */
    public static GYListener getListener() { return null; }

    /** Push is integrated when the push SDK is on the class path. */
    public static boolean isPushIntegrated() {
        try {
            Class.forName("com.igexin.sdk.PushManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void init() { initialized = context != null; }

    public static void checkStatus() { }

    /** No id service here: the device gets no gyuid. */
    public static String getGyuid() { return prefs().getString("gyuid", null); }

    public static boolean canVerify() {
        return prefs().getInt("count_" + today(), 0) < DAILY_VERIFY_LIMIT;
    }

    public static void increaseVerifyCount() {
        String key = "count_" + today();
        prefs().edit().putInt(key, prefs().getInt(key, 0) + 1).apply();
    }

    public static long getLastSmsTime() { return prefs().getLong("last_sms", 0); }
    public static void setLastSmsTime(long t) { prefs().edit().putLong("last_sms", t).apply(); }
    public static long getLastBiTime() { return prefs().getLong("last_bi", 0); }
    public static void setLastBiTime(long t) { prefs().edit().putLong("last_bi", t).apply(); }
    public static long getLastCheckTime() { return prefs().getLong("last_check", 0); }
    public static void setLastCheckTime(long t) { prefs().edit().putLong("last_check", t).apply(); }
    public static long getLastConfigTime() { return prefs().getLong("last_config", 0); }
    public static void setLastConfigTime(long t) { prefs().edit().putLong("last_config", t).apply(); }

    /** Seconds between SMS requests. */
    public static int getSmsInterval() { return prefs().getInt("sms_interval", 60); }
    /** Seconds between the other requests. */
    public static int getBiInterval() { return prefs().getInt("bi_interval", 3); }
    /** Seconds between id checks. */
    public static int getCheckInterval() { return prefs().getInt("check_interval", 3600); }
    /** Milliseconds between config fetches. */
    public static long getConfigInterval() { return prefs().getLong("config_interval", 24 * 3600 * 1000L); }

    private static SharedPreferences prefs() {
        return StorageManager.getInstance().getPreferences();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
