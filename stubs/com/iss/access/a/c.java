/* Stand-in for LogUtils of the renamed xUtils-2 fork (com.iss.access): a(msg, t) logs an error. */
package com.iss.access.a;

import android.util.Log;

public class c {
    public static void a(String msg, Throwable t) {
        Log.e("access", msg, t);
    }
}
