// Stand-in for an unidentified drawing helper that no registry serves (kept under the name its one caller,
// wangxiao.view.CheckedTextView, uses): a filled rounded bar with chained setters, drawn with draw(Canvas) = b(Canvas).
package com.github.a.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class b {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float x;
    private float width;
    private float height;
    private float bottom;
    private float radius;

    /** Fill colour. */
    public b a(int color) {
        paint.setColor(color);
        return this;
    }

    /** Width. */
    public b a(float width) {
        this.width = width;
        return this;
    }

    /** Corner radius. */
    public b b(float radius) {
        this.radius = radius;
        return this;
    }

    /** Left edge. */
    public b c(float x) {
        this.x = x;
        return this;
    }

    /** Bottom edge. */
    public b g(float bottom) {
        this.bottom = bottom;
        return this;
    }

    /** Height. */
    public b h(float height) {
        this.height = height;
        return this;
    }

    /** Draws the bar. */
    public void b(Canvas canvas) {
        rect.set(x, bottom - height, x + width, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
