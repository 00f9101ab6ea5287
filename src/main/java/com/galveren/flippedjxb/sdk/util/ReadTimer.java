package com.galveren.flippedjxb.sdk.util;

import android.os.SystemClock;

/** Times one reading of a book: from start to stop, in seconds. */
public class ReadTimer {
    private static long startTime;
    private static long spendTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
        spendTime = 0;
    }

    public static void stop() {
        spendTime = (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    public static long getSpendTime() {
        return spendTime;
    }
}
