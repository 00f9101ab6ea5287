/*
 * Keeps a max and a progress clamped into 0..max. onDraw covers the top of the view with a
 * translucent black rectangle that shrinks as progress grows, then centres a label on it. The
 * label is the set text only while progress is zero and a set text exists; otherwise it is the
 * percentage.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download state over a book cover: a dimmed cover that clears from the bottom as the progress grows, with a
 * line of text ("下载中", "等待中" or the percentage) in the middle.
 */
public class ProgressView extends View {
    private int max = 100;
    private int progress;
    private String text;
    private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A zero or negative max falls back to 100, so the divisions in onDraw never divide by
        // zero.
        this.max = max <= 0 ? 100 : max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        // A height of 200 at progress 30 of 100 covers the top 140 pixels and leaves the bottom 60
        // clear.
        float covered = height * (1f - progress / (float) max);
        canvas.drawRect(0, 0, getWidth(), covered, shade);
        // Multiplying as a long avoids int overflow for large values; 3 of 8 gives 37%, since the
        // division truncates.
        String label = text != null && progress == 0 ? text : (int) (progress * 100L / max) + "%";
        canvas.drawText(label, getWidth() / 2f, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
