package com.jalrorix.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/** Checks on texts from the server or a scanned code. */
public class StringUtil {

    private static final Pattern COLOR = Pattern.compile("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    private static final Pattern URL = Pattern.compile("(?i)https?://[^\\s/$.?#][^\\s]*");

    /** "#RRGGBB" or "#AARRGGBB". */
    public static boolean isColor(String text) {
        return !TextUtils.isEmpty(text) && COLOR.matcher(text.trim()).matches();
    }

    /** An http or https link. */
    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && URL.matcher(text.trim()).matches();
    }
}
