package com.jalrorix.wangxiao.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalrorix.util.Logger2;

/**
 * Image view that grows and shrinks once on press. If that animation finishes while the finger is
 * still down, it reports a long press, and the later lift reports a release.
 */
public class AudioScoreView extends AppCompatImageView {
    private ObjectAnimator scaleAnimator;
    private boolean animEnded;
    private boolean cancelled;

    private LongPressCallback longPressCallback;

    public void setLongPressCallback(LongPressCallback longPressCallback) {
        this.longPressCallback = longPressCallback;
    }

    public AudioScoreView(Context context) {
        super(context);
    }

    public AudioScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioScoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each press builds a new 100 ms animator that scales to 1.4x and back. Finishing it without a
     * cancel is what counts as a long press.
     */
    private void playPressAnimation() {
        // Cleared so that a cancel from the previous press cannot suppress this press's callback.
        cancelled = false;
        setScaleX(1f);
        setScaleY(1f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.4f, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.4f, 1.0f);
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.setDuration(100);
        scaleAnimator.removeAllListeners();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger2.e("onAnimationCancel");
                cancelled = true;
                setScaleX(1f);
                setScaleY(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger2.e("onAnimationEnd");
                // cancel() also ends the animation, so this runs after onAnimationCancel as well.
                // The flag keeps onLongPress to at most one call until the lift clears it.
                if (animEnded) {
                    return;
                }
                animEnded = true;
                if (!cancelled && longPressCallback != null) {
                    longPressCallback.onLongPress();
                }
            }
        });
        scaleAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isEnabled()) {
                    playPressAnimation();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isEnabled()) {
                    // On a short tap this cancels the running animator, which sets cancelled, so
                    // neither callback fires for that tap.
                    if (scaleAnimator != null) {
                        scaleAnimator.cancel();
                        scaleAnimator = null;
                    }
                    // animEnded is set either by a completed animation or by the cancel just
                    // above. It is cleared here so the next press can report again.
                    if (animEnded) {
                        animEnded = false;
                        if (!cancelled && longPressCallback != null) {
                            longPressCallback.onRelease();
                        }
                    }
                }
                break;
        }
        // The base view still gets the event, so ordinary click handling keeps working.
        return super.onTouchEvent(event);
    }

    public interface LongPressCallback {
        void onLongPress();

        void onRelease();
    }
}
