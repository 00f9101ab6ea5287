/*
 * Rotates a view one full turn about a vertical axis in 400 ms at constant speed, building each
 * frame's 3D rotation with a Camera.
 */
package com.jalrorix.wangxiao.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    Camera camera = new Camera();
    int pivotX, pivotY;

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Both pivot coordinates take half the width, e.g. 100 for a view 200 px wide.
        pivotX = pivotY = width / 2;
        setDuration(400);
        setInterpolator(new LinearInterpolator());
    }

    // interpolatedTime 是时间进度, 就是 0% - 100%的时间比例
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore stop the shared Camera from piling up rotation across frames;
        // interpolatedTime 0.5 gives 180 degrees.
        camera.save();
        camera.rotateY(interpolatedTime * 360);
        camera.getMatrix(matrix);
        // Moving the pivot to the origin before the rotation and back after it centres the turn on
        // the pivot rather than the top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
        camera.restore();
    }
}
