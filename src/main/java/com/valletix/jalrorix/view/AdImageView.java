/*
 * An image view that turns single taps into callbacks carrying the tap's coordinates in view
 * pixels. Each touch event goes first to a GestureDetector that uses this view as its listener.
 * onDown returns true so the detector follows the whole gesture, and onSingleTapUp passes x and y
 * to the OnTapListener, if one is set. Scrolls, flings, presses and long presses are ignored.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class AdImageView extends ImageView implements GestureDetector.OnGestureListener {
	/**
	 * Stays null until setCallback is called; taps arriving before then are consumed but reported
	 * to no one.
	 */
	private OnTapListener callback;
	private GestureDetector gestureDetector;
	public AdImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, this);
	}

	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, this);
	}

	public AdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		gestureDetector = new GestureDetector(context, this);
	}

	public void setCallback(OnTapListener callback) {
		this.callback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = gestureDetector.onTouchEvent(ev);
		// super.onTouchEvent runs only for events the detector returns false for, such as moves,
		// because onScroll returns false.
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
		// Returning true makes the detector treat the gesture as started, which it needs before it
		// can report onSingleTapUp.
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
