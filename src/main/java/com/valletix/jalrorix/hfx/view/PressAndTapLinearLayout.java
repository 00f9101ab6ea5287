/*
 * Linear layout that takes every touch itself and turns it into tap, press-and-hold and release
 * callbacks. ACTION_DOWN records the time and schedules message 1000 after the long-press timeout.
 * While the pressed flag is set, that message calls onPressing and schedules itself again every 80
 * ms. ACTION_UP within the timeout reports a tap. UP and CANCEL both stop the repeats and send
 * onRelease 300 ms later through messages 1001 and 1003.
 */
package com.valletix.jalrorix.hfx.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

/**
 * Description: 处理点击和长按事件
 */

public class PressAndTapLinearLayout extends LinearLayout {
    public PressAndTapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Created with the looper of the thread that builds the view, so the callbacks run on that
     * thread.
     */
    Handler handler = new TapHandler(this);

    static class TapHandler extends Handler {

        /**
         * A weak reference, so delayed messages still in the queue do not keep a discarded layout
         * alive. Once the layout is collected, messages are ignored.
         */
        WeakReference<PressAndTapLinearLayout> layoutRef;

        public TapHandler(PressAndTapLinearLayout l) {
            layoutRef = new WeakReference<>(l);
        }

        @Override
        public void handleMessage(Message msg) {
            PressAndTapLinearLayout l = layoutRef.get();
            if (l == null) return;
            switch (msg.what) {
                case 1000:
                    // Checking the flag ends the repeat chain even when a 1000 message was already
                    // queued when the finger lifted.
                    if (l.pressed) {
                        if (l.listener != null) {
                            l.listener.onPressing();
                        }
                        sendMessageDelayed(obtainMessage(1000), 80);
                    }
                    break;

                case 1001:
                    if (l.listener != null) {
                        l.listener.onRelease();
                    }
                    break;

                case 1003:
                    if (l.listener != null) {
                        l.listener.onRelease();
                    }
                    break;
            }
        }
    }

    /**
     * Time of the last ACTION_DOWN in milliseconds, compared against the long-press timeout on
     * ACTION_UP.
     */
    double pressTime;
    boolean pressed;
    private PressAndTapListener listener;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                pressed = true;
                handler.sendEmptyMessageDelayed(1000, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // Example with a 500 ms timeout: lifting after 300 ms gives onTap. Lifting after
                // 600 ms gives no tap, because onPressing has already fired at 500 ms.
                if (pressTime + ViewConfiguration.getLongPressTimeout() > System.currentTimeMillis() && listener != null) {
                    listener.onTap();
                }
                handler.removeMessages(1000);
                pressed = false;
                // The release follows every lift, whether or not it was a tap.
                handler.sendEmptyMessageDelayed(1001, 300);
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(1000);
                pressed = false;
                handler.sendEmptyMessageDelayed(1003, 300);
                break;
        }
        // super is never called and the result is always true, so child views never receive
        // touches. Events other than DOWN, UP and CANCEL are consumed without effect.
        return true;
    }

    public void setOnPressAndTapListener(PressAndTapListener listener) {
        this.listener = listener;
    }

    public interface PressAndTapListener {
        void onPressing();
        void onTap();
        void onRelease();
    }
}
