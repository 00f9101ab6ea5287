/*
 * Image span that vertically centres its drawable on the middle of the text line, rather than on
 * the baseline, by translating the canvas before drawing.
 */
package com.jalrorix.wangxiao.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start,
                     int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The text middle is y plus half of ascent plus descent, minus half the drawable height;
        // for y=100, ascent=-30, descent=10 and bounds.bottom=20, that is (10+200-30)/2 - 10 = 80,
        // so the image spans 80..100 around 90 (integer division truncates).
        int transY = (fontMetricsInt.descent + y
                + y + fontMetricsInt.ascent) / 2
                - drawable.getBounds().bottom / 2;

        // Save and restore keep the translation from leaking into later drawing on the shared
        // canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
