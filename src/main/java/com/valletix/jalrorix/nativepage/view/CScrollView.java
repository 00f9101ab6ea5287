/*
 * A ScrollView that, each time it checks whether to intercept a touch, tells its parent whether
 * the parent may intercept too, based on a flag set in advance through
 * setRequestDisallowIntercept.
 */
package com.valletix.jalrorix.nativepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CScrollView extends ScrollView {


    public CScrollView(Context context) {
        super(context);
    }

    public CScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean requestDisallowIntercept;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This runs on every intercept check, so the parent gets the current flag on each gesture.
        // The default false leaves the parent free to intercept.
        getParent().requestDisallowInterceptTouchEvent(requestDisallowIntercept);
        return super.onInterceptTouchEvent(ev);
    }

    public void setRequestDisallowIntercept(boolean disallow) {
        requestDisallowIntercept = disallow;
    }
}
