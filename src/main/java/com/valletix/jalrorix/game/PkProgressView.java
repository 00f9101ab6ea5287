/*
 * Draws a two-layer horizontal bar. A grey rounded track spans the whole view, and on top of it
 * sits a rounded fill textured with a tiled bitmap, whose length is progress out of max. The fill
 * grows from the left edge unless setRevert(true) is set, in which case it grows from the right
 * and uses the second bitmap. max defaults to 100, and setProgress and setRevert redraw at once.
 */
package com.valletix.jalrorix.game;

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

import com.valletix.jalrorix.R;

/**
 * PK界面进度条
 */
public class PkProgressView extends View {
    private int bgColor;
    private Paint paint;
    private RectF rect;
    private int max;
    private int progress;
    private Shader shader;
    private Shader revertShader;
    private boolean revert;

    public PkProgressView(Context context) {
        super(context);
        bgColor = 0xffe5e5e5;
        paint = new Paint();
        rect = new RectF();
        max = 100;
        init(context);
    }

    public PkProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        bgColor = 0xffe5e5e5;
        paint = new Paint();
        rect = new RectF();
        max = 100;
        init(context);
    }

    public PkProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bgColor = 0xffe5e5e5;
        paint = new Paint();
        rect = new RectF();
        max = 100;
        init(context);
    }

    /**
     * The two tiled shaders are built once here; onDraw only picks one of them.
     */
    private void init (Context context) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_pk_jdt1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_pk_jdt2);
        shader = new BitmapShader(bitmap1, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        revertShader = new BitmapShader(bitmap2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Resets progress to 0 but does not redraw; the next setProgress call does.
     */
    public void setMax(int max) {
        this.max = max;
        progress = 0;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        // A radius of half the height gives both ends a full semicircle.
        float rx = height / 2F;
        float ry = rx;
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, rx, ry, paint);
        if (revert) {
            paint.setShader(revertShader);
            // Integer math: with width 300, max 100 and progress 30 the fill covers 90 px, here
            // from x 210 to 300.
            rect.left = width - progress * width / max;
        } else {
            paint.setShader(shader);
            rect.right = progress * width / max;
        }
        rx = ry = height / 2F;
        canvas.drawRoundRect(rect, rx, ry, paint);
        // The shader is cleared so the next frame's track is drawn in the plain background color.
        paint.setShader(null);
    }

    public void setRevert(boolean revert) {
        this.revert = revert;
        invalidate();
    }

}
