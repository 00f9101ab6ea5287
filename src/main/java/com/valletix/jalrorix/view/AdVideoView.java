/*
 * A video view that reports single taps through the same path as the image view: onTouchEvent
 * feeds a GestureDetector, and onSingleTapUp hands the tap's view-relative x and y to the
 * OnTapListener, if one is set. It also changes measuring. When the parent gives an exact width
 * and an exact height, the view takes exactly that size instead of letting VideoView fit itself to
 * the video's aspect ratio. This lets a layout stretch the video to fill a fixed box.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class AdVideoView extends VideoView implements GestureDetector.OnGestureListener{
    /**
     * Null until setCallback is called; taps are still consumed while it is null.
     */
    private OnTapListener callback;
    private GestureDetector gestureDetector;

    public AdVideoView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, this);
    }

    public void setCallback(OnTapListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // Example: specs of EXACTLY 1080 by EXACTLY 600 measure 1080x600 even for a square video.
        // If either spec is AT_MOST or UNSPECIFIED, the parent class decides.
        if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthSpecSize, heightSpecSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = gestureDetector.onTouchEvent(ev);
        // super only sees events the detector returns false for, such as moves, because onScroll
        // returns false, so VideoView's own touch handling is reached for those.
        return result || super.onTouchEvent(ev);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (callback != null) {
            callback.onTap(x, y);
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Must return true, or the detector drops the gesture and onSingleTapUp never fires.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public interface OnTapListener {
        void onTap(float x, float y);
    }
}
