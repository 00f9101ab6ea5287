/*
 * Wraps an emoji drawable as an ImageSpan aligned to the bottom of the text line, sized to a fixed
 * square before the span is made.
 */
package com.jalrorix.commonlib.view.emojicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.ImageSpan;

/**
 * An emoji image in text, as tall as the text around it (20 dp).
 */
public class EmojiconSpan extends ImageSpan {
    public EmojiconSpan(Context context, int resourceId) {
        super(sized(context, resourceId), ALIGN_BOTTOM);
    }

    private static Drawable sized(Context context, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        // ImageSpan draws the drawable at its bounds, so the size must be set here; at density 2
        // this is 40×40 px.
        int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
