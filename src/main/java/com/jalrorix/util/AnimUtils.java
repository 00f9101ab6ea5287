/*
 * Fades views in and out with ViewPropertyAnimator, 200 ms unless given. Each call first cancels
 * the view's running fade, so a show during a hide, or the reverse, turns back from the current
 * alpha.
 */
package com.jalrorix.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Fades views in and out. */
public class AnimUtils {

    public static void show(View view) {
        show(view, 200);
    }

    public static void show(final View view, long duration) {
        view.animate().cancel();
        // Only a hidden view restarts from alpha 0; a visible one fades on from its current alpha.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        // The animator keeps its listener across animations, so this clears the one hide set,
        // which would otherwise set the view GONE when this fade ends.
        view.animate().alpha(1f).setDuration(duration).setListener(null).start();
    }

    public static void hide(View view) {
        hide(view, 200);
    }

    public static void hide(final View view, long duration) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Resets alpha so a later plain setVisibility(VISIBLE) shows the view fully
                // opaque.
                view.setAlpha(1f);
            }
        }).start();
    }
}
