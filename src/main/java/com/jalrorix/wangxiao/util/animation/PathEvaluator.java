package com.jalrorix.wangxiao.util.animation;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator {

    /**
     * Interpolates between the start and end points, with <code>fraction</code> representing
     * the proportion between them. The segment type of the end point decides the curve; a cubic
     * segment uses:
     * <p>
     * <p>a(t) = (1 - t)^3 * P0 + 3t(1 - t)^2 * P1 + 3t^2(1 - t) * P2 + t^3 * P3</p>
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return The interpolated point for the given <code>fraction</code>.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be PathPoint, or the cast throws ClassCastException.
        PathPoint start = (PathPoint) startValue;
        PathPoint end = (PathPoint) endValue;
        return interpolate(fraction, start, end);
    }

    /**
     * The end point's kind picks the curve and supplies its control points; the start point
     * contributes only endX/endY. At fraction 0 and 1 each curve gives exactly the start and end
     * coordinates. For example, quad from (0,0) with control (10,0) to (10,10) at 0.5 gives (7.5,
     * 2.5).
     */
    public PathPoint interpolate(float fraction, PathPoint startValue, PathPoint endValue) {
        float x;
        float y;
        if (endValue.kind == PathPoint.BEZIER_CUBE) {
            float oneMinusT = (1.0f - fraction);
            x = (startValue.endX * oneMinusT * oneMinusT * oneMinusT)
                    + (3 * endValue.control1X * fraction * oneMinusT * oneMinusT) +
                    (3 * endValue.control2X * fraction * fraction * oneMinusT)
                    + (endValue.endX * fraction * fraction * fraction);

            y = (startValue.endY * oneMinusT * oneMinusT * oneMinusT) +
                    (3 * endValue.control1Y * fraction * oneMinusT * oneMinusT) +
                    (3 * endValue.control2Y * fraction * fraction * oneMinusT)
                    + (endValue.endY * fraction * fraction * fraction);
        } else if (endValue.kind == PathPoint.QUAD_TO) {
            // 2D quadratic Bezier curve
            x = startValue.endX * (1 - fraction) * (1 - fraction)
                    + 2 * endValue.control1X * fraction * (1 - fraction)
                    + endValue.endX * fraction * fraction;
            y = startValue.endY * (1 - fraction) * (1 - fraction)
                    + 2 * endValue.control1Y * fraction * (1 - fraction)
                    + endValue.endY * fraction * fraction;
        } else if (endValue.kind == PathPoint.LINE_TO) {
            x = startValue.endX + (fraction * (endValue.endX - startValue.endX));
            y = startValue.endY + (fraction * (endValue.endY - startValue.endY));
        } else {
            // MOVE_TO, or any unknown kind, jumps straight to the end point for every fraction.
            x = endValue.endX;
            y = endValue.endY;
        }
        // Always a new MOVE_TO point, so the result carries no segment kind.
        return PathPoint.ofMove(x, y);
    }
}
