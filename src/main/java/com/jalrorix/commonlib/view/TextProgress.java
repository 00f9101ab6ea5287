/*
 * Draws the standard horizontal progress bar, then writes the progress as a whole percent centred
 * over it in 12 sp dark grey text.
 */
package com.jalrorix.commonlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that writes its percentage in the middle of the bar.
 */
public class TextProgress extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgress(Context context) {
        this(context, null);
    }

    public TextProgress(Context context, AttributeSet attrs) {
        // The two-argument constructor uses the horizontal bar style by default.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public TextProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates, so progress 33 of max 200 gives 3300 / 200 = 16%. A max of 0
        // or less shows 0% instead of dividing by zero.
        int percent = getMax() <= 0 ? 0 : getProgress() * 100 / getMax();
        // Shifting the baseline by half of ascent plus descent centres the text vertically on the
        // middle line rather than sitting on it.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(percent + "%", getWidth() / 2f, y, textPaint);
    }
}
