/*
 * Draws the ImageView's content clipped to the largest circle centred in the view, then strokes an
 * optional ring on top, and can spin the whole view. Changing the border colour or width updates
 * the paint and redraws. The ring starts 2 dp wide and transparent, so it stays hidden until a
 * colour is set. startRotation and pauseRotation share one animator, created on the first start.
 */
package com.jalrorix.commonlib.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * An image shown in a circle (the largest that fits the view), with an optional ring around it.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Reused on every draw so no path is allocated per frame.
     */
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private ObjectAnimator rotation;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Example: at density 3 the default width is round(6) = 6 px.
        setBorderWidth(Math.round(2 * context.getResources().getDisplayMetrics().density));
        setBorderColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    /** Turns the image round once every 10 s, going on from where a pause left it. */
    public void startRotation() {
        // The first call builds an endless, linear 0–360° animator on the view's rotation
        // property. Later calls resume it if it is paused, or start it again if it is not running.
        if (rotation == null) {
            rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
            rotation.setDuration(10000);
            rotation.setInterpolator(new LinearInterpolator());
            rotation.setRepeatCount(ValueAnimator.INFINITE);
            rotation.start();
        } else if (rotation.isPaused()) {
            rotation.resume();
        } else if (!rotation.isStarted()) {
            rotation.start();
        }
    }

    /**
     * Pausing keeps the current angle, so startRotation continues from it. Before the first start
     * this does nothing.
     */
    public void pauseRotation() {
        if (rotation != null) {
            rotation.pause();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200×120 view gives centre (100, 60) and radius 60, so the image shows in a
        // 120 px circle in the middle.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Save and restore keep the clip on the image only, not on the ring drawn afterwards.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // The ring is drawn only when it has width and is not fully transparent. Its centre line
        // sits half a stroke inside the radius so the whole stroke stays in the view; for example,
        // radius 60 and width 6 draw at 57.
        if (borderWidth > 0 && borderPaint.getAlpha() != 0) {
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
