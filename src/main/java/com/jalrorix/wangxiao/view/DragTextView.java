/*
 * Text view that can be dragged inside its parent. Touch-down records the finger position, and
 * each later move past a 5-pixel threshold computes new bounds, clamps them to the parent and
 * reports them to the DragListener. The view never moves itself; the listener has to apply the
 * bounds. onMeasure must run before the first touch, because it caches the parent that touch-down
 * reads.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 可拖动的TextView
 */
public class DragTextView extends AppCompatTextView {
    private int measuredHeight,measuredWidth;
    private float downX, downY;
    private int parentWidth, parentHeight;
    private ViewGroup parent;
    private DragListener dragListener;
    private boolean dragging = false;
    private Context context;
    /**
     * Bounds computed by the latest move, passed to the listener.
     */
    private int left, top, right, bottom;

    public DragTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // The parent must be a ViewGroup. Its size is 0 before the parent's first layout, so each
        // touch-down reads it again.
        parent = (ViewGroup) getParent();
        parentWidth = parent.getWidth();
        parentHeight = parent.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still sees every event, but its return value is ignored.
        super.onTouchEvent(event);
        if (!isEnabled())  return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                break;
            case MotionEvent.ACTION_DOWN:
                // Width and height are taken again here because the parent may not have been laid
                // out when onMeasure ran.
                dragging = false;
                parentWidth = parent.getWidth();
                parentHeight = parent.getHeight();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to this view. If the listener moves the view, dx
                // is only the offset since that relayout, so adding it to getLeft() keeps the
                // finger over the same spot.
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Moves of 5 pixels or less on both axes are ignored, so a dx of 3 and a dy of 4
                // produce no callback.
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                    dragging = true;
                    left = (int) (getLeft() + dx);
                    right = left + measuredWidth;
                    top = (int) (getTop() + dy);
                    bottom = top + measuredHeight;
                    // The bounds are clamped horizontally between 0 and parentWidth.
                    // With parentWidth 1080 and width 200, a left of 950 becomes 880.
                    if (left < 0) {
                        left = 0;
                        right = left + measuredWidth;
                    } else if (right > parentWidth) {
                        right = parentWidth;
                        left = right - measuredWidth;
                    }
                    // Vertical clamp: with parentHeight 1920 and height 100, a top of -30 becomes
                    // 0 with bottom 100.
                    if (top < 0) {
                        top = 0;
                        bottom = top + measuredHeight;
                    } else if (bottom > parentHeight) {
                        bottom = parentHeight;
                        top = bottom - measuredHeight;
                    }
                    if (dragListener != null) {
                        dragListener.onDrag(left, top, right, bottom);
                    }
                }
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }


    public interface DragListener {
        public void onDrag(int left, int top, int right, int bottom);
    }

}
