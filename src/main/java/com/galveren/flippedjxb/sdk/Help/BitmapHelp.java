/*
 * Keeps one shared image loader for the process, built on the first request.
 */
package com.galveren.flippedjxb.sdk.Help;

import android.content.Context;

/** One image loader for the SDK's screens. */
public class BitmapHelp {
    private static com.iss.access.BitmapUtils bitmapUtils;

    /**
     * Synchronized so that first calls racing each other build one loader; later contexts are
     * ignored.
     */
    public static synchronized com.iss.access.BitmapUtils getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            bitmapUtils = new com.iss.access.BitmapUtils(context);
        }
        return bitmapUtils;
    }
}
