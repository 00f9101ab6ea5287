/*
 * Gives the older screens one static entry point that mostly forwards to AppUtils, NetworkUtils,
 * ServerConfig and IntentUtil, often offering one call under several names. A few members do work
 * of their own. They check the foreground by walking the running processes, check the network and
 * show a toast when it is down, and upload multipart bodies through xUtils. They also open pages
 * by an ARouter route or an explicit Intent, read the action bar height from the theme, tint
 * drawables and format numbers and clock times in fixed patterns. The class holds no state; each
 * method works only from its arguments and the calls it makes.
 */
package com.jalrorix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.tools.IntentUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * The helpers of the app's older screens: user, screen, formatting and network facts (taken from
 * {@link AppUtils}, {@link NetworkUtils} and {@link FileUtils}), opening pages, and uploads.
 */
public class CommonUtils {

    // ---- user and app ----

    public static String getUserId(Context context) {
        // The members in this part pass straight to AppUtils. Pairs such as isLogin and
        // isLoggedIn, or isAppInstalled and isPackageInstalled, make the same call and so give the
        // same result.
        return AppUtils.getUserId(context);
    }

    public static boolean isLogin(Context context) {
        return AppUtils.isLogin(context);
    }

    public static boolean isLoggedIn(Context context) {
        return AppUtils.isLogin(context);
    }

    public static boolean isDebugMode(Context context) {
        return AppUtils.isDebugMode(context);
    }

    public static String getDeviceId(Context context) {
        return AppUtils.getDeviceId(context);
    }

