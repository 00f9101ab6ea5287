// Stand-in for BubblePopupWindow of BubbleView (com.github.cpiz, not served by any registry).
package com.cpiz.android.bubbleview;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** A PopupWindow showing a bubble next to an anchor view, the bubble's arrow pointing at the anchor's middle. */
public class BubblePopupWindow extends PopupWindow {
    private final BubbleStyle bubbleView;

    public BubblePopupWindow(View contentView, BubbleStyle bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.bubbleView = bubbleView;
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
    }

    /** Whether a touch inside the bubble closes it. */
    public void setCancelOnTouch(boolean cancel) {
        final boolean close = cancel;
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (close && event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /** Whether a touch outside the bubble closes it. */
    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    /** Shows the bubble on the given side of the anchor (Up: the arrow points up, the bubble lies below). */
    public void showArrowTo(View anchor, BubbleStyle.ArrowDirection direction) {
        View content = getContentView();
        bubbleView.setArrowDirection(direction, -1);
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int anchorCenterX = location[0] + anchor.getWidth() / 2;
        int anchorCenterY = location[1] + anchor.getHeight() / 2;
        int screenWidth = anchor.getRootView().getWidth();
        int x;
        int y;
        switch (direction) {
            case Down:
                x = anchorCenterX - width / 2;
                y = location[1] - height;
                break;
            case Left:
                x = location[0] + anchor.getWidth();
                y = anchorCenterY - height / 2;
                break;
            case Right:
                x = location[0] - width;
                y = anchorCenterY - height / 2;
                break;
            default:
                x = anchorCenterX - width / 2;
                y = location[1] + anchor.getHeight();
                break;
        }
        if (direction == BubbleStyle.ArrowDirection.Up || direction == BubbleStyle.ArrowDirection.Down) {
            // Kept on screen; the arrow then moves along the bubble to stay over the anchor.
            int shown = Math.max(0, Math.min(x, screenWidth - width));
            bubbleView.setArrowDirection(direction, anchorCenterX - shown);
            x = shown;
        }
        showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y);
    }
}
