// Stand-in for MorphButton of vector-compat (com.wnafee, not served by any registry).
package com.wnafee.vector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button with two states (start and end, e.g. play and pause). The state is shown through the activated state of
 * the view, so a selector drawable with state_activated shows the end picture; an animated change turns the
 * picture half a turn on the way.
 */
public class MorphButton extends ImageButton {
    public enum MorphState {
        START, END
    }

    private MorphState state = MorphState.START;

    public MorphButton(Context context) {
        this(context, null);
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(MorphState newState, boolean animate) {
        if (newState == state) {
            return;
        }
        state = newState;
        setActivated(state == MorphState.END);
        if (animate) {
            setRotation(-180f);
            animate().rotation(0f).setDuration(250).start();
        }
    }
}
