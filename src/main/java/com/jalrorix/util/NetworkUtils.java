package com.jalrorix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The network state, plain downloads and the web session cookie. */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    /** "WIFI", "2G", "3G", "4G", "MOBILE" (another mobile kind) or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) return "NONE";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return info.getTypeName();
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "MOBILE";
        }
    }

    /**
     * Downloads a URL into a file through the temp file; the file is replaced only by a complete
     * download. False on any failure.
     */
    public static boolean downloadWithTemp(OkHttpClient client, String url, File file, File tmp) {
        if (TextUtils.isEmpty(url)) return false;
        Request request = new Request.Builder().url(AppUtils.formatUrl(url)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) return false;
            try (InputStream in = response.body().byteStream()) {
                FileUtils.writeStream(in, tmp);
            }
            long length = response.body().contentLength();
            if (length >= 0 && tmp.length() != length) return false;
            if (file.exists()) file.delete();
            return FileUtils.moveFile(tmp, file);
        } catch (IOException | RuntimeException e) {
            Logger2.warn("download failed: " + url + ", " + e);
            return false;
        } finally {
            if (tmp.exists()) tmp.delete();
        }
    }

    public static boolean download(OkHttpClient client, String url, File file) {
        return downloadWithTemp(client, url, file, new File(file.getAbsolutePath() + ".tmp"));
    }

    public static boolean downloadFile(OkHttpClient client, String url, File file) {
        return download(client, url, file);
    }

    public static boolean downloadFile(OkHttpClient client, String url, File file, File tmp) {
        return downloadWithTemp(client, url, file, tmp);
    }

    /** Hands the signed-in web session (the "sessionid" the web pages stored) to requests of the URL. */
    public static void holdSession(Context context, String url) {
        String session = PrefUtils.getString(context, "sessionid", "");
        if (TextUtils.isEmpty(session) || TextUtils.isEmpty(url)) return;
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setCookie(url, "sessionid=" + session);
        cookies.flush();
    }
}
