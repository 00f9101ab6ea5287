// Stand-in for Pivot of the DiscreteScrollView library (not served by any registry).
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/** A pivot point on one axis of a view (start, centre or end), set on the view before it is scaled. */
public class Pivot {
    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;

    private final int axis;
    /** 0 = start, 0.5 = centre, 1 = end of the view on the axis. */
    private final float fraction;

    private Pivot(int axis, float fraction) {
        this.axis = axis;
        this.fraction = fraction;
    }

    public void setOn(View view) {
        if (axis == AXIS_X) {
            view.setPivotX(view.getWidth() * fraction);
        } else {
            view.setPivotY(view.getHeight() * fraction);
        }
    }

    public enum X {
        LEFT(0f), CENTER(0.5f), RIGHT(1f);

        private final float fraction;

        X(float fraction) {
            this.fraction = fraction;
        }

        public Pivot create() {
            return new Pivot(AXIS_X, fraction);
        }
    }

    public enum Y {
        TOP(0f), CENTER(0.5f), BOTTOM(1f);

        private final float fraction;

        Y(float fraction) {
            this.fraction = fraction;
        }

        public Pivot create() {
            return new Pivot(AXIS_Y, fraction);
        }
    }
}
