/*
 * Drives one legacy android.hardware.Camera and feeds its NV21 preview frames to the shared face
 * engine. openCamera initialises the engine, opens the device, picks a preview size and hands that
 * size to the engine; startPreview then attaches this object as the preview callback. Each frame
 * is kept as lastFrame for the capture methods. While detection is enabled, frames also go into a
 * subject that samples one frame every 500 ms, runs detectFace off the main thread and delivers
 * each DetectResult to the callback on the main thread. The previewing flag and the camera field
 * are shared by the preview, stop and release methods, so stopPreview or release must be followed
 * by openCamera before frames arrive again.
 */
package com.valtaro.library.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.megvii.facepp.sdk.Facepp;
import com.jalrorix.util.Logger2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PreviewCamera implements Camera.PreviewCallback {
    private Camera camera;

    /**
     * 1 equals ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so applyRotation takes the portrait
     * branch until setOrientation is called.
     */
    private int orientation = 1;
    /**
     * Degrees set by computeDisplayRotation when the camera opens, or by configure; read by
     * applyRotation and captureBitmap.
     */
    private int rotation;
    private int cameraId = 1;
    /**
     * Gates onPreviewFrame and decides whether startPreview, stopPreview and configure do
     * anything.
     */
    private boolean previewing;
    private int previewWidth, previewHeight;

    private ResultCallback callback;
    /**
     * When false, onPreviewFrame still stores lastFrame but sends nothing to detection.
     */
    private volatile boolean frameEnabled = true;
    private Subject<byte[]> frameSubject;
    /** The newest preview frame (NV21), kept for the capture methods. */
    private volatile byte[] lastFrame;

    public boolean openCamera(Activity activity) {
        // Engine init comes first. An expired model returns false here without calling onError;
        // only a camera that fails to open reports through the callback.
        if (!FaceEngine.getInstance().init(activity)) return false;
        if (camera == null) {
            camera = createCamera(false, activity, null);
            // createCamera sets the preview size the engine is given.
            if (camera != null) FaceEngine.getInstance().configureSize(previewWidth, previewHeight);
        }
        if (camera == null) {
            if (callback != null) {
                callback.onError("camera_unopen");
            }
            return false;
        }
        return true;
    }

    public void resumeDetection() {
        frameEnabled = true;
    }

    public void pauseDetection() {
        frameEnabled = false;
    }

    public interface ResultCallback {
        void onResult(DetectResult result);
        void onError(String error);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public PreviewCamera() {
        frameSubject = PublishSubject.create();
        // sample keeps only the newest frame in each 500 ms window, so at 30 fps about 15 frames
        // arrive per window and 14 are dropped. sample emits on the computation scheduler, so
        // detectFace runs there, and observeOn moves results back to the main thread.
        frameSubject.subscribeOn(Schedulers.computation())
                .sample(500, TimeUnit.MILLISECONDS)
                .map(new Function<byte[], DetectResult>() {
                    @Override
                    public DetectResult apply(byte[] bytes) throws Exception {
                        return detectFace(bytes);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DetectResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(DetectResult status) {
                        if (callback != null) {
                            callback.onResult(status);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {}
                });
    }

    public boolean startPreview(Activity activity, SurfaceTexture texture) {
        // Engine readiness comes from an earlier openCamera; once previewing, repeated calls
        // return true without touching the camera.
        if (!FaceEngine.getInstance().isReady()) {
            return false;
        }
        if (previewing) {
            return true;
        }
        // stopPreview nulls the camera, so a restart reopens it here; if opening fails, previewing
        // stays false and is returned.
        if (camera == null) {
            openCamera(activity);
        }
        if (camera != null) {
            camera.startPreview();

            try {
                this.camera.setPreviewTexture(texture);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // Frames reach onPreviewFrame only after this call, and they are processed only once
            // previewing is set on the next line.
            attachPreviewCallback();
            previewing = true;
        }
        return previewing;
    }

    public boolean stopPreview() {
        // Stopping releases the device entirely. When previewing is already false, an open camera
        // is kept as it is and true is returned.
        if (previewing && camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            previewing = false;
        }
        return !previewing;
    }

    public boolean configure(int width, int height, int rotation) {
        if (camera == null) return false;
        // Size and rotation are recorded even if the engine is not ready. The engine gets the new
        // size only on the first call, because later calls return early once previewing is true.
        resumePreview();
        this.rotation = rotation;
        previewWidth = width;
        previewHeight = height;
        if (!FaceEngine.getInstance().isReady()) {
            return false;
        }

        if (previewing) {
            return true;
        }

        FaceEngine.getInstance().configureSize(width, height);
        previewing = true;
        return true;
    }

    public void attachPreviewCallback() {
        camera.setPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames arriving after stopPreview or release are ignored because both clear previewing.
        if (!previewing) {
            return;
        }
        // Stored before the readiness and pause checks, so the capture methods still work while
        // detection is paused.
        lastFrame = data;
        if (!FaceEngine.getInstance().isReady()) {
            return;
        }
        if (frameEnabled) frameSubject.onNext(data);
    }

    // 状态: 0 未发现问题, 1 人脸框宽度超过400, 2 歪头, 3 转头或低头, 5 未检测到人脸
    private DetectResult detectFace(byte[] data) {
        // Pushes the current orientation into the engine config before detecting; the tilt check
        // below reads that value back.
        applyRotation();

        DetectResult result = new DetectResult(0);
        int width = previewWidth;
        int height = previewHeight;
        Facepp engine = FaceEngine.getInstance().getEngine();
        Facepp.Face[] faceArray = engine.detect(data, width, height, Facepp.IMAGEMODE_NV21);

        if (faceArray.length > 0) {
            // Only the first detected face is judged; others are ignored.
            Facepp.Face face = faceArray[0];
            // Landmarks and 3D pose fill yaw, pitch and roll on the face, which the checks below
            // rely on.
            engine.getLandmark(face, 81);
            engine.get3DPose(face);
            if (face.rect != null) {
                // The size check comes before the pose checks, so a face 420 pixels wide returns
                // status 1 even when the head is also turned.
                if (face.rect.width() > 400) {
                    result.status = 1;
                    return result;
                }
                // A yaw of 0.6 or -0.6 returns 3; a pitch of 0.4 below returns 3 as well, so the
                // two cases share one status.
                if (face.yaw > 0.52 || face.yaw < -0.52) {
                    result.status = 3;
                    Logger2.e("转头");
                    return result;
                }
                if (face.pitch > 0.35 || face.pitch < -0.35) {
                    result.status = 3;
                    Logger2.e("低头");
                    return result;
                }
                // Reads back the value applyRotation just stored. Any other value skips the tilt
                // check and leaves status 0.
                int facePPRotation = engine.getFaceppConfig().rotation;
                if (facePPRotation == 0) {
                    // With rotation 0, a roll of 0.4 gives status 2, while a roll of 0.2 keeps 0.
                    if (face.roll > 0.35 || face.roll < -0.35) {
                        result.status = 2;
                        Logger2.e("歪头");
                    }
                } else if (facePPRotation == 180) {
                    // With rotation 180, status 2 is set unless roll is at or beyond ±2.79: a roll
                    // of 3.0 passes, and a roll of 0.2 gives status 2.
                    if (face.roll > -2.79 && face.roll < 2.79) {
                        result.status = 2;
                        Logger2.e("歪头");
                    }
                } else if (facePPRotation == 270) {
                    // With rotation 270, only a roll from -1.92 to -1.22 passes: -1.5 keeps 0, and
                    // 0 gives status 2.
                    if (face.roll > -1.22 || face.roll < -1.92) {
                        result.status = 2;
                        Logger2.e("歪头");
                    }
                } else if (facePPRotation == 90) {
                    // With rotation 90, only a roll from 1.22 to 1.92 passes: 1.5 keeps 0, and 0
                    // gives status 2.
                    if (face.roll < 1.22 || face.roll > 1.92) {
                        result.status = 2;
                        Logger2.e("歪头");
                    }
                }
            } else {
                result.status = 5;
            }
        } else {
            result.status = 5;
        }
        return result;
    }

    /*
    *  打开相机
    * */
    private Camera createCamera(boolean changeCamera, Activity activity, HashMap<String, Integer> sizeMap) {
        Camera openedCamera = null;
        try {
            // openCamera always passes false, so camera index 1 is opened there.
            if (changeCamera) {
                this.cameraId = 0;
            } else {
                this.cameraId = 1;
            }

            int width = 640;
            int height = 480;
            if (sizeMap != null) {
                // Both keys must be present, since unboxing a missing entry throws
                // NullPointerException; the catch below then returns null.
                width = sizeMap.get("width");
                height = sizeMap.get("height");
            }

            openedCamera = Camera.open(this.cameraId);
            Camera.Parameters parameters = openedCamera.getParameters();
            // 筛选出宽width大于高height的最匹配的size
            Camera.Size size = choosePreviewSize(openedCamera.getParameters(), width, height);
            previewWidth = size.width;
            previewHeight = size.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
            // Computed once per open; the engine receives it only at detection time, through
            // applyRotation.
            rotation = this.computeDisplayRotation(activity, this.cameraId);
            openedCamera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.e("openCamera error: " + e);
            // Releasing on failure keeps the device free for a later open.
            if (openedCamera != null) openedCamera.release();
            return null;
        }
        return openedCamera;
    }
    /*
    * 筛选出宽大于高的尺寸，选出面积与目标宽高最接近的大小
    * */
    private static Camera.Size choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> SupportedPreviewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> sizes = new ArrayList<>();
        Iterator iterator = SupportedPreviewSizes.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                Collections.sort(sizes, new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareSizes((Camera.Size) o1, (Camera.Size) o2);
                    }

                    public int compareSizes(Camera.Size size1, Camera.Size size2) {
                        int i = size1.width * size1.height - width * height;
                        int j = size2.width * size2.height - width * height;
                        return Math.abs(i) - Math.abs(j);
                    }
                });
                break;
            }
            Camera.Size tmpSize = (Camera.Size) iterator.next();
            Logger2.d("tmpSize.width===" + tmpSize.width + ", tmpSize.height===" + tmpSize.height);
            if (tmpSize.width > tmpSize.height) {
                sizes.add(tmpSize);
            }
        }
        // If no supported size is wider than tall, the list is empty and get(0) throws;
        // createCamera catches this and returns null.
        return sizes.get(0);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        Logger2.e("setOrientation: " + orientation);
    }

    private void applyRotation() {
        // Orientations not matched below leave faceRotation equal to rotation.
        int faceRotation = rotation;
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                faceRotation = 0;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                // For example, a rotation of 90 gives 270, and 0 stays 0.
                faceRotation = (360 - rotation) % 360;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                faceRotation = 180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                faceRotation = rotation;
                break;
        }
        // The engine writes its config only when this value differs from the stored one.
        FaceEngine.getInstance().setFaceRotation(faceRotation);
    }

    private int computeDisplayRotation(Activity activity, int cameraId) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        WindowManager manager = activity.getWindowManager();
        int rotation = manager.getDefaultDisplay().getRotation();
        int degree = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        int result;
        // Facing 1 is CAMERA_FACING_FRONT. With sensor orientation 270 and display rotation 0, the
        // result is (270+0)%360 = 270, then (360-270)%360 = 90.
        if (cameraInfo.facing == 1) {
            result = (cameraInfo.orientation + degree) % 360;
            result = (360 - result) % 360;
        } else {
            // For another camera with sensor orientation 90 and display rotation 90, the result is
            // (90-90+360)%360 = 0.
            result = (cameraInfo.orientation - degree + 360) % 360;
        }

        return result;
    }

    public int getRotation2() {
        return rotation;
    }

    /**
     * Unlike stopPreview, this neither stops the preview nor clears the callback; clearing
     * previewing makes onPreviewFrame ignore any late frames.
     */
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * Keeps the device open and leaves previewing unchanged, so resumePreview or configure can
     * restart it.
     */
    public void pausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void resumePreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void setDisplayOrientation(int degrees) {
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    public void setParameters(Camera.Parameters parameters) {
        if (camera != null) {
            camera.setParameters(parameters);
        }
    }

    public Camera.Parameters getParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        if (camera != null) {
            camera.setPreviewCallback(previewCallback);
        }
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void setStatusListener(StatusListener listener) {

    }

    public interface StatusListener {

    }

    /**
     * The newest preview frame as a bitmap, turned upright for the display when rotate is set; null before the
     * first frame.
     */
    public Bitmap captureBitmap(boolean rotate) {
        byte[] jpeg = captureBytes();
        if (jpeg == null) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The bitmap is returned as decoded when no rotation is asked for, rotation is 0 or
        // decoding failed.
        if (!rotate || rotation == 0 || bitmap == null) return bitmap;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // A rotation of 90 turns the front-camera image by 270 degrees and the image from any
        // other camera by 90.
        int degrees = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public int getCameraId() {
        return cameraId;
    }

    /** The newest preview frame as JPEG, or null before the first frame. */
    public byte[] captureBytes() {
        byte[] frame = lastFrame;
        // The dimensions must match the frame's real size, or YuvImage cannot read the NV21 buffer
        // correctly.
        if (frame == null || previewWidth == 0 || previewHeight == 0) return null;
        YuvImage image = new YuvImage(frame, ImageFormat.NV21, previewWidth, previewHeight, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes the whole frame at JPEG quality 90, without rotation.
        image.compressToJpeg(new Rect(0, 0, previewWidth, previewHeight), 90, out);
        return out.toByteArray();
    }
}
