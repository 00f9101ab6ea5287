/*
 * Records path segments in call order, each call appending one PathPoint tagged as a move, a line
 * or a quadratic curve.
 */
package com.jalrorix.wangxiao.util.animation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PathData {
    private List<PathPoint> points = new ArrayList<>();

    public void moveTo(float x, float y) {
        points.add(PathPoint.ofMove(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(new PathPoint(PathPoint.LINE_TO, x, y));
    }

    public void quadTo(float c1x, float c1y, float x, float y) {
        points.add(PathPoint.ofQuad(c1x, c1y, x, y));
    }

    /**
     * Returns the backing list itself, so later appends show through.
     */
    public Collection<PathPoint> getPoints() {
        return points;
    }
}
