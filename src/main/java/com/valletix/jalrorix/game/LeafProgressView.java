/*
 * A rounded progress bar whose fill animates toward a target on a 0 to 10000 scale, with five leaf
 * bitmaps drifting right to left along wavy paths in the unfilled part. setProgress animates the
 * progress field, and when that animation ends each leaf that is not running is started.
 * onSizeChanged builds the leaf paths and staggered delays. onDraw reads the leaves' positions and
 * calls invalidate each frame so drawing continues. Detaching stops running leaves and
 * re-attaching restarts them.
 */
package com.valletix.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.valletix.jalrorix.R;

public class LeafProgressView extends View {

    private int backgroundColor = 0xffe7e6e3;
    /**
     * Replaced in init by 4 dp, e.g. 8 px at density 2.0.
     */
    private float strokeWidth = 10;
    private int progressColor = 0xff46d664;
    private RectF rect = new RectF();
    private Leaf[] leaves;
    private Paint paint = new Paint();
    /**
     * Full scale for progress; setProgress clamps targets into 0 to this value.
     */
    private int maxProgress = 10000;
    private int progress;
    private ValueAnimator progressAnimator;
    private Interpolator interpolator = new DecelerateInterpolator(1.5f);
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            progress = (int) animation.getAnimatedValue();
        }
    };

    /**
     * Leaves start moving only after a progress animation ends. Leaves already started are skipped
     * so their motion is not restarted.
     */
    private AnimatorListenerAdapter animatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            for (Leaf leaf : leaves) {
                if (leaf != null && !leaf.animator.isStarted()) {
                    leaf.start();
                }
            }
        }

    };

    private Bitmap fillBitmap, endBitmap, leafBitmap;
    /**
     * Set when detaching stopped at least one running leaf, so attaching knows to restart them.
     */
    private boolean leavesStopped;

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
        strokeWidth = context.getResources().getDisplayMetrics().density * 4f;
        paint.setAntiAlias(true);
        fillBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_tltk3);
        endBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_tltk4);
        leafBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_leaf);
        // Five slots, filled in layoutLeaves once the view size is known.
        leaves = new Leaf[5];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutLeaves(w, h);
    }

    private void layoutLeaves(int w, int h) {
        for (int i = 0; i < leaves.length; i++) {
            if (leaves[i] == null) {
                leaves[i] = new Leaf();
                leaves[i].bitmap = leafBitmap;
            }
            leaves[i].buildPath(w, h);
            // Delays spread the leaves over one 4000 ms cycle. With 5 leaves, 4000 / 5 * i gives
            // 0, 800, 1600, 2400 and 3200 ms. scheduleStart only prepares the animator, which runs
            // on the next start call.
            leaves[i].scheduleStart(1000 * 4 / leaves.length * i);
        }
    }

    public void reset() {
        if (progressAnimator != null) {
            // Cancelling a started animator also runs its end listener, which can start leaves.
            // The leaf loop below runs afterwards, so those leaves are stopped and hidden again.
            progressAnimator.cancel();
        }
        leavesStopped = false;
        progress = 0;
        for (Leaf leaf : leaves) {
            if (leaf != null) {
                leaf.resetLeaf();
            }
        }
    }

    public void setProgress(int target) {
        if (target > maxProgress) {
            target = maxProgress;
        } else if (target < 0) {
            target = 0;
        }
        if (progress == target) {
            return;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Starting from the current progress lets a new target given mid-animation continue from
        // the value on screen.
        progressAnimator = ValueAnimator.ofInt(progress, target);
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();
        progressAnimator.addListener(animatorEndListener);
        progressAnimator.addUpdateListener(updateListener);
        progressAnimator.setInterpolator(interpolator);
        // Duration scales with distance, 2000 ms for the full range. Moving from 0 to 5000 takes
        // 1000 ms. The product stays within int range because the distance is at most 10000.
        progressAnimator.setDuration(1000 * 2 * Math.abs(target - progress) / maxProgress);
        progressAnimator.start();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (leavesStopped) {
            leavesStopped = false;
            for (Leaf leaf : leaves) {
                if (leaf != null) {
                    leaf.start();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressAnimator != null && progressAnimator.isStarted()) {
            // end jumps progress straight to its target rather than leaving it partway.
            progressAnimator.end();
        }
        for (Leaf leaf : leaves) {
            if (leaf != null && leaf.animator != null && leaf.animator.isStarted()) {
                leaf.resetLeaf();
                leavesStopped = true;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        rect.left = 0;
        rect.top = 0;
        rect.right = w;
        rect.bottom = h;
        // A corner radius of half the height makes both ends fully round.
        float r = h / 2f;

        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rect, r, r, paint);


        for (Leaf leaf : leaves) {
            // Negative coordinates mark a leaf that was reset, has no position yet, or has moved
            // past the left edge.
            if (leaf.x < 0 || leaf.y < 0) {
                continue;
            }
            rect.left = leaf.x - leaf.bitmap.getWidth() / 2;
            rect.top = leaf.y - leaf.bitmap.getHeight() / 2;
            rect.right = leaf.x + leaf.bitmap.getWidth() / 2;
            rect.bottom = leaf.y + leaf.bitmap.getHeight() / 2;
            // Skips leaves whose right edge is behind the fill's leading edge, or that start
            // within half a height of the right end. Example: w 400, stroke 8, progress 5000 gives
            // a fill edge of 384 * 0.5 = 192.
            if (rect.right < (w - strokeWidth * 2) * progress / maxProgress || rect.left > w - h / 2) {
                continue;
            }
            canvas.save();
            canvas.rotate(leaf.rotation, leaf.x, leaf.y);
            canvas.drawBitmap(leaf.bitmap, null, rect, null);
            canvas.restore();
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // Inset by half the stroke width so the outline stays inside the view. It is drawn after
        // the leaves, still in the background colour, so it covers them at the border.
        rect.left = strokeWidth / 2;
        rect.top = strokeWidth / 2;
        rect.right = w - strokeWidth / 2;
        rect.bottom = h - strokeWidth / 2;
        canvas.drawRoundRect(rect, r, r, paint);


        rect.left = strokeWidth;
        rect.top = strokeWidth;
        rect.right = w - strokeWidth;
        rect.bottom = h - strokeWidth;
        paint.setColor(progressColor);
        canvas.save();
        // The fill bitmap is stretched over the whole inner area and clipped at the same fill edge
        // that hides leaves.
        canvas.clipRect(strokeWidth, strokeWidth, (w - strokeWidth * 2) * progress / maxProgress, h - strokeWidth);
        canvas.drawBitmap(fillBitmap, null, rect, paint);
        canvas.restore();
        // The end cap is an h by h square at the right end.
        rect.left = w - h;
        rect.top = 0;
        rect.right = w;
        rect.bottom = h;
        canvas.drawBitmap(endBitmap, null, rect, paint);
        // Requesting another draw from onDraw keeps the view redrawing, so leaf movement appears
        // without other triggers.
        invalidate();
    }

    private static class Leaf {

        float rotation;
        Bitmap bitmap;
        /**
         * -1 hides the leaf until its animator reports a position.
         */
        float x = -1, y = -1;
        ValueAnimator animator;
        Path path;

        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            float[] position = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each 4000 ms cycle turns the leaf once and moves it along the whole path. A new
                // PathMeasure is built on every update.
                float value = animation.getAnimatedFraction();
                rotation = value * 360;
                PathMeasure measure = new PathMeasure(path, false);
                measure.getPosTan(value * measure.getLength(), position, null);
                x = position[0];
                y = position[1];
            }
        };

        void scheduleStart(long delay) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(updateListener);
            animator.setDuration(4000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setStartDelay(delay);
        }

        void start() {
            // Cancelling before start makes a running leaf begin again from the path start, after
            // its start delay.
            if (animator != null) {
                animator.cancel();
                animator.start();
            }
        }

        void buildPath(int w, int h) {
            path = new Path();
            // The start point is on the vertical centre, up to one height left of the right edge.
            path.moveTo((float) (w - Math.random() * h), h / 2);
            // Wave height is between 0.3 and 0.8 of the view height.
            float offset = (float) (h * (0.3f + Math.random() * 0.5));
            // Five half-waves, each w / 4 to the left and alternating up and down, cover 5w / 4 in
            // total. The leaf's x therefore goes negative and it stops being drawn before the
            // cycle restarts.
            path.rQuadTo(-w / 8, -offset, -w / 4, 0);
            path.rQuadTo(-w / 8, offset, -w / 4, 0);
            path.rQuadTo(-w / 8, -offset, -w / 4, 0);
            path.rQuadTo(-w / 8, offset, -w / 4, 0);
            path.rQuadTo(-w / 8, -offset, -w / 4, 0);
        }

        void resetLeaf() {
            if (animator != null) {
                animator.cancel();
            }
            x = -1;
            y = -1;
        }

    }

}
