/*
 * Runs a full-screen face registration screen. Each onStart asks for camera permission; when it is
 * granted, startCamera opens a PreviewCamera and shows it in a CameraPreviewView. onStop releases
 * the camera again, and cameraStarted keeps repeated starts and stops from doing work twice. The
 * register button turns the newest preview frame into an upright bitmap shown in photoView and
 * logs the byte length of its JPEG form. A pre-draw listener derives faceRect from the on-screen
 * bounds of faceRangeView.
 */
package com.valtaro.library.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.valtaro.library.R;
import com.valtaro.library.core.DetectResult;
import com.valtaro.library.core.PreviewCamera;
import com.valtaro.library.view.AspectRatioFrameLayout;
import com.valtaro.library.view.CameraPreviewView;
import com.jalrorix.commonlib.activity.BaseActivity2;
import com.jalrorix.tools.PermissionUtils;

@Route(path = "/jalrorixFace/faceRegister")
public class FaceRegisterActivity extends BaseActivity2 {
    AspectRatioFrameLayout previewFrame;
    TextView tipView;
    ImageView faceRangeView;
    ImageView registerButton;
    ImageView photoView;
    private CameraPreviewView facePreview;
    private PreviewCamera camera;
    private int screenWidth;
    private int screenHeight;
    private Rect faceRect;
    private boolean cameraStarted = false;
    private boolean cameraUnavailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_face_register);
        previewFrame = (AspectRatioFrameLayout) findViewById(R.id.aspectRatioFrameLayout);
        tipView = (TextView) findViewById(R.id.tipTitle);
        faceRangeView = (ImageView) findViewById(R.id.faceRangeImage);
        photoView = (ImageView) findViewById(R.id.photoPreview);
        registerButton = (ImageView) findViewById(R.id.regBtn);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // camera is null before the first start and after each stop.
                if (camera == null) return;
                // Returns null before the first frame arrives, and setImageBitmap(null) then
                // clears the view.
                Bitmap bitmap = camera.captureBitmap(true);

                photoView.setImageBitmap(bitmap);
                // lastFrame is read again here, so these bytes may come from a newer frame than
                // the bitmap, and they are not rotated.
                byte[] bytes = camera.captureBytes();
                Log.i("FaceRegisterActivity", "onClick: " + (bytes == null ? 0 : bytes.length));
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 计算需要的摄像范围，剪切的中心框大小为450*600（按高度800缩放）
        faceRangeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] location = new int[2];
                faceRangeView.getLocationOnScreen(location);

                int desHeight = faceRangeView.getMeasuredHeight();
                int desWidth = faceRangeView.getMeasuredWidth();
                int desX = location[0];
                int desY = location[1];
                // With a view 1600 pixels high at desY 100, scale is 2, so top is 300, bottom is
                // 1500, left is 300 and right is 1200.
                float scale = 1f * desHeight / 800f;

                faceRect = new Rect();
                faceRect.top = (int) (100 * scale + desY);
                faceRect.bottom = (int) (faceRect.top + 600 * scale);
                faceRect.left = (int) (150 * scale);
                faceRect.right = (int) (faceRect.left + 450 * scale);
                Log.i("FaceRegisterActivity", "onPreDraw: " + String.valueOf(faceRect));
                // Returning true lets drawing proceed; the listener is never removed, so faceRect
                // is recomputed before every draw.
                return true;
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        requestCameraPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseCamera();
    }

    public void requestCameraPermission() {
        PermissionUtils.requestPermissions(this, new PermissionUtils.PermissionGrantedAction() {
                    @Override
                    public void action() {
                        startCamera();
                    }
                }, new PermissionUtils.PermissionDeniedAction() {
                    @Override
                    public void onDenied() {

                    }
                }
                , Manifest.permission.CAMERA);
    }

    public void releaseCamera() {
        // Does nothing unless startCamera managed to open the device.
        if (!cameraStarted) return;
        if (camera != null) {
            cameraStarted = false;
            cameraUnavailable = false;
            // The callback is cleared before release so frames stop reaching the PreviewCamera,
            // and nulling camera makes the next startCamera build a fresh one.
            camera.pausePreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    public void startCamera() {
        if (cameraStarted) return;
        try {
            if (camera == null) {
                camera = new PreviewCamera();
            }

            // When opening fails, no preview view is created or updated, but the result callback
            // is still set below.
            if (camera.openCamera(this)) {
                if (facePreview == null) {
                    // The view is created and added once; later starts give it the new
                    // PreviewCamera through setCamera.
                    facePreview = new CameraPreviewView(this, camera);
                    facePreview.setPreviewSize(640, 480);
                    facePreview.setZOrderMediaOverlay(true);
                    previewFrame.addView(facePreview);
                    facePreview.setErrorListener(new CameraPreviewView.ErrorListener() {
                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    facePreview.setCamera(camera);
                }
            }

            camera.setCallback(new PreviewCamera.ResultCallback() {
                @Override
                public void onResult(DetectResult result) {
                    if (isFinishing()) return;
                }

                @Override
                public void onError(String error) {
                }
            });

            camera.setStatusListener(new PreviewCamera.StatusListener() {

            });
            // cameraStarted is true only when a device is open. Otherwise the next onStart tries
            // again, and releaseCamera does nothing meanwhile.
            cameraStarted = camera.getCamera() != null;
            cameraUnavailable = !cameraStarted;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void back(View view) {
        finish();
    }
}
