// Stand-in for BubbleStyle of BubbleView (com.github.cpiz, not served by any registry).
package com.cpiz.android.bubbleview;

/** A view drawn as a speech bubble with an arrow on one side. */
public interface BubbleStyle {
    enum ArrowDirection {
        None, Left, Up, Right, Down
    }

    /** Puts the arrow on the given side, its tip at the given distance (px) along that side. */
    void setArrowDirection(ArrowDirection direction, float arrowPosition);
}
