/*
 * Wraps the Android toast and display metrics lookups used by the SDK's screens.
 */
package com.galveren.flippedjxb.utils;

import android.content.Context;
import android.widget.Toast;

/** Small helpers of the textbook SDK's screens. */
public class FlippedjxbUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 4.5, plus 0.5, so 5
        // pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
