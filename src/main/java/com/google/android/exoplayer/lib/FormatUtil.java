/*
 * Turns byte counts and millisecond times into short display strings, and labels the device's
 * current connection. The three static methods are independent. Only formatTime uses the class's
 * shared StringBuilder and Formatter, and it clears them before each use.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;

public class FormatUtil {

    /**
     * The formatter writes into this buffer, so its toString returns all text appended since the
     * last reset.
     */
    private  static StringBuilder stringBuilder = new StringBuilder();
    private  static Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

    /**
     * Picks the unit by binary thresholds of 1024 and prints two decimals, e.g. 1536 bytes gives
     * 1.5, shown as "1.50K"; below 1024 the raw count is kept with "B".
     */
    public static String formatBytes(long bytes) {
        float size = (float) bytes;
        if (size < 1024) {
            return bytes + "B";
        } else if (size < 1024 * 1024) {
            return new DecimalFormat(".00").format((size / 1024)) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return new DecimalFormat(".00").format((size / (1024 * 1024))) + "M";
        } else {
            return new DecimalFormat(".00").format((size / (1024 * 1024 * 1024))) + "G";
        }
    }

    /**
     * Rounds to the nearest second, e.g. 59,500 ms becomes 60 s and prints "01:00"; hours appear
     * only when nonzero and are not wrapped, so 3,725,000 ms gives "1:02:05".
     */
    public static String formatTime(long ms) {
        // an unset time is shown as zero
        if(ms == -9223372036854775807L ) ms = 0;
        long totalSeconds = (ms + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Drops the previous call's text; without this the result would carry earlier times.
        stringBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Reports "no network" when nothing is active or available, then checks Ethernet only on API
     * levels that have it, then Wi-Fi; any other connection is labelled by the telephony radio's
     * generation.
     */
    public static String getNetworkType2(Context context)   {
        String netType;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return "no network";
        }
        int netType1 = info.getType();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            netType = "ETHERNET";
            return netType;
        }
        if (netType1 == ConnectivityManager.TYPE_WIFI) {
            netType = "WIFI";
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
           switch (telephonyManager.getNetworkType()) {
               case TelephonyManager.NETWORK_TYPE_IDEN:
               case TelephonyManager.NETWORK_TYPE_GPRS:
               case TelephonyManager.NETWORK_TYPE_EDGE:
               case TelephonyManager.NETWORK_TYPE_1xRTT:
               case TelephonyManager.NETWORK_TYPE_CDMA:
                   netType = "2G";
                   break;
               case TelephonyManager.NETWORK_TYPE_EVDO_B:
               case TelephonyManager.NETWORK_TYPE_EVDO_0:
               case TelephonyManager.NETWORK_TYPE_EHRPD:
               case TelephonyManager.NETWORK_TYPE_HSPA:
               case TelephonyManager.NETWORK_TYPE_HSPAP:
               case TelephonyManager.NETWORK_TYPE_HSDPA:
               case TelephonyManager.NETWORK_TYPE_HSUPA:
               case TelephonyManager.NETWORK_TYPE_UMTS:
               case TelephonyManager.NETWORK_TYPE_EVDO_A:
                   netType = "3G";
                   break;
               case TelephonyManager.NETWORK_TYPE_LTE:
                   netType = "4G";
                   break;
               // Radio types not listed above end up here.
               default:
                   netType = "unkonw network";
           }
        }
        return netType;
    }

}
