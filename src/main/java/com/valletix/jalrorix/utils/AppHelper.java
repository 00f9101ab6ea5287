package com.valletix.jalrorix.utils;

import android.content.Context;

import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;

import java.io.File;
import java.util.Locale;

/** The settings screen's helpers: server, cache, the main download folder, quiet hours and reports. */
public class AppHelper {

    public static String getHttpBaseUrl(Context context) {
        return AppUtils.getHttpBaseUrl(context);
    }

    public static String getHttpsBaseUrl(Context context) {
        return AppUtils.getHttpsBaseUrl(context);
    }

    public static String getUserAgent(Context context) {
        return ServerConfig.ApiClient.getInstance().getUserAgent();
    }

    public static long getCacheSize(Context context) {
        return AppUtils.getCacheSize(context);
    }

    /** Empties the app's cache folders (what {@link #getCacheSize} counts). */
    public static void clearCache(Context context) {
        clearDir(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) clearDir(external);
    }

    private static void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) FileUtils.deleteFile(child);
    }

    /** The app's folder on the chosen download storage, which books and videos go to. */
    public static File getMainDir(Context context) {
        File dir = new File(FileUtils.getDownloadPath(context), "jalrorix");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** The quiet hours as "23:00 - 07:00". */
    public static String getNoDisturbText(Context context) {
        int from = PrefUtils.getInt(context, "no_disturb_from", 23);
        int to = PrefUtils.getInt(context, "no_disturb_to", 7);
        return String.format(Locale.US, "%02d:00 - %02d:00", from, to);
    }

    /** Writes the device report into the log, which goes with the uploaded log file. */
    public static void reportDeviceInfo(Context context) {
        Logger2.info("device", com.jalrorix.util.AppUtils.getDeviceJson(context));
    }
}
