package com.jalrorix.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Keeps a reading or playing screen in full view: it holds the given system UI flags (3: the
 * status and navigation bars dimmed and the navigation hidden) and, when the user brings the bars
 * back, hides them again after the given number of seconds. {@link #refresh()} applies them now.
 */
public class ScreenLock {

    private final Activity activity;
    private final int flags;
    private final long delayMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public ScreenLock(Activity activity, int flags, int delaySeconds) {
        this.activity = activity;
        this.flags = flags;
        this.delayMillis = delaySeconds * 1000L;
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & ScreenLock.this.flags) != ScreenLock.this.flags) {
                            handler.removeCallbacks(hide);
                            handler.postDelayed(hide, delayMillis);
                        }
                    }
                });
    }

    public void refresh() {
        handler.removeCallbacks(hide);
        if (activity.isFinishing()) return;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | flags);
    }
}
