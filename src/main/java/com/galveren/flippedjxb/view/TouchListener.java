/*
 * Moves the original-text panel's rootView by the finger's shift since the last event. The margins
 * are clamped so the panel stays within screenWidth by screenHeight.
 */
package com.galveren.flippedjxb.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/** Drags the original-text panel with the finger, inside the page. */
class TouchListener implements View.OnTouchListener {
    final YuanWenRelaitive view;
    float lastX, lastY;

    TouchListener(YuanWenRelaitive view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getRawX();
            lastY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.rootView.getLayoutParams();
            // Clamp example: screenWidth 1080, panelWidth 800, leftMargin 250 and a 60-pixel move
            // right give max(0, min(280, 310)) = 280. If the panel is wider than the screen, the
            // upper bound is negative and the margin stays 0.
            int left = Math.max(0, Math.min(view.screenWidth - view.panelWidth, params.leftMargin + (int) (event.getRawX() - lastX)));
            int top = Math.max(0, Math.min(view.screenHeight - view.rootView.getHeight(), params.topMargin + (int) (event.getRawY() - lastY)));
            lastX = event.getRawX();
            lastY = event.getRawY();
            view.setViewMargins(view.rootView, left, top);
        }
        // Returning true keeps the move events of the drag coming to this listener.
        return true;
    }
}
