/*
 * A checkable ImageItemView that adds the platform checked state to its drawable state while set,
 * and flips the flag on each click. The listener hears only real changes, after the drawable state
 * has been refreshed.
 */
package com.valletix.jalrorix.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckImageItemView extends ImageItemView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private boolean checked;
    private OnCheckedChangeListener checkedListener;

    public CheckImageItemView(Context context) {
        super(context);
    }

    public CheckImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes into spare room in the
        // returned array. Without it the checked state would not fit.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // A call with the current value returns early, so the listener never gets a repeat and the
        // drawable state is not rebuilt.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(this, this.checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggling first means a click listener run by super.performClick already sees the new
        // value.
        toggle();
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Setting a listener also makes the view clickable, so taps reach performClick.
        setClickable(true);
        this.checkedListener = listener;
    }

    public interface OnCheckedChangeListener {

        void onCheckedChanged(CheckImageItemView v, boolean checked);
    }
}
