package com.jalrorix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import okhttp3.HttpUrl;

/**
 * The library's app helpers: the signed-in user, screen and device facts, formatting, JSON and
 * URLs. URLs are made absolute against the server of {@link ServerConfig}. The signed-in user is
 * the "user_id" (a long, -1 when signed out) that the web page's login status stores.
 */
public class AppUtils {

    private static final Gson gson = new Gson();
    private static Toast toast;

    // ---- user ----

    /** The preferences that the app's PrefUtils keeps (user id, quiet hours ...). */
    public static SharedPreferences userPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getUid(Context context) {
        try {
            return userPrefs(context).getLong("user_id", -1L);
        } catch (ClassCastException e) {
            return parseLong(userPrefs(context).getString("user_id", null));
        }
    }

    public static boolean isLogin(Context context) {
        return getUid(context) > 0;
    }

    public static boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    /** The user id as text, "" when nobody is signed in. */
    public static String getUserId(Context context) {
        long uid = getUid(context);
        return uid > 0 ? String.valueOf(uid) : "";
    }

    public static String getLoginUserId(Context context) {
        return getUserId(context);
    }

    /** The user id, or "0" for the signed-out user, as the key of per-user caches. */
    public static String getUserCode(Context context) {
        long uid = getUid(context);
        return uid > 0 ? String.valueOf(uid) : "0";
    }

    /** True when signed in; else the login page opens and false is returned. */
    public static boolean checkLogin(Context context) {
        if (isLogin(context)) return true;
        Intent intent = new Intent().setClassName(context, "com.valletix.jalrorix.web.LoginActivity");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /** The key of the grade the user chose ("0" when none). */
    public static String getGrade(Context context) {
        String json = context.getSharedPreferences("sp_select_grade_item", Context.MODE_PRIVATE)
                .getString("sp_select_grade_item", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JsonElement key = new JsonParser().parse(json).getAsJsonObject().get("key");
                if (key != null && !key.isJsonNull()) return key.getAsString();
            } catch (RuntimeException e) {
                // an unreadable choice counts as none
            }
        }
        return "0";
    }

    // ---- app, build and environment ----

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** True while the app talks to the test or dev server (settings screen's environment). */
    public static boolean isDebugMode(Context context) {
        return ServerConfig.isTestEnv(context);
    }

    public static boolean isDevMode(Context context) {
        return ServerConfig.isTestEnv(context);
    }

    public static boolean isTestEnv(Context context) {
        return ServerConfig.isTestEnv(context);
    }

    public static boolean isTestEnvironment(Context context) {
        return ServerConfig.isTestEnv(context);
    }

    public static String getBaseUrl(Context context) {
        return ServerConfig.getBaseUrl(context);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return new PackageInfo();
        }
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        String name = packageInfo(context).versionName;
        return name == null ? "" : name;
    }

