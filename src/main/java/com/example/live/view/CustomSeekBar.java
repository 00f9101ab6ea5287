/*
 * A seek bar that ignores every touch until setSeekEnabled(true) is called; seekEnabled starts
 * false, so by default the bar moves only from code.
 */
package com.example.live.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomSeekBar extends AppCompatSeekBar {

    private boolean seekEnabled;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return seekEnabled && super.onTouchEvent(event);
    }

    public void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }
}
