/*
 * Draws a pill-shaped progress bar: a track image is clipped to the filled width, four leaf images
 * drift leftward along wavy paths over the unfilled part, and an end image sits at the right.
 * setProgress clamps the value and animates it. When that animation stops, the leaves start
 * looping, each on its own endless ValueAnimator that writes a position and heading into its Leaf.
 * onDraw reads progress and leaf state and calls invalidate at the end, so it redraws every frame.
 * Detaching from and reattaching to the window pause and resume the leaves through the
 * leavesFlying flag.
 */
package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 自定义一个飞叶子动画效果的进度条
 */
public class LeafProgressView extends View {

    private int color = Color.WHITE;
    /**
     * Default only; init replaces it with 4 dp in pixels, used for the border width and insets.
     */
    private float strokeWidth = 10.0f;
    private RectF bounds=new RectF();
    private Rect leafBounds =new Rect();
    private Paint paint=new Paint();
    private int progress;
    /**
     * Progress runs from 0 to this value; setProgress clamps into that range and scales the
     * animation duration against it.
     */
    private int maxProgress =10000;
    private ValueAnimator progressAnimator;
    private Interpolator interpolator=new DecelerateInterpolator(1.5f);
    private Drawable trackDrawable;
    private Drawable endDrawable;
    private Drawable leafDrawable;
    private int leafWidth;
    private int leafHeight;

    /**
     * Filled with four leaves in init; onSizeChanged, onDraw and the start and reset paths all
     * assume it is filled.
     */
    private Leaf[] leaves;

    /**
     * Set when the view is detached while any leaf animator was running, so onAttachedToWindow can
     * restart them.
     */
    private boolean leavesFlying;

