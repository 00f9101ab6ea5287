/*
 * Draws a horizontal bar split into equal segments, one for each entry of the array given to
 * setSections. Each call replaces the array and the current index and then invalidates, so onDraw
 * repaints from the new state.
 */
package com.valletix.jalrorix.hfx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One segment per page: done pages green, the current one orange, the rest grey. */
public class SectionProgressBar extends View {
    private final Paint paint = new Paint();
    /**
     * Starts empty, so onDraw draws nothing before setSections is called. The caller's array is
     * stored by reference, not copied.
     */
    private boolean[] done = new boolean[0];
    private int current;

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSections(boolean[] done, int current) {
        this.done = done;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Math.max avoids dividing by zero when the array is empty. For example, a width of 300
        // with 3 pages gives 100 px per segment.
        float width = getWidth() / (float) Math.max(1, done.length);
        for (int i = 0; i < done.length; i++) {
            // The current index is tested first, so a finished current page still shows orange. A
            // current value outside 0..length-1 highlights no segment.
            paint.setColor(i == current ? Color.rgb(255, 140, 0) : done[i] ? Color.rgb(60, 180, 75) : Color.LTGRAY);
            // One pixel is trimmed on each side, which leaves a 2 px gap between neighbours. With
            // 100 px segments, segment 1 spans 101 to 199.
            canvas.drawRect(i * width + 1, 0, (i + 1) * width - 1, getHeight(), paint);
        }
    }
}
