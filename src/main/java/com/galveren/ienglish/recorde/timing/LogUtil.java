package com.galveren.ienglish.recorde.timing;

import android.util.Log;

/** The tape module's debug log. */
public class LogUtil {
    public static void log(String msg) {
        Log.d("ienglish", String.valueOf(msg));
    }
}
