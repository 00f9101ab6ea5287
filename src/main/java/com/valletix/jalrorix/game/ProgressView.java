/*
 * Hand-drawn animated loading bar. Each onDraw paints a filled rounded background, then a
 * tiled-bitmap fill whose right edge follows progress out of 10000. It then strokes a border and
 * draws one of three sprite frames centered on the end of the fill. It ends by calling invalidate,
 * so the view redraws without pause and the sprite keeps cycling. animateTo moves progress through
 * an ObjectAnimator that calls setProgress by name, and UpdateCallback hears when an animation
 * ends.
 */
package com.valletix.jalrorix.game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.valletix.jalrorix.R;

public class ProgressView extends View {
    private Paint paint;
    private int bgColor;
    private RectF rect;
    private int strokeWidth;
    private int borderColor;
    private int padding;
    private int progress;
    private int radius;
    private Bitmap fillBitmap;
    private Shader fillShader;

    /**
     * Sprite frames shown in turn, at most one step per 100 ms. frameIndex starts at -1 so the
     * first draw moves to frame 0.
     */
    private Bitmap[] frameBitmaps = new Bitmap[3];
    private int frameIndex;
    private long lastFrameTime;
    /**
     * progress is measured against this fixed scale.
     */
    private int max = 10000;
    private Interpolator interpolator = new LinearInterpolator();
    private ObjectAnimator animator;
    private UpdateCallback updateCallback;

    public ProgressView(Context context) {
        super(context);
        frameIndex = -1;
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameIndex = -1;
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameIndex = -1;
        init(context);
    }

    /**
     * Truncates toward zero: 2 dp at density 2.75 is 5.5 and becomes 5 px.
     */
    static int dpToPx(Context context, float f) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((f * displayMetrics.density));
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(context, 16F));
        paint.setTextAlign(Paint.Align.CENTER);

        rect = new RectF();
        bgColor = 0xff0079bf;
        borderColor = 0xff0079bf;
        strokeWidth = dpToPx(context, 2F);
        padding = dpToPx(context, 1F);

        fillBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading2);
        frameBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading_anim1);
        frameBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading_anim2);
        frameBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading_anim3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        rect.left = 0;
        rect.top = 0;
        rect.right = width;
        rect.bottom = height;
        radius = height / 2;
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The inner fill is inset by border plus padding on each side. For example, height 40 with
        // stroke 4 and padding 2 gives radius 14 and a left edge at 6.
        radius = (height / 2) - strokeWidth - padding;
        rect.left = strokeWidth + padding;
        rect.top = strokeWidth + padding;
        // With width 400, progress 5000 gives 200 - 6 = 194. At progress 0 the value is -6, and
        // the clamp below raises it to 6 + 28 = 34, so the fill never shrinks below a full circle.
        rect.right = progress * width / max - strokeWidth - padding;
        if (rect.right < rect.left + radius * 2)
            rect.right = rect.left + radius * 2;
        // Saved because rect is reused below; the sprite is centered on this x.
        float p2 = rect.right;
        rect.bottom = height - strokeWidth - padding;
        paint.setStyle(Paint.Style.FILL);
        // The shader is built on the first draw and reused after that.
        if (fillShader == null) {
            fillShader = new BitmapShader(fillBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        paint.setShader(fillShader);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
        // The stroke is centered on the path, so insetting by half its width keeps the whole
        // border inside the view.
        rect.left = strokeWidth / 2;
        rect.top = strokeWidth / 2;
        rect.right = width - strokeWidth / 2;
        rect.bottom = height - strokeWidth / 2;
        radius = (height - strokeWidth) / 2;
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // lastFrameTime starts at 0, so the first draw always advances the frame.
        long l = System.currentTimeMillis();
        if (l - lastFrameTime > 100) {
            lastFrameTime = l;
            frameIndex++;
        }
        // Wraps 3 back to 0 and lifts the initial -1.
        if (frameIndex < 0 || frameIndex > 2)
            frameIndex = 0;
        rect.left = p2 - frameBitmaps[frameIndex].getWidth() / 2;
        // The sprite sits on the inner edge of the bottom border.
        rect.bottom = height - strokeWidth;
        rect.top = rect.bottom - frameBitmaps[frameIndex].getHeight();
        rect.right = rect.left + frameBitmaps[frameIndex].getWidth();
        canvas.drawBitmap(frameBitmaps[frameIndex], null, rect, paint);
        // Requests another frame at once, which keeps the sprite animating while the view is
        // drawn. setProgress relies on this, since it does not invalidate itself.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void animateTo(int n) {
        animateTo(n, 300);
    }

    /**
     * Ignores targets outside 0..max and the current value. A full bar restarts from 0, so
     * animateTo(5000) at 10000 runs from 0 to 5000 instead of shrinking.
     */
    public void animateTo(int n, int duration) {
        if (n > max || n < 0 || progress == n)
            return;
        // Cancelling a running animator also ends it, so its listener calls onComplete before the
        // new animation starts.
        if (animator != null) {
            animator.cancel();
        }
        if (progress == max) {
            progress = 0;
        }
        // The property name progress resolves to setProgress through reflection.
        animator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("progress", progress, n)).setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (updateCallback != null) {
                    updateCallback.onComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Keep
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * onComplete runs each time an animation started by animateTo ends.
     */
    public interface UpdateCallback {
        void onComplete();
    }
}
