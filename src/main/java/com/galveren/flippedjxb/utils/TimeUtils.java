package com.galveren.flippedjxb.utils;

import java.util.Locale;

/** Play times as the SDK's players show them. */
public class TimeUtils {

    /** Milliseconds as "mm:ss". */
    public static String toTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
