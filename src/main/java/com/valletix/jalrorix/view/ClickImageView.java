package com.valletix.jalrorix.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickImageView extends AppCompatImageView {
    private OnBookClickListener listener;
    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Fires on any up, even after the finger slid off the view. Super also sees the up,
            // so the pressed state is cleared and a regular OnClickListener is invoked too.
            case MotionEvent.ACTION_UP:
                super.onTouchEvent(event);
                if (listener != null)
                    listener.onClick();
                return true;
            case MotionEvent.ACTION_DOWN:
            default:
                // If super returns false for the down, as it does for a non-clickable view, the up
                // is never delivered. The view must be clickable for the listener to fire.
                return super.onTouchEvent(event);
        }
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    public interface OnBookClickListener {
        void onClick();
    }
}