    /** The tag the app reports itself with: package and version. */
    public static String getAppTag(Context context) {
        return context.getPackageName() + "_" + getVersionName(context) + "_" + getVersionCode(context);
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = ServerConfig.prefs(context);
        String id = prefs.getString("device_id", null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceId() {
        Context context = ServerConfig.context();
        return context == null ? "" : getDeviceId(context);
    }

    /** Names log and crash files of this device: user (or device) id and model. */
    public static String getDeviceTag(Context context) {
        String user = isLogin(context) ? getUserId(context) : getDeviceId(context);
        return user + "_" + Build.MODEL.replace(' ', '_');
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app's page in the app market. */
    public static void openAppMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(context, "未找到应用市场");
        }
    }

    public static void openScorePage(Context context) {
        openAppMarket(context);
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /** Sends to the app's local receivers and, limited to this app, to the ones registered with the system. */
    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
    }

    /** Old devices (before Android 5) do without video recording and other heavy pages. */
    public static boolean isOldDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** True when the device has an H.264 encoder, which recording a video needs. */
    public static boolean isVideoSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) continue;
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) return true;
            }
        }
        return false;
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** HD video on Wi-Fi, the smaller one on mobile data. */
    public static boolean isHdPreferred(Context context) {
        return isWifi(context);
    }

    /** Downloads get the high priority on Wi-Fi. */
    public static boolean useHighPriority(Context context) {
        return isWifi(context);
    }

    /** The DNS servers of the device, comma separated. */
    public static String getDnsServers() {
        List<String> servers = new ArrayList<>();
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (String name : new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"}) {
                String value = (String) get.invoke(null, name);
                if (!TextUtils.isEmpty(value)) servers.add(value);
            }
        } catch (Exception e) {
            // no system properties: none known
        }
        return TextUtils.join(",", servers);
    }

    /** Keeps the HTTP DNS table of the server's system config for {@link com.jalrorix.util.net.DnsResolver}. */
    public static void saveHttpDns(Context context, Object httpDns) {
        ServerConfig.prefs(context).edit()
                .putString(ServerConfig.KEY_HTTP_DNS, httpDns == null ? null : gson.toJson(httpDns)).apply();
    }

    /** The server's clock in seconds, from the Date header of its last answer. */
    public static String getServerTime() {
        return String.valueOf((System.currentTimeMillis() + ServerConfig.ApiClient.serverTimeOffset) / 1000);
    }

    // ---- URLs ----

    /** Makes a server URL absolute: "//host/x" gets a scheme, "/x" and "x" the server's base URL. */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")
                || url.startsWith("content:") || url.startsWith("data:")) {
            return url;
        }
        String base = ServerConfig.getInstance().getBaseUrl();
        if (url.startsWith("//")) return base.substring(0, base.indexOf(':') + 1) + url;
        return url.startsWith("/") ? base + url : base + "/" + url;
    }

    public static String getFullUrl(String url) {
        return formatUrl(url);
    }

    public static String getImageUrl(String url) {
        return formatUrl(url);
    }

    public static String resolveUrl(String url) {
        return formatUrl(url);
    }

    /** An absolute URL carrying the app's user and version, as the server's upload pages expect. */
    public static String buildRequestUrl(String url) {
        Context context = ServerConfig.context();
        HttpUrl httpUrl = HttpUrl.parse(formatUrl(url));
        if (httpUrl == null || context == null) return formatUrl(url);
        return httpUrl.newBuilder()
                .addQueryParameter("userid", getUserId(context))
                .addQueryParameter("version", String.valueOf(getVersionCode(context)))
                .build().toString();
    }

    /** The host of a URL ("" when it is none). */
    public static String parseUrl(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        return httpUrl == null ? "" : httpUrl.host();
    }

    // ---- screen ----

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** Width and height of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int[] screenSize(Context context) {
        return getScreenSize(context);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dp2px(context, 24);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /** A single banner loops (is shown twice) where the screen is wide enough to page. */
    public static boolean isBannerLoopEnabled(Context context) {
        return !isTablet(context);
    }

    public static void showSoftInput(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showToast(Context context, String text) {
        if (context == null || text == null) return;
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, int textId) {
        if (context != null) showToast(context, context.getString(textId));
    }

    public static void toast(Context context, String text) {
        showToast(context, text);
    }

    public static void showToastMessage(Context context, String text) {
        showToast(context, text);
    }

    // ---- device report ----

    /** Hardware, app and system facts as JSON: {hardware:{..}, app_env:{..}, sys_env:{..}}. */
    public static String getDeviceJson(Context context) {
        JsonObject hardware = new JsonObject();
        hardware.addProperty("brand", Build.BRAND);
        hardware.addProperty("model", Build.MODEL);
        int[] size = getScreenSize(context);
        hardware.addProperty("resolution", size[0] + "x" + size[1]);
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        hardware.addProperty("storage", formatFileSize(stat.getAvailableBytes()) + "/" + formatFileSize(stat.getTotalBytes()));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) am.getMemoryInfo(memory);
        hardware.addProperty("memory", formatFileSize(memory.availMem) + "/" + formatFileSize(memory.totalMem));
        JsonObject app = new JsonObject();
        app.addProperty("cache_size", formatFileSize(dirSize(context.getCacheDir())));
        app.addProperty("app_version", getVersionName(context));
        app.addProperty("app_version_code", String.valueOf(getVersionCode(context)));
        ApplicationInfo info = context.getApplicationInfo();
        String channel = null;
        try {
            ApplicationInfo meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (meta.metaData != null) channel = meta.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            // no meta data
        }
        app.addProperty("app_channel", channel == null ? info.packageName : channel);
        JsonObject sys = new JsonObject();
        sys.addProperty("os_name", "Android");
        sys.addProperty("os_version", Build.VERSION.RELEASE);
        sys.addProperty("network", !isNetworkAvailable(context) ? "none" : isWifi(context) ? "wifi" : "mobile");
        JsonObject all = new JsonObject();
        all.add("hardware", hardware);
        all.add("app_env", app);
        all.add("sys_env", sys);
        return all.toString();
    }

    public static String getDeviceInfoJson(Context context) {
        return getDeviceJson(context);
    }

    /** Device info is reported at most once a day. */
    public static boolean shouldReportDeviceInfo(Context context) {
        if (context == null) return false;
        SharedPreferences prefs = ServerConfig.prefs(context);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong("device_info_time", 0) < 24 * 60 * 60 * 1000L) return false;
        prefs.edit().putLong("device_info_time", now).apply();
        return true;
    }

    /** Logs may be sent by a signed-in user or while the network is up. */
    public static boolean isLogUploadAllowed(Context context) {
        return isLogin(context) && isNetworkAvailable(context);
    }

    static long dirSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += dirSize(child);
        }
        return size;
    }

    // ---- logs ----

    /** The folder of the app's log files. */
    public static File getLogDir() {
        Context context = ServerConfig.context();
        File dir = context == null ? new File(System.getProperty("java.io.tmpdir"), "log")
                : new File(context.getFilesDir(), "log");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** The log file of today. */
    public static File getLogFile() {
        return new File(getLogDir(), new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
    }

    /** The name a log is sent under: device tag, the server's host and the time. */
    public static String getLogFileName(Context context, String serverUrl) {
        return getDeviceTag(context) + "_" + parseUrl(serverUrl) + "_" + getTimestamp() + ".log";
    }

    public static String getLogKey(Context context, String serverUrl) {
        return getLogFileName(context, serverUrl);
    }

    /** The result that the share screen hands back: true when the share went through. */
    public static boolean isShareSuccess(Intent data) {
        return data != null && data.getBooleanExtra("success", false);
    }

    // ---- formatting ----

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    public static String formatString(String format, Object... args) {
        return format(format, args);
    }

    /** 12345 reads "1.2万". */
    public static String formatCount(Context context, int count) {
        if (count < 10000) return String.valueOf(count);
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    public static String formatFileSize(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    public static String formatSize(long size) {
        return formatFileSize(size);
    }

    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(long millis) {
        return formatTime(millis, millis >= 3600 * 1000L);
    }

    /** Milliseconds as "h:mm:ss" with hours, else as "mm:ss" (minutes past 59 go on counting). */
    public static String formatTime(long millis, boolean withHours) {
        long seconds = Math.max(0, millis) / 1000;
        if (withHours) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDuration(int millis) {
        return formatTime(millis);
    }

    /** Milliseconds left as whole seconds, rounded up: 1500 reads "2". */
    public static String formatSeconds(int millis) {
        return String.valueOf((Math.max(0, millis) + 999) / 1000);
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A unique name for an uploaded file. */
    public static String createFileKey() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    public static long parseLong(String value) {
        if (value == null) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" (or plain digits of milliseconds) to milliseconds; 0 when unreadable. */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) return 0;
        if (TextUtils.isDigitsOnly(time)) return parseLong(time);
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A time stamp in seconds (10 digits) or milliseconds, or a date text, to milliseconds. */
    public static long parseTimestamp(String time) {
        if (time != null && TextUtils.isDigitsOnly(time) && time.length() <= 10) return parseLong(time) * 1000;
        return parseTime(time);
    }

    // ---- JSON ----

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** Null when the text is no JSON of that type. */
    public static <T> T parseJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads a JSON file; null when it is missing or no JSON of that type. */
    public static <T> T parseJsonFile(File file, Class<T> type) {
        if (file == null || !file.isFile()) return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static <T> T readJson(File file, Class<T> type) {
        return parseJsonFile(file, type);
    }

    public static <T> T readJsonFile(File file, Class<T> type) {
        return parseJsonFile(file, type);
    }

}