    public static String getDeviceInfoJson(Context context) {
        return AppUtils.getDeviceInfoJson(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    /** True while one of the app's screens is in front. */
    public static boolean isAppForeground(Context context) {
        // With no ActivityManager, or no process list from it, the app counts as not in front.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the first process whose name equals the package name decides the answer, even
            // if other processes of the app exist.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts, so a visible importance that is not
                // foreground returns false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isForeground(Context context) {
        return isAppForeground(context);
    }

    // ---- server and network ----

    public static String getBaseUrl(Context context) {
        // getBaseUrl and getServerUrl both read AppUtils.getBaseUrl, while getHost below reads
        // ServerConfig, so the host and the base URL come from different sources.
        return AppUtils.getBaseUrl(context);
    }

    public static String getServerUrl(Context context) {
        return AppUtils.getBaseUrl(context);
    }

    public static String getHost(Context context) {
        return ServerConfig.getHost(context);
    }

    public static String formatUrl(String url) {
        // All five URL names run the same AppUtils.formatUrl, so the same input gives the same
        // output under each name.
        return AppUtils.formatUrl(url);
    }

    public static String resolveUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static String resolveImageUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static String toAbsoluteUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static String toFullUrl(String url) {
        return AppUtils.formatUrl(url);
    }

    public static String getUserAgent(Context context) {
        // Both the user agent and the clients come from ServerConfig.ApiClient. createOkHttpClient
        // makes exactly the same call as getHttpClient.
        return ServerConfig.ApiClient.getInstance().getUserAgent();
    }

    public static OkHttpClient getHttpClient(Context context) {
        return ServerConfig.ApiClient.getOkHttpClient();
    }

    public static OkHttpClient createOkHttpClient(Context context) {
        return ServerConfig.ApiClient.getOkHttpClient();
    }

    public static OkHttpClient.Builder newHttpClientBuilder(boolean retryOnConnectionFailure, boolean followRedirects,
                                                            Context context) {
        // The two flags are passed on in their own order, and the Context comes last in this
        // signature.
        return ServerConfig.ApiClient.getInstance().newClientBuilder(retryOnConnectionFailure, followRedirects);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifi(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtils.isWifi(context);
    }

    /** True with a network; without, a toast says so. */
    public static boolean checkNetwork(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) return true;
        // The toast shows on every failed check; the caller gets only the boolean.
        AppUtils.showToast(context, "网络不可用，请检查网络设置");
        return false;
    }

    /** Downloads a URL into a file with the app's download client; false on failure. */
    public static boolean downloadFile(Context context, String url, File file) {
        // The result comes straight from NetworkUtils.download, with the client taken from
        // ApiClient.getDownloadClient.
        return NetworkUtils.download(ServerConfig.ApiClient.getDownloadClient(), url, file);
    }

    /** Uploads a file as the multipart field "file"; the callback hears progress and the answer. */
    public static Callback.Cancelable uploadFile(Context context, String url, File file,
                                                 Callback.ProgressCallback<String> callback) {
        // The target URL goes through AppUtils.formatUrl, like the page URLs do. setMultipart
        // makes xUtils send a multipart body even though it has a single field.
        RequestParams params = new RequestParams(AppUtils.formatUrl(url));
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        // The post runs asynchronously. The returned Cancelable lets the caller abort it, and
        // progress and the answer arrive through the callback.
        return x.http().post(params, callback);
    }

    public static Callback.Cancelable uploadFile(Context context, String url, InputStream in,
                                                 Callback.ProgressCallback<String> callback) {
        RequestParams params = new RequestParams(AppUtils.formatUrl(url));
        params.setMultipart(true);
        // The stream is always labelled image/jpeg and named with a new AppUtils.createFileKey
        // plus ".jpg", whatever it contains.
        params.addBodyParameter("file", in, "image/jpeg", AppUtils.createFileKey() + ".jpg");
        return x.http().post(params, callback);
    }

    // ---- opening pages ----

    public static void openUrl(Context context, String url) {
        // Only the URL reaches IntentUtil.openUrl, which chooses the screen.
        IntentUtil.openUrl(url);
    }

    /** A page with its own title bar: title, right text and the buttons' kinds, and a link for the left. */
    public static void openUrl(Context context, String url, String title, float ratio, String rightText,
                               String leftUrl, int leftButton, int rightButton) {
        // A null or empty URL opens nothing, without any message.
        if (TextUtils.isEmpty(url)) return;
        // The target is found by this route string and reads its arguments by these extra keys, so
        // both are part of its interface. Only the URL is normalised by formatUrl.
        ARouter.getInstance().build("/jalrorix/openBaseWebView")
                .withString("url", AppUtils.formatUrl(url))
                .withString("title", title)
                .withFloat("template_ratio", ratio)
                .withString("right_text", rightText)
                .withString("left_url", leftUrl)
                .withInt("left_button", leftButton)
                .withInt("right_button", rightButton)
                .navigation(context);
    }

    /** An Intent that opens a pushed page in the web screen (for a notification). */
    public static Intent createIntent(Context context, String url, String viewName) {
        // The activity is named by a class-name string, so a renamed class is not caught at
        // compile time.
        Intent intent = new Intent().setClassName(context, "com.valletix.jalrorix.web.BaseWebViewActivity");
        intent.putExtra("url", AppUtils.formatUrl(url));
        // A null view name becomes "", so the extra is always a string.
        intent.putExtra("view_name", viewName == null ? "" : viewName);
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context, such as a
        // notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // ---- screen and views ----

    public static int dp2px(Context context, float dp) {
        return AppUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtils.dp2px(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return AppUtils.sp(context, sp);
    }

    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, a theme reference is followed to the actual dimension,
        // which is then converted for this display's metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // When the theme lacks actionBarSize, the result is 56dp converted to pixels.
        return AppUtils.dp2px(context, 56);
    }

    public static boolean isPad(Context context) {
        return AppUtils.isTablet(context);
    }

    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // The drawable is mutated first so the tint does not spread to other drawables that share
        // its constant state. A null drawable throws.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The call does nothing without the service or a view. The view's window token chooses the
        // window whose keyboard is closed.
        if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toast(Context context, String text) {
        AppUtils.showToast(context, text);
    }

    public static void showToast(Context context, String text) {
        AppUtils.showToast(context, text);
    }

    /** A book title led by its grade as a small coloured tag. */
    public static void setBookTitle(Context context, TextView view, String title, String grade, int themeColor) {
        // This calls the AppUtils of another package, named in full, not the same-package AppUtils
        // used everywhere else in this class.
        com.valletix.jalrorix.utils.AppUtils.setStyledText(context, view, title, grade, themeColor);
    }

    public static void setColoredTitle(Context context, TextView view, String title, String grade, int themeColor) {
        setBookTitle(context, view, title, grade, themeColor);
    }

    public static void setGradeText(Context context, TextView view, String title, String grade, int themeColor) {
        setBookTitle(context, view, title, grade, themeColor);
    }

    // ---- formatting and parsing ----

    public static String format(String format, Object... args) {
        return AppUtils.format(format, args);
    }

    public static String formatCount(Context context, int count) {
        return AppUtils.formatCount(context, count);
    }

    public static String formatFileSize(long size) {
        return AppUtils.formatFileSize(size);
    }

    public static String formatSize(long size) {
        return AppUtils.formatFileSize(size);
    }

    public static String formatPercent(float percent) {
        // Formats with one decimal in the US locale, so the separator is always a dot and no
        // percent sign is added: 66.66f gives "66.7".
        return String.format(Locale.US, "%.1f", percent);
    }

    /** Milliseconds as "mm:ss" ("h:mm:ss" from an hour on). */
    public static String formatTime(long millis) {
        return AppUtils.formatTime(millis);
    }

    /** A clock time as "HH:mm". */
    public static String formatTime(int hour, int minute) {
        // Zero-padded to two digits each, so (9, 5) gives "09:05".
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static String getTimestamp() {
        return AppUtils.getTimestamp();
    }

    public static long parseTime(String time) {
        return AppUtils.parseTime(time);
    }

    public static long parseTimeMillis(String time) {
        // This goes to AppUtils.parseTimestamp, not parseTime as the method above does;
        // parseExpire makes the same call.
        return AppUtils.parseTimestamp(time);
    }

    /** An expiry (seconds, milliseconds or a date text) in milliseconds. */
    public static long parseExpire(String expire) {
        return AppUtils.parseTimestamp(expire);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        // Both JSON names use AppUtils.parseJson, unlike FileUtils.fromJson, which calls
        // AppUtils.fromJson.
        return AppUtils.parseJson(json, type);
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return AppUtils.parseJson(json, type);
    }

    public static <T> T parseJsonFile(File file, Class<T> type) {
        return AppUtils.parseJsonFile(file, type);
    }

    public static <T> T readJson(File file, Class<T> type) {
        // Both file names use AppUtils.parseJsonFile, while FileUtils.readJson(File) calls
        // AppUtils.readJson.
        return AppUtils.parseJsonFile(file, type);
    }
}
