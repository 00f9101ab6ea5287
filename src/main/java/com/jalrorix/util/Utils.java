/*
 * Each helper hands its call to AppUtils, or to CommonUtils for hideKeyboard, under one or more
 * names. So formatUrl, fixUrl and normalizeUrl all give AppUtils.formatUrl's result, dp and dp2px
 * match, and so do isTablet and isPad. Only formatTime does its own work.
 */
package com.jalrorix.util;

import android.content.Context;
import android.view.View;

import java.io.File;
import java.util.Locale;

/** Short helpers of the native pages and share screens, over {@link AppUtils}. */
public class Utils {

    public static String getUserId(Context context) {
        return AppUtils.getUserId(context);
    }

    public static String getBaseUrl(Context context) {
        return AppUtils.getBaseUrl(context);
    }

    public static String formatUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static String fixUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static String normalizeUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    public static int dp(Context context, float dp) {
        return AppUtils.dp2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return AppUtils.dp2px(context, dp);
    }

    public static boolean isTablet(Context context) {
        return AppUtils.isTablet(context);
    }

    public static boolean isPad(Context context) {
        return AppUtils.isTablet(context);
    }

    /**
     * The array is whatever AppUtils.getScreenSize returns; its layout is set there.
     */
    public static int[] screenSize(Context context) {
        return AppUtils.getScreenSize(context);
    }

    public static void showToast(Context context, String text) {
        AppUtils.showToast(context, text);
    }

    public static void hideKeyboard(Context context, View view) {
        CommonUtils.hideKeyboard(context, view);
    }

    public static String format(String format, Object... args) {
        return AppUtils.format(format, args);
    }

    /** A clock time as "HH:mm". */
    public static String formatTime(int hour, int minute) {
        // Locale.US keeps the digits ASCII in any device language, and %02d pads to two places, so
        // 9 and 5 give "09:05". Nothing checks the range: hour 25 prints "25".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return AppUtils.parseJson(json, type);
    }

    public static <T> T parseJsonFile(File file, Class<T> type) {
        return AppUtils.parseJsonFile(file, type);
    }
}