    private ValueAnimator.AnimatorUpdateListener progressUpdateListener =new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Only updates the field; the invalidate at the end of onDraw picks it up on the next
            // frame.
            progress = (int) animation.getAnimatedValue();
        }
    };

    private AnimatorListenerAdapter animationEndListener =new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // ValueAnimator also delivers onAnimationEnd after cancel and end, so the leaves start
            // whenever a progress animation stops, not only when it completes.
            startIdleLeaves();
        }
    };

    private static class Leaf {
        /**
         * -1 marks a leaf with no position yet (before its first update or after reset); onDraw
         * skips it.
         */
        float x=-1;
        float y=-1;
        ValueAnimator animator;
        Path path;
        PathMeasure pathMeasure;
        float angle;
        ValueAnimator.AnimatorUpdateListener updateListener=new ValueAnimator.AnimatorUpdateListener() {

            float[] pos=new float[2];
            float[] tan=new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (pathMeasure != null) {
                    // Distance along the path is proportional to the fraction, so with the linear
                    // interpolator the leaf moves at constant speed; pos and tan are reused on
                    // every frame.
                    pathMeasure.getPosTan(pathMeasure.getLength() * fraction, pos, tan);
                    x = pos[0];
                    y = pos[1];
                    // Tangent direction in degrees; a leftward tangent gives about 180, and onDraw
                    // rotates the image by this value minus 90.
                    angle = (float) (Math.atan2(tan[1], tan[0]) * 180 / Math.PI);
                }
            }
        };

        /**
         * 准备飞行动画，延迟startDelay毫秒启动
         */
        void prepare(long startDelay) {
            if (animator != null) {
                animator.cancel();
            }
            animator=ValueAnimator.ofFloat(0,1);
            animator.addUpdateListener(updateListener);
            // Each crossing takes 4000 ms. With init's delays of 0, 1000, 2000 and 3000 ms, the
            // four leaves stay a quarter cycle apart, because the delay applies only before the
            // first run.
            animator.setDuration(4000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setStartDelay(startDelay);
        }

        void start() {
            if (animator != null) {
                // Cancelling first makes start restart from the beginning, delay included, even if
                // the leaf is running; startIdleLeaves avoids calling this on a running leaf.
                animator.cancel();
                animator.start();
            }
        }

        /**
         * 生成飞行轨迹
         */
        void buildPath(int width, int height) {
            path=new Path();
            // Starts at mid height, at a random x within one view height of the right edge.
            path.moveTo((float) (width-Math.random()*height),height/2);
            // Wave amplitude is between 0.3 and 0.8 of the view height.
            float dy= (float) (height * (Math.random()*0.5 + 0.3f));
            // Five relative segments each move width/4 left, with the control point alternately
            // above and below, so the leaf weaves across 5/4 of the width. Example: width 400 and
            // height 40 give a start x between 360 and 400 and an end x between -140 and -100,
            // past the left edge.
            path.rQuadTo(-width/8,-dy,-width/4,0);
            path.rQuadTo(-width/8,dy,-width/4,0);
            path.rQuadTo(-width/8,-dy,-width/4,0);
            path.rQuadTo(-width/8,dy,-width/4,0);
            path.rQuadTo(-width/8,-dy,-width/4,0);
            pathMeasure=new PathMeasure(path,false);
        }

        void reset() {
            if (animator != null) {
                animator.cancel();
            }
            x=-1;
            y=-1;
        }

    }


    public LeafProgressView(Context context) {
        super(context);
        init(context);
    }

    public LeafProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LeafProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = 4.0f * context.getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        trackDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tltk3);
        endDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_tltk4);
        leafDrawable = ContextCompat.getDrawable(context, R.drawable.bdc_leaf);
        // Leaves are drawn at two thirds of the image's intrinsic size, using integer division.
        leafWidth = leafDrawable.getIntrinsicWidth() * 2 / 3;
        leafHeight = leafDrawable.getIntrinsicHeight() * 2 / 3;
        leaves=new Leaf[4];
        for (int i=0; i < 4; i++) {
            if (leaves[i] == null) {
                leaves[i] = new Leaf();
            }
            // Staggers each leaf's first run by i seconds; nothing plays until start is called.
            leaves[i].prepare(i*1000);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i=0; i < 4; i++) {
            // A new PathMeasure replaces the old one, and the update listener reads the field on
            // each frame, so running leaves move onto the new path at once.
            leaves[i].buildPath(w,h);
        }
    }

    /**
     * 重置视图
     */
    public void reset() {
        // Cancelling delivers onAnimationEnd, which starts the leaves, so the leaves must be reset
        // after this line to end up stopped.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        leavesFlying = false;
        progress=0;
        for (Leaf leaf : leaves) {
            if (leaf != null) {
                leaf.reset();
            }
        }
    }

    private void startIdleLeaves() {
        for (Leaf leaf : leaves) {
            // Skips leaves that are running or waiting out their delay, since start would restart
            // them from the beginning of the path.
            if (leaf != null && !leaf.animator.isStarted()) {
                leaf.start();
            }
        }
    }

    public void setProgress(int progress) {
        if (progress > maxProgress) {
            progress=maxProgress;
        } else if (progress < 0) {
            progress=0;
        }

        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Equal values skip the animation, so no end callback would start the leaves; the else
        // branch starts them directly.
        if (this.progress != progress) {
            progressAnimator =ValueAnimator.ofInt(this.progress, progress);
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.removeAllListeners();
            progressAnimator.addListener(animationEndListener);
            progressAnimator.addUpdateListener(progressUpdateListener);
            progressAnimator.setInterpolator(interpolator);
            // A full 0 to 10000 change takes 2000 ms. Going from 0 to 2500 takes 2500*2000/10000 =
            // 500 ms.
            progressAnimator.setDuration(Math.abs(progress - this.progress)*2000/maxProgress);
            progressAnimator.start();
        } else {
            startIdleLeaves();
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing the flag before resuming means a second attach does not restart the leaves
        // again.
        if (leavesFlying) {
            leavesFlying = false;
            startIdleLeaves();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (progressAnimator != null) {
            // end jumps to the final value and fires onAnimationEnd, which starts the leaves. The
            // loop below then cancels them and records that in leavesFlying.
            progressAnimator.end();
        }
        for (Leaf leaf : leaves) {
            if (leaf != null && leaf.animator != null && leaf.animator.isStarted()) {
                leavesFlying = true;
                leaf.animator.cancel();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        bounds.left=0;
        bounds.top=0;
        bounds.right = width;
        bounds.bottom=height;
        // Half the height, so both ends are semicircles.
        float cornerRadius = bounds.bottom/2;

        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds,cornerRadius,cornerRadius, paint);

        // Right edge of the filled part, moving from strokeWidth toward width minus two strokes
        // minus the corner radius. Example: width 400, height 40, strokeWidth 8 and progress 5000
        // give 8 + (400-16-20)*0.5 = 190.
        float leftLimit = strokeWidth + (bounds.right - 2 * strokeWidth - cornerRadius) * progress / maxProgress;
        // Never below three stroke widths, so some fill shows even at zero progress.
        leftLimit = Math.max(leftLimit,strokeWidth * 3);

        for (Leaf leaf : leaves) {
            if (leaf.x < 0 || leaf.y < 0) {
                continue;
            }
            leafBounds.left = (int) (leaf.x - leafWidth/2);
            leafBounds.top = (int) (leaf.y - leafHeight/2);
            leafBounds.right = (int) (leaf.x + leafWidth/2);
            leafBounds.bottom = (int) (leaf.y + leafHeight/2);
            // Leaves whose centre lies over the filled part are hidden, so they seem to vanish
            // into the fill.
            if (leafBounds.centerX() < leftLimit) {
                continue;
            }
            // Leaves are also hidden while their left edge is past width minus half the height,
            // where the end image is drawn.
            if (leafBounds.left > width - height/2) {
                continue;
            }
            leafDrawable.setBounds(leafBounds);
            canvas.save();
            // Rotates about the leaf's centre by its heading minus 90 degrees.
            canvas.rotate(leaf.angle - 90f, leaf.x, leaf.y);
            leafDrawable.draw(canvas);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Moving each edge in by half the stroke keeps the whole border inside the view.
        bounds.left=strokeWidth/2;
        bounds.top=strokeWidth/2;
        bounds.right=bounds.right-strokeWidth/2;
        bounds.bottom=bounds.bottom-strokeWidth/2;
        canvas.drawRoundRect(bounds,cornerRadius,cornerRadius, paint);

        canvas.save();
        // The track is laid out across the whole inner area but clipped to the filled width, so
        // progress reveals it instead of stretching it.
        canvas.clipRect(strokeWidth, strokeWidth, leftLimit, height - strokeWidth);

        int inset = (int) strokeWidth;
        trackDrawable.setBounds(
                inset,
                inset,
                width - inset,
                height - inset);
        trackDrawable.draw(canvas);
        canvas.restore();

        // A square as tall as the view at the right end, drawn last so it covers the border and
        // any leaves there.
        endDrawable.setBounds(width - height, 0, width, height);
        endDrawable.draw(canvas);

        // Requests the next frame at once, which is how progress and leaf movement reach the
        // screen; nothing else in the view invalidates.
        invalidate();
    }
}
