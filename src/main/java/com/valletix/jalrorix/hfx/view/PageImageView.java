/*
 * Custom view that draws a bitmap as large as fits inside its bounds, centred and with its aspect
 * ratio kept, over a white background. setImageBitmap stores the bitmap with its size, tells an
 * optional listener whether the image is portrait, and asks for a redraw. onDraw works out the
 * target rectangle again on every pass from the current view size.
 */
package com.valletix.jalrorix.hfx.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class PageImageView extends View {
    private Bitmap bitmap;
    private Paint paint;
    private RectF rect;
    /**
     * Cached from the bitmap and set to 0 when the bitmap is null, so isPortrait and onDraw avoid
     * querying a missing bitmap.
     */
    private int bitmapHeight;
    private int bitmapWidth;
    private OrientationListener callback;

    public void setCallback(OrientationListener callback) {
        this.callback = callback;
    }

    public PageImageView(Context context) {
        super(context);
        initPaint(context);
    }

    public PageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public PageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        rect = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Starts as the full view. onDraw overwrites it whenever a bitmap is present.
        rect.left = 0;
        rect.top = 0;
        rect.right = w;
        rect.bottom = h;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;

        if (this.bitmap != null) {
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
        } else {
            bitmapHeight = 0;
            bitmapWidth = 0;
        }
        if (callback != null) {
            // The listener is called at once, before the redraw, using the new size.
            callback.onOrientation(isPortrait());
        }
        // postInvalidate schedules the redraw on the UI thread, so setImageBitmap may be called
        // from another thread.
        postInvalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isPortrait() {
        // No bitmap counts as portrait. A square bitmap, for example 100x100, counts as landscape.
        return (bitmapHeight == 0 && bitmapWidth == 0) || bitmapHeight > bitmapWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        if (bitmap != null) {
            canvas.save();

            // 调整显示的图片
            float scale = bitmapWidth * 1f / (float)bitmapHeight;

            // Example: a 400x800 bitmap (ratio 0.5) in a 1000x1000 view is narrower than the view,
            // so it gets full height, width 500, left 250 and right 750. An 800x400 bitmap (ratio
            // 2) gets full width, height 500, top 250 and bottom 750.
            if (scale < getWidth() * 1f / (float)getHeight()) {
                float width = scale * getHeight();
                rect.left = (getWidth() - width) / 2;
                rect.right = getWidth() - rect.left;
                rect.top = 0;
                rect.bottom = getHeight();
            } else {
                float height = getWidth() / scale;
                rect.left = 0;
                rect.right = getWidth();
                rect.top = (getHeight() - height) / 2;
                rect.bottom = getHeight() - rect.top;
            }
            // A null source rectangle draws the whole bitmap scaled into rect.
            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restore();
        }
    }

    public interface OrientationListener {
        void onOrientation(boolean isPortrait);
    }
}
