package com.galveren.flippedjxb.sdk.Help;

import android.content.Context;

/** One image loader for the SDK's screens. */
public class BitmapHelp {
    private static com.iss.access.a_2 bitmapUtils;

    public static synchronized com.iss.access.a_2 getBitmapUtils(Context context) {
        if (bitmapUtils == null) {
            bitmapUtils = new com.iss.access.a_2(context);
        }
        return bitmapUtils;
    }
}
