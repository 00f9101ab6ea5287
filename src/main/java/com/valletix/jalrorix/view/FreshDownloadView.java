/*
 * Holds one of three states and a progress of 0–100, and redraws on every change. onDraw always
 * draws a grey full circle. The error state then adds a red full ring with a cross. Otherwise a
 * blue arc sweeps the progress share of the circle, topped by a tick on success or by the
 * percentage text while downloading. Calling updateProgress after an error returns the view to the
 * downloading state.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download indicator: a ring that fills with the progress and shows the percentage, then a tick when the
 * download succeeded or a cross when it failed.
 */
public class FreshDownloadView extends View {
    private static final int DOWNLOADING = 0, SUCCESS = 1, ERROR = 2;
    private int state = DOWNLOADING;
    private int progress;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public FreshDownloadView(Context context) {
        this(context, null);
    }

    public FreshDownloadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * density);
        ring.setColor(0xFFE0E0E0);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(4 * density);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(0xFF00B9FF);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        text.setColor(0xFF00B9FF);
    }

    public void updateProgress(int progress) {
        // Clamped so the arc never sweeps more than one full turn: 130 becomes 100, and -5 becomes
        // 0.
        this.progress = Math.max(0, Math.min(100, progress));
        state = DOWNLOADING;
        invalidate();
    }

    public void showSuccess() {
        // Success forces a full ring even when the last progress update was below 100.
        progress = 100;
        state = SUCCESS;
        invalidate();
    }

    public void showError() {
        // Progress is kept, so getProgress still reports the value reached before the failure.
        state = ERROR;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inset by the stroke width so the stroke stays inside the view. For a 100x80 view, cx is
        // 50, cy is 40 and radius is 40 minus 4*density.
        float radius = Math.min(cx, cy) - ring.getStrokeWidth();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ring);
        if (state == ERROR) {
            // The arc paint is shared by both branches, which is why the blue branch below sets
            // its colour back.
            arc.setColor(0xFFE53935);
            canvas.drawArc(oval, -90, 360, false, arc);
            float d = radius / 3;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, arc);
            canvas.drawLine(cx + d, cy - d, cx - d, cy + d, arc);
            return;
        }
        arc.setColor(0xFF00B9FF);
        // The start angle of -90 degrees puts the start at the top; 25% sweeps 90 degrees
        // clockwise.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, arc);
        if (state == SUCCESS) {
            float d = radius / 3;
            // The tick is two strokes: a short one down to a point below the centre, then a long
            // one up to the right.
            canvas.drawLine(cx - d, cy, cx - d / 3, cy + d * 2 / 3, arc);
            canvas.drawLine(cx - d / 3, cy + d * 2 / 3, cx + d, cy - d / 2, arc);
        } else {
            // Shifting the baseline by half of descent plus ascent (ascent is negative) centres
            // the text vertically on cy.
            canvas.drawText(progress + "%", cx, cy - (text.descent() + text.ascent()) / 2, text);
        }
    }
}
