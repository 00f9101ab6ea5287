/*
 * Stores per-chat display choices and per-group names in the app's default shared preferences,
 * with one key per chat or group made by appending the id to a fixed prefix. The setters write
 * with apply(), which updates the in-memory values at once and saves them to disk in the
 * background.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class TimPreferenceUtil {
    private static final String CHAT_BG = "chat_bg";
    private static final String BUBBLE = "bubble";
    private static final String IM_GROUP_NAME = "im_group_name";

    /**
     * The key has no separator, so chatId "42" gives "chat_bg42". getChatBgIndex returns 0 until
     * this is called for that chat, and getBubbleIndex follows the same pattern.
     */
    public static void setChatBgIndex(Context context, String chatId, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(CHAT_BG + chatId, index)
                .apply();
    }

    public static int getChatBgIndex(Context context, String chatId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(CHAT_BG + chatId, 0);
    }

    public static void setBubbleIndex(Context context, String chatId, int index) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(BUBBLE + chatId, index)
                .apply();
    }

    public static int getBubbleIndex(Context context, String chatId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(BUBBLE + chatId, 0);
    }

    /**
     * Unlike the index keys, this key puts "_" between the prefix and the id, so group "g1" maps
     * to "im_group_name_g1". The getter returns an empty string when nothing is stored.
     */
    public static void setImGroupName(Context context, String imGroupId, String imGroupName) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(IM_GROUP_NAME+"_" + imGroupId, imGroupName)
                .apply();
    }

    public static String getImGroupName(Context context, String groupId) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(IM_GROUP_NAME + "_" + groupId, "");

    }
}
