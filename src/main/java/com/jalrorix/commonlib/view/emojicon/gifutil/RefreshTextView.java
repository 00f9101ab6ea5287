/*
 * Keeps this text view redrawing continuously: each constructor starts a loop that posts an
 * invalidate, then schedules itself again on the view's handler after 100 ms.
 */
package com.jalrorix.commonlib.view.emojicon.gifutil;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RefreshTextView extends AppCompatTextView{

    public RefreshTextView(Context context) {
        super(context);
        startRefreshLoop();
    }
    /**
     * Each run re-posts itself, so the loop has no stop condition and repeats for as long as
     * posted runnables keep executing.
     */
    private void startRefreshLoop() {
        postInvalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshLoop();
            }
        },100);//100毫秒调用一次
    }
    public RefreshTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        startRefreshLoop();
    }

    public RefreshTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startRefreshLoop();
    }

}
