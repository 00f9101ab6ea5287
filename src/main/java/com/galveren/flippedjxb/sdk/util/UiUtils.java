package com.galveren.flippedjxb.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.provider.Settings;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;

/**
 * The reader's helpers: the names of a book's files on the device (the SDK's digests of their paths, a module's
 * folder under the short digest of its name), pixels, the device id, toasts and double taps.
 */
public class UiUtils {
    private static long lastClick;

    public static String toFileName(String name) {
        return SDKClient.getService(SdkApi.class).c32(name);
    }

    public static String toFilePath(String path) {
        return SDKClient.getService(SdkApi.class).c32(path);
    }

    public static String toModuleDir(String moduleName) {
        return SDKClient.getService(SdkApi.class).c16(moduleName);
    }

    public static int toPixel(float value) {
        return Math.round(value);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showToast(Context context, String text, int duration) {
        FlippedjxbUtils.showToast(context, text, duration);
    }

    /** True for a second tap within half a second of the last. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
