/*
 * Base activity for pages that run camera face detection. startDetection decides once whether
 * detection is on, opens the camera and routes each result, with an accelerometer reading, to the
 * subclass's onFaceResult. startDetect and stopDetect start and stop the preview on a private
 * SurfaceTexture, and are tied to onResume and onPause; onDestroy releases the camera and the
 * texture. detectState records why detection is not running. A FaceEventFilter created in onCreate
 * posts every event it emits to the default EventBus.
 */
package com.valletix.jalrorix.web;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.os.Bundle;

import com.valtaro.library.core.DetectResult;
import com.valtaro.library.core.PreviewCamera;
import com.valletix.jalrorix.utils.Accelerometer;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.tools.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFaceActivity extends WebJsBridgeActivity {

    /**
     * Values for detectState. detectState starts at STATE_ACTIVE and is moved off it when the
     * is_detect preference is off, when the camera reports camera_unopen, or when camera
     * permission is missing.
     */
    public static int STATE_WAITING = 3;
    public static int STATE_ACTIVE = 4;
    public static int STATE_DISABLED = 2;
    public static int STATE_CAMERA_UNOPEN = 1;

    protected boolean detectEnabled = false;
    private SurfaceTexture surfaceTexture;
    protected PreviewCamera faceDetector;
    protected boolean cameraReady = false;
    private boolean detecting = false;
    protected int detectState = STATE_ACTIVE;
    private Accelerometer accelerometer;
    protected boolean faceDetected = false;
    protected boolean showFaceGuide;
    private boolean detectorStarted = false;
    protected FaceEventFilter faceFilter;

    /**
     * Setup runs at most once, because detectorStarted is set only when detection ends up enabled;
     * a call that leaves detection off can be repeated. Detection needs both the camera argument
     * and the is_detect preference, which defaults to true.
     */
    protected void startDetection(boolean camera) {
        if (detectorStarted) {
            return;
        }
        boolean detectable = PrefUtils.getBoolean(BaseFaceActivity.this, "is_detect", true);
        if (!detectable) {
            detectState = STATE_DISABLED;
        }
        detectEnabled = camera && detectable;
        if (detectEnabled) {
            faceDetector = new PreviewCamera();
            // From here camera holds openCamera's result. So when detection is on, showFaceGuide
            // depends on whether the camera really opened; otherwise it uses the caller's flag.
            camera = faceDetector.openCamera(this);
            faceDetector.setOrientation(getRequestedOrientation());
            faceDetector.setCallback(new PreviewCamera.ResultCallback() {
                @Override
                public void onError(String errorCode) {
                    if (errorCode.equals("camera_unopen")) {
                        detectState = STATE_CAMERA_UNOPEN;
                    }
                }

                @Override
                public void onResult(DetectResult result) {
                    // level is true when the accelerometer reading is below -7000. startDetection
                    // must run after onCreate, which creates the accelerometer used here.
                    boolean level = accelerometer.getAcceleration() < -7000;
                    onFaceResult(result, level);
                }
            });
            detectorStarted = true;
        }
        showFaceGuide = camera && PrefUtils.getBoolean(this, "show_face_guide", true);
    }

    protected abstract void onFaceResult(DetectResult result, boolean level);

    /**
     * The preview starts only when detection is enabled, the camera is ready and no preview is
     * running. detecting takes startPreview's result, so a failed start leaves it false and a
     * later call tries again.
     */
    protected void startDetect() {
        if (!detectEnabled) {
            return;
        }
        if (!cameraReady) {
            return;
        }
        if (detecting) {
            return;
        }
        boolean permitted = hasCameraPermission();
        if (permitted) {
            if (accelerometer != null) {
                accelerometer.start();
            }
            detecting = faceDetector.startPreview(this, surfaceTexture);
        } else {
            // Without camera permission the preview is not started, and the state reports the
            // camera as unopened.
            detectState = STATE_CAMERA_UNOPEN;
        }
    }

    protected boolean hasCameraPermission() {
        return PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);
    }

    protected void stopDetect() {
        if (!detecting) {
            return;
        }
        if (accelerometer != null) {
            accelerometer.stop();
        }
        // detecting stays true if stopPreview reports failure, so a later call tries to stop it
        // again.
        detecting = !faceDetector.stopPreview();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accelerometer = new Accelerometer(this);
        surfaceTexture = new SurfaceTexture(-1);
        faceFilter = new FaceEventFilter();
        faceFilter.setListener(new FaceEventFilter.FaceEventListener() {
            @Override
            public void onFaceEvent(DetectResult result) {
                EventBus.getDefault().post(result);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera that startDetection opened and the preview texture go with the page.
        if (faceDetector != null) {
            faceDetector.release();
        }
        surfaceTexture.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming restarts the preview, subject to startDetect's checks; onPause stops it, so the
        // preview does not run while the page is paused.
        startDetect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopDetect();
    }
}
