package com.jalrorix.wangxiao.util;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;

/**
 * The display angle of a camera preview for a screen orientation.
 */
public class CameraAngleUtils {

    /**
     * orientation is an ActivityInfo screen orientation. The front camera is mirrored: a sensor at
     * 270 shown in portrait gives 90; a back sensor at 90 in landscape gives 0.
     */
    public static int getCameraAngle(int orientation, int cameraId) {
        int degree;
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                degree = 90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                degree = 180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degree) % 360) % 360;
        }
        return (info.orientation - degree + 360) % 360;
    }
}
