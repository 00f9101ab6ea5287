/*
 * Draggable text bubble: setTranlate fills a white-on-dark TextView, and each touch move shifts
 * the bubble's margins and reports the new place to the listener. Nothing moves until the view
 * sits in a parent whose layout params carry margins.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A translation bubble over the page that the finger moves; the listener hears where it was left. */
public class MoveRelative extends RelativeLayout {
    /** Hears the bubble's new place. */
    public interface LayoutParamsListener {
        void onPositionChanged(int x, int y);
    }

    private final TextView text;
    private LayoutParamsListener listener;
    /**
     * Last raw touch point. Each move adds the shift since this point and then resets it, so the
     * same distance is never added twice.
     */
    private float downX, downY;

    public MoveRelative(Context context) {
        super(context);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.argb(200, 48, 50, 75));
        text.setPadding(20, 12, 20, 12);
        addView(text);
    }

    public void setTranlate(String translate) {
        text.setText(translate);
    }

    public void setPosition(int x, int y) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without margin layout params, which covers no params at all, the call does nothing.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).leftMargin = x;
            ((MarginLayoutParams) params).topMargin = y;
            setLayoutParams(params);
        }
    }

    public void setLayoutParamsListener(LayoutParamsListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            // For example, leftMargin 40 and a finger moving from raw x 300 to 310 give x = 50.
            int x = params.leftMargin + (int) (event.getRawX() - downX);
            int y = params.topMargin + (int) (event.getRawY() - downY);
            downX = event.getRawX();
            downY = event.getRawY();
            setPosition(x, y);
            if (listener != null) listener.onPositionChanged(x, y);
        }
        // Claiming every event keeps the later move events of the gesture coming here.
        return true;
    }
}
