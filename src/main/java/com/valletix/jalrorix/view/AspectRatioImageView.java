/*
 * Measures like an ordinary image view, then replaces the height with one derived from the
 * measured width and the two integer ratios. Drawing is clipped to a rounded rectangle when the
 * radius is positive. The ratio setters request a new layout because they change the size, while
 * the radius setter only redraws.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image whose height follows its width by the ratio heightRatio / widthRatio (when both are set), drawn with
 * rounded corners of the given radius.
 */
public class AspectRatioImageView extends AppCompatImageView {
    private int widthRatio;
    private int heightRatio;
    private float roundRadius;
    /**
     * The path and the rectangle are reused on every draw, so no objects are allocated per frame.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidthRatio(int widthRatio) {
        this.widthRatio = widthRatio;
        requestLayout();
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
        requestLayout();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero ratio on either side keeps the height the superclass measured. For example, width
        // 300 with ratios 4:3 gives 300*3/4 = 225, and integer division truncates any remainder.
        if (widthRatio > 0 && heightRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * heightRatio / widthRatio);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundRadius > 0) {
            // Reset before adding, so the rounded rectangle of an earlier size does not stay in
            // the path.
            clip.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clip.addRoundRect(bounds, roundRadius, roundRadius, Path.Direction.CW);
            // Clipping before super.onDraw rounds the image itself; the background is drawn before
            // onDraw and keeps square corners.
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
