/*
 * Draws a pill-shaped versus bar: a light grey rounded background, then a rounded fill, tiled from
 * a bitmap, whose length is progress/max of the width. The fill grows from the left by default and
 * from the right when revert is set, each side with its own tiled image. setProgress and setRevert
 * trigger a redraw.
 */
package com.jalrorix.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class PkProgressView extends View {

    private int max = 100;
    private int progress;
    private Paint paint = new Paint();
    private int backgroundColor = 0xffe5e5e5;
    private RectF bounds = new RectF();
    private Shader progressShader;
    private Shader revertShader;
    private boolean revert;

    public PkProgressView(Context context) {
        super(context);
        init(context);
    }

    public PkProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PkProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Bitmap progressBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_pk_jdt1);
        Bitmap revertBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_pk_jdt2);
        // Repeat tiling in both directions fills a rectangle of any size with the image at its own
        // scale, without stretching.
        progressShader = new BitmapShader(progressBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        revertShader = new BitmapShader(revertBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Also resets progress to 0 but does not redraw; the new state shows on the next draw.
     */
    public void setMax(int max) {
        this.max = max;
        progress = 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setRevert(boolean revert) {
        this.revert = revert;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;
        // Half the height as corner radius gives fully round ends.
        float radius = (bounds.bottom) / 2;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        if (revert) {
            paint.setShader(revertShader);
            // Multiplying before dividing keeps integer precision; width 200, progress 30, max 100
            // gives 6000/100 = 60, so left = 140 and the rightmost 60 px are filled.
            bounds.left = width - width * progress / max;
        } else {
            paint.setShader(progressShader);
            // Same ratio from the left edge: progress 30 of 100 on width 200 ends the fill at x =
            // 60.
            bounds.right = width * progress / max;
        }
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The shader is cleared so the next background draw uses the plain colour, since a set
        // shader takes the place of the paint colour.
        paint.setShader(null);
    }

}
