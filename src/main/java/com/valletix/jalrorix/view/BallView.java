/*
 * Draws a set of drawable balls, each with white centered text, each pulsing in scale on its own
 * cycle, and reports which ball the user taps. addBall stores the balls. onSizeChanged places them
 * from their fractional centers, attaching to a window starts every pulse, and detaching stops all
 * animators. A press shrinks the touched ball to 0.85; release grows it back to 1, reports its id
 * to OnBallClickListener and restarts its pulse. Every animator update invalidates the whole view,
 * so onDraw repaints each ball at its current scale.
 */
package com.valletix.jalrorix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.valletix.jalrorix.R;

import java.util.ArrayList;

public class BallView extends View implements ValueAnimator.AnimatorUpdateListener{
    ArrayList<Ball> balls = new ArrayList<>();
    Ball selectedBall;
    OnBallClickListener callback;
    /**
     * Read once from a dimension resource when the view is constructed and shared by the paint of
     * every ball added later.
     */
    float textSize = getResources().getDimension(R.dimen.screen_save_text_size);

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(OnBallClickListener callback) {
        this.callback = callback;
    }

    public BallView(Context context) {
        this(context, null);
    }

    /**
     * The center fractions are multiplied by the view size, so 0..1 spans the view. bonceTime is
     * the length of one direction of the pulse. Balls must be added before the view is sized and
     * attached: otherwise they sit at 0,0 and do not pulse until the next size change or attach.
     */
    public void addBall(int id,float centerXPercent, float centerYPercent, long startDelay, long bonceTime, Drawable drawable, String text) {
        Ball ball = new Ball();
        ball.id = id;
        ball.centerXPercent = centerXPercent;
        ball.centerYPercent = centerYPercent;
        ball.height = drawable.getIntrinsicHeight();
        ball.width = drawable.getIntrinsicWidth();
        ball.drawable = drawable;
        ball.text = text;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        ball.paint = paint;
        ball.startDelay = startDelay;
        ball.bonceTime = bonceTime;
        balls.add(ball);
    }

    /**
     * Scans in insertion order, so the earliest added ball wins where balls overlap. The test uses
     * unscaled bounds and ignores the current scale.
     */
    private Ball findBallAt(float x, float y) {
        for (Ball ball : balls) {
            if (ball.contain(x, y)) {
                return ball;
            }
        }
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Ball ball : balls) {
            // Converts the fractional center to a top-left corner, e.g. 0.5 of a 1080px width with
            // a 200px-wide drawable gives x = 540 - 100 = 440.
            ball.x = ball.centerXPercent * w - ball.width / 2;
            ball.y = ball.centerYPercent * h - ball.height / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed ball is remembered, so UP and CANCEL act on it even if the finger
                // has moved off. A click is reported on any UP, wherever the finger lifts.
                selectedBall = findBallAt(event.getX(), event.getY());
                if (selectedBall != null) {
                    // repeat is false: the ball holds at 0.85 while pressed, and its pulse is
                    // stopped when this animation starts.
                    selectedBall.startTouchAnimator(0.85f, false, this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedBall != null) {
                    selectedBall.startTouchAnimator(1f, true, this);
                    if (callback != null) {
                        callback.onBallClick(selectedBall.id);
                    }
                    selectedBall = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (selectedBall != null) {
                    // Cancel restores the ball and restarts its pulse like a release, but reports
                    // no click.
                    selectedBall.startTouchAnimator(1f, true, this);
                    selectedBall = null;
                }
                break;
        }
        // Always claims the event, so the view receives the rest of every gesture, including ones
        // that miss all balls.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Ball ball : balls) {
            canvas.save();
            // Scales around the ball's center so the pulse grows and shrinks in place instead of
            // drifting from the top-left corner.
            canvas.scale(ball.scale, ball.scale, ball.x + ball.width / 2, ball.y + ball.height / 2);
            ball.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Shared by the pulse and touch animators of every ball, so any running animation repaints
        // all balls.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (Ball ball : balls) {
            ball.startScaleAnimator(ball.startDelay, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (Ball ball : balls) {
            // The touch animator is cancelled first. Android calls onAnimationEnd on cancel, so a
            // release animation would restart the pulse, and the stopAnimation call right after
            // cancels that again.
            if (ball.touchAnim != null) {
                ball.touchAnim.cancel();
            }
            ball.stopAnimation();
        }
    }

    public interface OnBallClickListener {
        void onBallClick(int id);
    }

    /**
     * ObjectAnimator finds setScale by reflection from the name "scale", so the class and setter
     * must survive code shrinking.
     */
    @Keep
    public static class Ball {
        float x = 0f;
        float y = 0f;
        float width;
        float height;
        float centerXPercent;
        float centerYPercent;
        float scale = 1f;
        int id;
        long startDelay;
        long bonceTime;
        Drawable drawable;
        String text;
        Paint paint;
        ObjectAnimator bounceAnim;
        ObjectAnimator touchAnim;

        public void setScale(float scale){
            this.scale = scale;
        }

        private void stopAnimation() {
            if (bounceAnim != null) {
                bounceAnim.cancel();
                bounceAnim = null;
            }
        }

        void startScaleAnimator(long startDelay, ValueAnimator.AnimatorUpdateListener listener) {
            stopAnimation();
            // Goes from 1 to 1.15 and back, repeating without end until stopAnimation. One full
            // grow-and-shrink cycle takes twice bonceTime.
            bounceAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scale", 1f, 1.15f));
            bounceAnim.setDuration(bonceTime);
            bounceAnim.setRepeatCount(ObjectAnimator.INFINITE);
            bounceAnim.setRepeatMode(ObjectAnimator.REVERSE);
            bounceAnim.addUpdateListener(listener);
            bounceAnim.setStartDelay(startDelay);
            bounceAnim.start();
        }

        void startTouchAnimator(float targetScale,final boolean repeat, final  ValueAnimator.AnimatorUpdateListener listener){
            if (touchAnim != null) {
                touchAnim.cancel();
            }
            // Starts from the current scale, so pressing mid-pulse, e.g. at 1.1, shrinks smoothly
            // from 1.1 with no jump.
            touchAnim = ObjectAnimator.ofPropertyValuesHolder(this,PropertyValuesHolder.ofFloat("scale", scale,targetScale));
            touchAnim.setDuration(300);
            // The overshoot lets a press dip slightly below 0.85 and a release pass 1 before
            // settling.
            touchAnim.setInterpolator(new OvershootInterpolator());
            touchAnim.addUpdateListener(listener);

            touchAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The pulse is stopped once the touch animation begins, so the two animators
                    // never write scale at the same time.
                    stopAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(repeat){
                        // Only a release or cancel resumes the pulse, with no delay, after the
                        // scale settles at 1.
                        startScaleAnimator(0L, listener);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            touchAnim.start();
        }

        void draw(Canvas canvas) {
            drawable.setBounds((int) x, (int) y, (int) (x + width), (int) (y + height));
            drawable.draw(canvas);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float contentHeight = fontMetrics.descent - fontMetrics.ascent;
            // Places the baseline half the text's ascent-to-descent height below the ball's
            // center, so the text sits roughly centered vertically.
            canvas.drawText(text, x + width / 2, y + height / 2 + contentHeight / 2, paint);
        }

        boolean contain(float px, float py) {
            // Strict comparisons: a touch exactly on a ball's edge misses it.
            return px > x && px < x + width && py > y && py < y + height;
        }
    }
}
