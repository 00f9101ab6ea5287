/* Stand-in for LogUtils of the renamed xUtils-2 fork (com.iss.access): e(msg, t) logs an error. */
package com.iss.access.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg, Throwable t) {
        Log.e("access", msg, t);
    }
}
