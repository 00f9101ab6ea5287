/*
 * A TabLayout whose touch interception can be forced on. While the flag from
 * setInterceptTouchEvent is true, it claims every touch gesture, so its tabs and children stop
 * receiving them. While the flag is false, TabLayout's normal interception applies.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CTabLayout extends TabLayout {
    private boolean interceptTouchEvent;

    public CTabLayout(Context context) {
        this(context,null);
    }

    public CTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptTouchEvent)
            return true;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

}
