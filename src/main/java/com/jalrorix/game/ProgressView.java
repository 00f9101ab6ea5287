/*
 * Draws a loading bar that keeps animating: a blue rounded backing, an inset fill tiled from a
 * bitmap up to progress/maxProgress, a border stroke, and a three-frame sprite that rides the
 * fill's right end. onDraw ends with invalidate, so the view redraws every frame, and setProgress
 * needs no redraw call of its own. animateTo runs an ObjectAnimator on the "progress" property,
 * which calls setProgress, and reports the end through ProgressUpdateCallback.
 */
package com.jalrorix.game;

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
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ProgressView extends View {

    private Paint paint;
    private Shader bitmapShader;
    private RectF bounds;
    private Bitmap loadingBitmap;
    private int radius;
    /**
     * Sprite frames, one of which is drawn each time, chosen by frameIndex.
     */
    private Bitmap[] animFrames = new Bitmap[3];
    private long lastFrameTime;
    private int progressColor;
    private int borderColor;
    private int progress;
    /**
     * Progress runs from 0 to this value; animateTo ignores targets outside that range.
     */
    private int maxProgress = 10000;
    private int borderWidth;
    private int padding;
    private ObjectAnimator animator;
    private Interpolator interpolator = new LinearInterpolator();
    private ProgressUpdateCallback updateCallback;

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Truncates toward zero: 2 dp at density 2.75 is 5.5, which gives 5 px.
     */
    static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(dpToPx(context, 16));
        paint.setTextAlign(Paint.Align.CENTER);
        bounds = new RectF();
        progressColor = 0xff0079bf;
        borderColor = 0xff0079bf;
        borderWidth = dpToPx(context, 2);
        padding = dpToPx(context, 1);
        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading2);
        animFrames[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading_anim1);
        animFrames[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading_anim2);
        animFrames[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_loading_anim3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = width;
        bounds.bottom = height;
        radius = height / 2;
        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        // The inner fill is inset by border plus padding on every side, so its corner radius
        // shrinks by the same amount.
        radius -= borderWidth + padding;
        bounds.left = borderWidth + padding;
        bounds.top = borderWidth + padding;
        // Example at density 1 (inset 3): width 400, progress 5000 gives 400*5000/10000 = 200, so
        // the fill ends at 197.
        bounds.right = width * progress / maxProgress - borderWidth - padding;
        // At low progress the fill is widened to one full circle, so the rounded shape never
        // collapses below its own height.
        if (bounds.right < bounds.left + radius * 2) {
            bounds.right = bounds.left + radius * 2;
        }
        // The fill's end is kept for placing the sprite after bounds is reused for the border.
        float progressWidth = bounds.right;
        bounds.bottom = height - borderWidth - padding;
        paint.setStyle(Paint.Style.FILL);
        // The tiled shader is made once, on the first draw, and reused after that.
        if (bitmapShader == null) {
            bitmapShader = new BitmapShader(loadingBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        paint.setShader(bitmapShader);
        canvas.drawRoundRect(bounds, radius, radius, paint);
        paint.setShader(null);
        // A stroke is centred on its path, so insetting by half the border width keeps the whole
        // border inside the view.
        bounds.left = borderWidth / 2;
        bounds.top = borderWidth / 2;
        bounds.right = width - borderWidth / 2;
        bounds.bottom = height - borderWidth / 2;
        radius = (height - borderWidth) / 2;
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        long current = System.currentTimeMillis();
        // The sprite moves to the next frame only after more than 100 ms, whatever the redraw
        // rate.
        if (current - lastFrameTime > 100) {
            lastFrameTime = current;
            frameIndex++;
        }
        // Starting from -1, the first draw (lastFrameTime 0) steps to frame 0; any step past 2
        // wraps back to 0.
        if (frameIndex < 0 || frameIndex > 2) {
            frameIndex = 0;
        }
        // The sprite is centred on the fill's end, with its bottom at the border's inner edge.
        bounds.left = progressWidth - animFrames[frameIndex].getWidth() / 2;
        bounds.bottom = height - borderWidth;
        bounds.top = bounds.bottom - animFrames[frameIndex].getHeight();
        bounds.right = bounds.left + animFrames[frameIndex].getWidth();
        canvas.drawBitmap(animFrames[frameIndex], null, bounds, paint);
        // Asking for the next frame here keeps the bar and sprite animating while the view is
        // shown.
        invalidate();
    }

    private int frameIndex = -1;

    public int getProgress() {
        return progress;
    }

    /**
     * Uses a default length of 300 ms.
     */
    public void animateTo(int progress) {
        animateTo(progress, 300);
    }

    public void animateTo(int progress, int duration) {
        if (progress > maxProgress || progress < 0) {
            return;
        }
        // A target equal to the current value starts no animation and fires no callback.
        if (this.progress != progress) {
            if (animator != null) {
                // Cancelling a running animator also delivers onAnimationEnd, so the earlier
                // animation's onFinished still fires.
                animator.cancel();
            }
            // From a full bar, the next animation restarts at 0 and runs forward instead of back
            // down.
            if (this.progress == maxProgress) {
                this.progress = 0;
            }
            // The "progress" name resolves to setProgress by reflection, which is why that setter
            // carries @Keep.
            animator = ObjectAnimator.ofPropertyValuesHolder(this,
                    PropertyValuesHolder.ofInt("progress", this.progress, progress)).setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.removeAllListeners();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Called when the animation ends, with no callback set this does nothing.
                    if (updateCallback != null) {
                        updateCallback.onFinished();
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
    }

    public void setUpdateCallback(ProgressUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Keep
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public interface ProgressUpdateCallback {
        void onFinished();
    }

}
