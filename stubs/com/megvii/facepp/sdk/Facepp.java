// Stand-in for the Megvii Face++ SDK (com.megvii.facepp.sdk, native and licensed, not served by any registry):
// called members only. The licence answer always refuses: getApiExpirationMillis reports the model as expired
// and init refuses, so no detection runs behind it.
package com.megvii.facepp.sdk;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

public class Facepp {
    public static final int IMAGEMODE_GRAY = 0;
    public static final int IMAGEMODE_BGR = 1;
    public static final int IMAGEMODE_NV21 = 2;
    public static final int IMAGEMODE_RGBA = 3;

    /** A detected face: its box, landmarks and head pose (radians). */
    public static class Face {
        public int trackID;
        public int index;
        public float confidence;
        public float pitch;
        public float yaw;
        public float roll;
        public Rect rect;
        public PointF[] points;
    }

    public static class FaceppConfig {
        public static final int DETECTION_MODE_NORMAL = 0;
        public static final int DETECTION_MODE_TRACKING = 1;
        public static final int DETECTION_MODE_TRACKING_FAST = 2;

        public int minFaceSize;
        public int rotation;
        public int interval;
        public int detectionMode;
        public int roi_left;
        public int roi_top;
        public int roi_right;
        public int roi_bottom;
    }

    private final FaceppConfig config = new FaceppConfig();
    private boolean initialized;

    /** Licence expiry of the model in ms since 1970: no licence is held, so it has always expired. */
    public static long getApiExpirationMillis(Context context, byte[] model) {
        return 0;
    }

    /** Returns null on success, else the error; without a licence it always refuses. */
    public String init(Context context, byte[] model) {
        initialized = false;
        return "MG_RETCODE_EXPIRE";
    }

    public FaceppConfig getFaceppConfig() {
        return config;
    }

    public void setFaceppConfig(FaceppConfig faceppConfig) {
        checkInitialized();
    }

    public Face[] detect(byte[] imageData, int width, int height, int imageMode) {
        checkInitialized();
        return new Face[0];
    }

    public void getLandmark(Face face, int pointNum) {
        checkInitialized();
    }

    public void get3DPose(Face face) {
        checkInitialized();
    }

    private void checkInitialized() {
        if (!initialized) throw new IllegalStateException("Facepp not initialised");
    }
}
