package com.galveren.flippedjxb.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/** Checks of the textbook SDK. */
public class SDKUtils {

    /** Empty when the app may read and write its book files on storage, else the message to show. */
    public static String checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return "请允许读写存储";
        }
        return "";
    }
}
