/*
 * Wraps the default SharedPreferences with typed getters and setters, a generic get and put that
 * choose the call by the value's runtime type, string sets copied in and out, and one map kept as
 * Gson JSON. Families of keys are built by joining a prefix with a user, group, book, download or
 * package id, so callers must pass the same id to the matching getter and setter. Writes use
 * apply, which returns before the disk write, except saveString with now and clear, which commit
 * before returning. Most named methods are aliases of another one here.
 */
package com.jalrorix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings store: the default SharedPreferences, which the settings screen and the
 * signed-in user ({@link AppUtils}) share, plus the per-user and per-book values kept there.
 */
public class PrefUtils {

    /** The screen that audio plays for, for the lock screen: 1000 book, 1001 audio page, 1002 recording. */
    public static final String KEY_LOCK_SCREEN_PAGE = "lock_screen_page";

    /**
     * A single Gson instance serves every map read and write; Gson instances can be shared between
     * threads.
     */
    private static final Gson gson = new Gson();

    public static SharedPreferences prefs(Context context) {
        // Every helper here reads and writes this one preferences file for the app's package, so
        // keys from all sections share one namespace.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- plain values ----

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    /** Stores a value; with now, before returning (commit), else in the background. */
    public static void saveString(Context context, String key, String value, boolean now) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(key, value);
        if (now) {
            // commit blocks until the value is written; its boolean result is ignored.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        putLong(context, key, value);
    }

    /** A value of the default's type: Boolean, Integer, Long, Float or String. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defValue) {
        SharedPreferences prefs = prefs(context);
        // A missing key returns defValue itself, which may be null, without calling any typed
        // getter.
        if (!prefs.contains(key)) return defValue;
        Object value;
        // The branch follows the default's runtime type, not the stored one; a key stored as
        // another type makes the SharedPreferences getter throw ClassCastException.
        if (defValue instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            value = prefs.getFloat(key, (Float) defValue);
        } else {
            // Any other default, or null, reads the value as a String. The unchecked cast at the
            // return then passes that String on, so get(ctx, "k", 1.5d) hands a String to a caller
            // expecting a Double, and it fails where the caller uses it.
            value = prefs.getString(key, defValue == null ? null : defValue.toString());
        }
        return (T) value;
    }

    /** Stores a Boolean, Integer, Long, Float or (any other value as) String. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            // Any other type is stored as its toString, so a Double put here comes back as a
            // String from get.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static HashSet<String> getStringSet(Context context, String key) {
        return getStringSet(context, key, null);
    }

    public static HashSet<String> getStringSet(Context context, String key, Set<String> defValue) {
        Set<String> set = prefs(context).getStringSet(key, defValue);
        // The set from SharedPreferences must not be modified, so a copy is returned that callers
        // may change freely.
        return set == null ? null : new HashSet<>(set);
    }

    public static void saveStringSet(Context context, String key, Set<String> set) {
        // Copying means later changes to the caller's set do not reach the stored one; a null set
        // removes the key.
        prefs(context).edit().putStringSet(key, set == null ? null : new HashSet<>(set)).apply();
    }

    /** Wipes every setting (the settings screen does it before restarting in another environment). */
    public static void clear(Context context) {
        // commit rather than apply, so the wipe is on disk before the caller goes on, for example
        // to restart.
        prefs(context).edit().clear().commit();
    }

    // ---- maps kept as JSON ----

    private static <V> HashMap<String, V> readMap(Context context, String key, TypeToken<HashMap<String, V>> type) {
        String json = prefs(context).getString(key, null);
        // An absent key gives null, not an empty map, so callers must check for null.
        if (json == null) return null;
        try {
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void writeMap(Context context, String key, HashMap<String, ?> map) {
        // A null map stores null, which removes the key.
        prefs(context).edit().putString(key, map == null ? null : gson.toJson(map)).apply();
    }

    /** The best recording of each spoken exercise: exercise id to recording index. */
    public static HashMap<String, String> loadMap(Context context) {
        // loadMap and saveMap use the same fixed key; getAudioScoreRecords is the same read.
        return readMap(context, "wx_audio_score_records", new TypeToken<HashMap<String, String>>() { });
    }

    public static HashMap<String, String> getAudioScoreRecords(Context context) {
        return loadMap(context);
    }

    public static void saveMap(Context context, HashMap<String, String> map) {
        writeMap(context, "wx_audio_score_records", map);
    }

    // ---- user profile, per user id ----

    public static String getHeadImage(Context context, String userId) {
        // Keys are "head_image_" + userId, so user "7" gives "head_image_7"; a null id becomes the
        // text "null". An empty string means no image saved.
        return getString(context, "head_image_" + userId, "");
    }

    public static void setHeadImage(Context context, String userId, String url) {
        putString(context, "head_image_" + userId, url);
    }

    public static void saveHeadImage(Context context, String userId, String url) {
        setHeadImage(context, userId, url);
    }

    public static String getAvatar(Context context, String userId) {
        return getHeadImage(context, userId);
    }

    public static String getUserAvatar(Context context, String userId) {
        return getHeadImage(context, userId);
    }

    public static String getUserName(Context context, String userId) {
        // Reads the "nick_name_" key that setNickName writes.
        return getString(context, "nick_name_" + userId, "");
    }

    public static void setNickName(Context context, String userId, String name) {
        putString(context, "nick_name_" + userId, name);
    }

    public static String getImPassword(Context context, String userId) {
        // Read and written under "im_password_" + userId, with "" when none was saved.
        return getString(context, "im_password_" + userId, "");
    }

    public static void saveImPassword(Context context, String userId, String password) {
        putString(context, "im_password_" + userId, password);
    }

    // ---- unread message counts, per user id ----

    /** Unread customer-service messages. */
    public static void saveKefuUnreadCount(Context context, String userId, int count) {
        putInt(context, "kefu_unread_" + userId, count);
    }

    public static int getKefuMsgCount(Context context, String userId) {
        // Same key as saveKefuUnreadCount; 0 when nothing was saved.
        return getInt(context, "kefu_unread_" + userId, 0);
    }

    public static int getUnreadCount(Context context, String userId) {
        return getKefuMsgCount(context, userId);
    }

    /** Unread chat (friend) messages. */
    public static int getImUnreadCount(Context context, String userId) {
        return getInt(context, "im_unread_" + userId, 0);
    }

    public static void saveImUnreadCount(Context context, String userId, int count) {
        putInt(context, "im_unread_" + userId, count);
    }

    public static void saveGroupUnreadCount(Context context, String groupId, String userId, int count) {
        // Group counts use user then group id: user "7" in group "42" gives "im_unread_7_42", a
        // different key from the user's own chat count "im_unread_7".
        putInt(context, "im_unread_" + userId + "_" + groupId, count);
    }

    public static int getFriendMsgCount(Context context, String userId) {
        return getImUnreadCount(context, userId);
    }

    public static int getGroupUnreadCount(Context context, String groupId, String userId) {
        return getInt(context, "im_unread_" + userId + "_" + groupId, 0);
    }

    // ---- books and downloads ----

    public static int getReadPage(Context context, String bookId) {
        // 0 when the book has no saved page.
        return getInt(context, "read_page_" + bookId, 0);
    }

    public static void saveReadPage(Context context, String bookId, int page) {
        putInt(context, "read_page_" + bookId, page);
    }

    public static int getSavedPage(Context context, String bookId) {
        return getReadPage(context, bookId);
    }

    /** The Last-Modified header of a download, to resume it only while the file is unchanged. */
    public static String getLastModified(Context context, Object downloadId) {
        // The id is joined by its toString, so 12 and "12" share a key; null means no header was
        // saved for that download.
        return getString(context, "last_modified_" + downloadId, null);
    }

    public static void setLastModified(Context context, Object downloadId, String lastModified) {
        putString(context, "last_modified_" + downloadId, lastModified);
    }

    /** An app download of the web page: 0 none, 1 running, 3 done. */
    public static void saveDownloadState(Context context, String packageName, int state) {
        // Keys are prefixed with the package name, so each app has its own state, progress and URL
        // entries.
        putInt(context, "app_download_state_" + packageName, state);
    }

    public static void saveDownloadProgress(Context context, String packageName, int progress) {
        putInt(context, "app_download_progress_" + packageName, progress);
    }

    public static void saveDownloadUrl(Context context, String packageName, String url) {
        putString(context, "app_download_url_" + packageName, url);
    }

    // ---- lock screen ----

    public static void setLockScreenMode(Context context, int page) {
        // All three lock-screen setters write this same key.
        putInt(context, KEY_LOCK_SCREEN_PAGE, page);
    }

    public static void setLockScreenType(Context context, int page) {
        setLockScreenMode(context, page);
    }

    public static void setPlayingPage(Context context, int page) {
        setLockScreenMode(context, page);
    }
}
