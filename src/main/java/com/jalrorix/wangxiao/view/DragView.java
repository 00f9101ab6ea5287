package com.jalrorix.wangxiao.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.jalrorix.wangxiao.util.DisplayUtils;

/**
 * Floating image that can be dragged around the screen. On release it slides to the left or right
 * edge, whichever is nearer the finger.
 */
public class DragView extends AppCompatImageView {
    private int statusBarHeight;
    private ViewConfiguration viewConfig;
    private int screenWidth;
    private int screenHeight;
    private int downX;
    private int downY;
    private boolean dragging;

    public DragView(Context context) {
        super(context);
        initDimensions();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    private void initDimensions() {
        statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        viewConfig = ViewConfiguration.get(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen size is read lazily on the first touch; zero means it has not been read yet.
        if (screenWidth == 0) {
            screenWidth = DisplayUtils.getScreenWidth(getContext());
        }
        if (screenHeight == 0) {
            screenHeight = DisplayUtils.getScreenHeight(getContext());
        }
        int mx = (int) event.getRawX();
        int my = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                dragging = false;
                // Keeps the parent from intercepting the gesture once the finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = mx;
                downY = my;
                Log.e("down---->", "getX=" + getX());
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                int dx = mx - downX;
                int dy = my - downY;
                // The threshold is a quarter of the system touch slop, e.g. 16 px slop gives 4 px.
                // Since the anchor moves on every event, the threshold applies to each step, not
                // to the total distance.
                if (Math.abs(dx) >= viewConfig.getScaledTouchSlop() / 4
                        || Math.abs(dy) >= viewConfig.getScaledTouchSlop() / 4) {
                    dragging = true;
                    Log.e("move---->", "isDrag=" + dragging);

                    // Deltas come from raw screen coordinates but x/y are parent-relative. The
                    // limits are the screen width and the screen height minus the status bar.
                    float sx = dx + getX();
                    float sy = dy + getY();
                    if (sx < 0) {
                        sx = 0;
                    } else if (sx > screenWidth - getWidth()) {
                        sx = screenWidth - getWidth();
                    }
                    if (sy < 0) {
                        sy = 0;
                    }
                    if (sy > screenHeight - statusBarHeight - getHeight()) {
                        sy = screenHeight - statusBarHeight - getHeight();
                    }
                    setX(sx);
                    setY(sy);
                }
                // Moving the anchor on every event means each move applies only the distance since
                // the previous event.
                downX = mx;
                downY = my;

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    setPressed(false);
                    Log.e("ACTION_UP---->", "getX=" + getX());
                    // The side is chosen by the finger's raw x, not by the view's centre. Both
                    // branches take 300 ms and end at x 0 or at screenWidth minus the view width.
                    if (mx < screenWidth / 2) {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0f);
                        oa.setInterpolator(new DecelerateInterpolator());
                        oa.setDuration(300).start();
                    } else {
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(300)
                                .xBy(screenWidth - getWidth() - getX()).start();
                    }
                }
                Log.e("up---->", dragging + "");
                break;
            }
            default:
                break;
        }
        // While dragging, the event is consumed without calling super, so a drag is never taken as
        // a click. Plain taps still fall through to super.
        return dragging || super.onTouchEvent(event);
    }
}
