/*
 * Static helpers that run property animations on views and report the end through a caller's
 * Animator listener. They cover a two-stage card flip that can flip back once, a scale-in from
 * zero, and a swap-and-return shake between two views.
 */
package com.jalrorix.wangxiao.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

public class ViewAnimations {
    public static void flipCard(final View fromView, final View toView, final long duration,
                                final long backDelay, final boolean backToOrg, final Animator.AnimatorListener listener) {
        fromView.setVisibility(View.VISIBLE);
        toView.setVisibility(View.INVISIBLE);
        // The flip has two halves: fromView turns edge-on (0 to 90 degrees), then the views swap
        // visibility and toView turns in from -90 to 0 with a slight overshoot.
        final Animator flipFrom = ObjectAnimator.ofFloat(fromView, "rotationY", 0f, 90f);
        final Animator flipTo = ObjectAnimator.ofFloat(toView, "rotationY", -90f, 0f);
        flipFrom.setInterpolator(new AccelerateInterpolator());
        flipTo.setInterpolator(new OvershootInterpolator(1.5f));
        // The delay applies only to the first half, which holds the starting face before the flip
        // begins.
        flipFrom.setStartDelay(backDelay);
        flipFrom.setDuration(duration);
        flipTo.setDuration(duration);
        flipTo.removeAllListeners();
        // With backToOrg, the ending second half starts one reverse flip after a 1000 ms hold. The
        // reverse passes false and the caller's listener, so it runs once and the listener fires
        // only after the card is back.
        if (backToOrg) {
            flipTo.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flipCard(toView, fromView, duration, 1000, false, listener);
                }
            });
        } else {
            flipTo.addListener(listener);
        }
        flipFrom.removeAllListeners();
        flipFrom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.INVISIBLE);
                toView.setVisibility(View.VISIBLE);
                flipTo.start();
            }
        });
        flipFrom.start();
    }

    public static void scaleIn(final View view, final long duration,
                               final Animator.AnimatorListener listener) {
        // An ObjectAnimator given only end values starts from the view's current scale, so the
        // scale is set to 0 first to always grow from nothing.
        view.setScaleX(0);
        view.setScaleY(0);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    public static void shakeTranslate(final View leftView, final View rightView, final Animator.AnimatorListener listener) {
        // Positions come from getLeft, so both views must already be laid out. Example: lefts of
        // 100 and 400 move the left view 0 to 300 to 0 and the right view 0 to -300 to 0, briefly
        // swapping places.
        int leftLeft = leftView.getLeft();
        int rightLeft = rightView.getLeft();
        ObjectAnimator aniLeft = ObjectAnimator.ofPropertyValuesHolder(leftView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, rightLeft - leftLeft, 0));
        ObjectAnimator aniRight = ObjectAnimator.ofPropertyValuesHolder(rightView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, leftLeft - rightLeft, 0));
        // A repeat count of 5 plays each swing six times. The set's 300 ms duration applies to
        // each child, so the whole shake lasts about 1800 ms before the listener's end callback.
        aniLeft.setRepeatCount(5);
        aniRight.setRepeatCount(5);
        final AnimatorSet as = new AnimatorSet();
        as.setDuration(300);
        as.setInterpolator(new LinearInterpolator());
        as.playTogether(aniLeft, aniRight);
        as.removeAllListeners();
        as.addListener(listener);
        as.start();
    }
}
