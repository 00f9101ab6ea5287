/*
 * Holds one path segment: its end point, its control points and a kind code from the constants
 * below. The three-argument constructor sets only the end point and the kind, while the
 * four-argument one always yields QUAD_TO.
 */
package com.jalrorix.wangxiao.util.animation;

public class PathPoint {

    public static final int MOVE_TO = 0;
    public static final int LINE_TO = 1;
    public static final int QUAD_TO = 2;
    public static final int BEZIER_CUBE = 3;

    public float endX;
    public float endY;
    public float control1X;
    public float control1Y;
    /**
     * No constructor sets the second control pair, so it stays zero unless assigned directly.
     */
    public float control2X;
    public float control2Y;
    public int kind;

    public PathPoint(int kind, float x, float y) {
        this.endX = x;
        this.endY = y;
        this.kind = kind;
    }

    public PathPoint(float c1x, float c1y, float x, float y) {
        this.endX = x;
        this.endY = y;
        this.control1X = c1x;
        this.control1Y = c1y;
        this.kind = QUAD_TO;
    }

    public static PathPoint ofMove(float x, float y) {
        return new PathPoint(MOVE_TO, x, y);
    }

    public static PathPoint ofQuad(float c1x, float c1y, float x, float y) {
        return new PathPoint(c1x, c1y, x, y);
    }
}
