// Stand-in for the log helper of the Getui one-key phone login SDK (no registry serves it).
package com.getui.gysdk.util;

import android.util.Log;

public class Logger {
    public static void log(String msg) {
        Log.d("GYSDK", String.valueOf(msg));
    }
}
