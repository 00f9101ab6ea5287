/*
 * Converts a pixel length to dp by dividing by the display density and rounding.
 */
package com.jalrorix.util;

import android.content.Context;

/** Screen units. */
public class ScreenUtil {

    public static int px2dp(Context context, float px) {
        // Adding 0.5 before the cast rounds to the nearest whole dp, so 45 px at density 3 gives
        // 15, and 46 px gives 15.83, which becomes 16.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
