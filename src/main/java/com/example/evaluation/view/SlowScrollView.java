/*
 * A ScrollView that runs timed programmatic scrolls through its own Scroller, quarters fling
 * speed, and stops applying a timed scroll while a finger is down. Reaching the bottom sets
 * evalStopped on the hosting ChineseEvalActivity, and each touch-down reports a click to the
 * listener.
 */
package com.example.evaluation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.example.evaluation.ChineseEvalActivity;

public class SlowScrollView extends ScrollView {
    private Scroller scroller;
    private boolean scrolling;
    public OnViewClickListener clickListener;

    public SlowScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    /**
     * Scrolls by dx, dy from the current position over duration ms; invalidate starts the redraw
     * loop that drives computeScroll.
     */
    public void startSlowScroll(int dx, int dy, int duration){
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset runs first, so the animation still advances in time during a touch,
        // but its offset is not applied and no further redraw is posted from here.
        if(scroller.computeScrollOffset() && !scrolling){
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void fling(int velocityY) {
        // A fling of 4000 px/s becomes 1000 px/s, so the content glides a shorter distance.
        super.fling(velocityY / 4);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View contentView = getChildAt(getChildCount() - 1);
        // Pixels left below the visible area, e.g. child bottom 2000, height 800, scrollY 1200
        // gives 0; the cast below requires the view to sit in a ChineseEvalActivity.
        int leftToEnd = contentView.getBottom() - (getHeight() + getScrollY());
        //滚动到底部
        if(leftToEnd == 0){
            ((ChineseEvalActivity) getContext()).evalStopped = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_MOVE:
                Log.d("scroll", "move");
                return super.onTouchEvent(ev);
            // The down is consumed here without reaching ScrollView, and the click fires on every
            // touch, even one that becomes a drag.
            case MotionEvent.ACTION_DOWN:
                scrolling = true;
                Log.d("scroll", "down");
                if(clickListener != null)
                    clickListener.onViewClick();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("scroll", ev.getAction() == MotionEvent.ACTION_MOVE ? "move" : "cancel");
                scrolling = false;
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener){
        clickListener = listener;
    }

    public interface OnViewClickListener{
        void onViewClick();
    }
}
