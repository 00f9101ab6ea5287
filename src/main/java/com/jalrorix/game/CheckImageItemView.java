/*
 * Adds a checked state to the image item view. A click toggles the state, and the drawable state
 * gains state_checked so selectors can show it. A single optional listener is told of each real
 * change.
 */
package com.jalrorix.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

public class CheckImageItemView extends ImageItemView implements Checkable {
    private static final int[] STATE_CHECKED_SET = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener{
        void onCheckedChanged(CheckImageItemView checkView, boolean isChecked);
    }

    /**
     * Making the view clickable lets taps reach performClick and so toggle the state; a new
     * listener replaces the old one.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener){
        this.setClickable(true);
        this.listener = listener;
    }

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
        // One extra slot is requested so the checked state fits when it is merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, STATE_CHECKED_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing, so the listener hears only actual changes, after
        // the drawable state has been refreshed.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null){
                listener.onCheckedChanged(this, this.checked);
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
        // Toggling before calling super means any click listener already sees the new state.
        toggle();
        return super.performClick();
    }
}
