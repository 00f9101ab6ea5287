/*
 * Shows a camera preview with status overlays and a hand-raise button, opens the camera once the
 * CAMERA permission is granted, and feeds detection results into timing counters on the host
 * activity. The flags cameraOpened, cameraFailed, handRaised and faceDetecting, together with
 * activity.getCurrentIndex(), are reduced by cameraStatus to a code from 0 to 5. updateViews turns
 * that code into the visibility of the tip area, error button, hand button and preview frame. Each
 * detection result posts a hand-icon message, adds elapsed frame time to activity.focus and
 * activity.userPresent, and can trigger a state upload at most once per 60 seconds. A first
 * preview error releases the detector and retries, while a second one marks the camera as failed.
 */
package com.jalrorix.wangxiao;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaro.library.core.DetectResult;
import com.valtaro.library.core.PreviewCamera;
import com.valtaro.library.view.CameraPreviewView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.jalrorix.util.Logger2;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.wangxiao.event.QueryUserStatusEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.ScreenOrientationChangedEvent;
import com.jalrorix.wangxiao.util.CameraAngleUtils;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.util.guide.GuidePopup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraFragment extends BaseWXFragment {
    private static final String TAG = "CameraFragment";
    /**
     * Message code that moves the hand-icon update from the detector callback onto the fragment's
     * handler.
     */
    private static final int MSG_HAND_STATUS = 1000;
    /**
     * Values carried in arg1 of MSG_HAND_STATUS messages.
     */
    private static final int HUNM_HAND_UP = 0;
    private static final int HUNM_HAND_DOWN = 1;

    private AspectRatioFrameLayout cameraFrame; // 摄像头区域
    private ImageView handImage; // 举手按钮
    private ImageView errorImage; // 重试按钮
    private TextView tipText; // 摄像头提示
    private View statusLayout; // 摄像头提示区域
    private CameraPreviewView cameraView;
    private PreviewCamera faceDetector;
    private boolean cameraOpened = false; // 摄像头是否已经打开
    private boolean handRaised = false; // 是否举手了
    boolean viewCreated = false; // view是否创建完毕
    private boolean cameraFailed = false; // 打开摄像头是否失败
    private boolean faceDetecting = false; // 是否在进行人脸检测状态
    /**
     * -1 means no orientation has been applied yet. It is reset whenever the detector is released,
     * so the next applyOrientation call reapplies even an unchanged value.
     */
    private int lastOrientation = -1;
    /**
     * Starts at 0, so the first detection result already passes the 60000 ms check in onResult and
     * can upload at once.
     */
    private long lastUploadTime = 0L;
    /**
     * 0 means no earlier frame; the first frame after a start or stop therefore contributes 0 ms
     * to the counters.
     */
    private long lastFrameTime;
    /**
     * Set by stopCamera and cleared by startCamera. While it is true, results still update the
     * hand icon but skip the timing and upload steps.
     */
    private boolean stopped;
    /**
     * Counts consecutive preview errors; it is only ever 0 or 1, see onCameraError.
     */
    private int retryCount;

    /**
     * The flag is stored under "FaceDetect" and read back in onCreate; a missing key reads as
     * false.
     */
    public static CameraFragment newInstance(boolean faceDetect) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putBoolean("FaceDetect", faceDetect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so events keep arriving while the view is destroyed
        // and recreated.
        EventBus.getDefault().register(this);
        Bundle args = getArguments();
        if (args != null) {
            faceDetecting = args.getBoolean("FaceDetect");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_HAND_STATUS) {
            // arg1 is HUNM_HAND_UP for the hand-up icon and any other value for hand-down.
            handImage.setImageResource(msg.arg1 == HUNM_HAND_UP ? R.drawable.wx_ic_camera_handup : R.drawable.wx_ic_camera_handdown);
            return true;
        }
        return super.handleMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
        refreshStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenOrientationChanged(ScreenOrientationChangedEvent event) {
        Logger2.info(TAG, "onScreenOrientationChanged: " + event.orientation);
        applyOrientation(event.orientation);
    }

    /**
     * Does nothing if the orientation is unchanged or no camera exists yet. The detector is told
     * at once, and the preview angle is posted to the handler. The runnable re-checks both fields
     * because stopCamera or onDestroyView may null them before it runs.
     */
    private void applyOrientation(int orientation) {
        if (lastOrientation != orientation && cameraView != null && faceDetector != null) {
            faceDetector.setOrientation(orientation);
            lastOrientation = orientation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraView != null && faceDetector != null) {
                        Logger2.info(TAG, "updatePreview, orientation=" + orientation);
                        cameraView.setCameraAngle(CameraAngleUtils.getCameraAngle(orientation, faceDetector.getCameraId()));
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 摄像头Frame
        cameraFrame = (AspectRatioFrameLayout) view.findViewById(R.id.cameraFrame);
        handImage = (ImageView) view.findViewById(R.id.hand);
        errorImage = (ImageView) view.findViewById(R.id.cameraError);
        tipText = (TextView) view.findViewById(R.id.cameraTip);
        statusLayout = view.findViewById(R.id.cameraStatusLayout);
        viewCreated = true;
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCamera();
            }
        });
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryCamera();
            }
        });
        // 举手按钮
        handImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //忙的时候点击无效
                if (activity.isBusy()) {
                    return;
                } else if (activity.getCurrentIndex() == 1) {
                    return;
                }
                handRaised = !handRaised;
                if (handRaised) {
                    if (!activity.isCurrentStage("中断答题中")) {
                        if (disposable != null) {
                            disposable.dispose();
                        }
                        disposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        try {
                                            GuidePopup.showGuideForView(activity, cameraFrame, GuideInfo.CAMERA_OPEN);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }
                updateViews();
            }
        });
        // updateViews runs after the request and shows whatever state startCamera has reached by
        // then, which is status 0 ("connecting") if the camera has not opened.
        requestCameraPermission();
        updateViews();
    }

    /**
     * Both the error button and the tip area lead here. It simply repeats the permission request,
     * and the granted action opens the camera again.
     */
    protected void retryCamera() {
        requestCameraPermission();
    }

    public void refreshStatus() {
        // Does nothing until onViewCreated has looked up the views.
        if (viewCreated) {
            updateViews();
        }
    }

    /**
     * 打开摄像头
     */
    public void requestCameraPermission() {
        PermissionUtils.requestPermissions(getActivity(),
                new PermissionUtils.PermissionGrantedAction() {
                    @Override
                    public void action() {
                        startCamera();
                    }
                },
                new PermissionUtils.PermissionDeniedAction() {
                    @Override
                    public void onDenied() {

                    }
                }, Manifest.permission.CAMERA);
    }

    /**
     * The flag is stored even when no detector exists. Detection is paused or resumed only on an
     * existing detector.
     */
    public void setFaceDetecting(boolean detecting) {
        faceDetecting = detecting;
        if (faceDetector != null) {
            if (detecting) {
                faceDetector.resumeDetection();
            } else {
                faceDetector.pauseDetection();
            }
        }
        updateViews();
    }

    private void updateViews() {
        if (!viewCreated) return;
        int status = cameraStatus();
        Logger2.debug(TAG, "cameraStatus >>>>>>>>> " + status);
        Logger2.debug(TAG, "faceDetecting >>>>>>>>> " + faceDetecting);
        // Status 3 and 4 differ in the frame: with detection off, 3 makes it INVISIBLE, which
        // keeps its layout space, while 4 always hides it that way. Status 1 shows only the error
        // button, and only while detecting.
        switch (status) {
            case 0:
                tipText.setText("摄像头连接中...");
                statusLayout.setVisibility(View.VISIBLE);
                handImage.setVisibility(View.GONE);
                cameraFrame.setVisibility(View.GONE);
                errorImage.setVisibility(View.GONE);
                break;
            case 1:
                statusLayout.setVisibility(View.GONE);
                handImage.setVisibility(View.GONE);
                cameraFrame.setVisibility(View.GONE);
                errorImage.setVisibility(faceDetecting ? View.VISIBLE : View.GONE);
                break;
            case 2:
                tipText.setText("摄像头出错");
                statusLayout.setVisibility(View.VISIBLE);
                handImage.setVisibility(View.GONE);
                cameraFrame.setVisibility(View.GONE);
                errorImage.setVisibility(View.GONE);
                break;
            case 3:
                statusLayout.setVisibility(View.GONE);
                handImage.setVisibility(faceDetecting ? View.VISIBLE : View.GONE);
                cameraFrame.setVisibility(faceDetecting ? View.VISIBLE : View.INVISIBLE);
                errorImage.setVisibility(View.GONE);
                break;
            case 4:
                statusLayout.setVisibility(View.GONE);
                handImage.setVisibility(faceDetecting ? View.VISIBLE : View.GONE);
                cameraFrame.setVisibility(View.INVISIBLE);
                errorImage.setVisibility(View.GONE);
                break;
            case 5:
                statusLayout.setVisibility(View.GONE);
                handImage.setVisibility(faceDetecting ? View.VISIBLE : View.GONE);
                cameraFrame.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 摄像头状态，0:摄像头未打开 1:只显示错误按钮 2:摄像头出错 3:已举手 4:未举手 5:显示摄像头画面
     */
    private int cameraStatus() {
        // Worked cases: opened with index 2 and hand down gives 4; opened with index 1 gives 5
        // whatever the hand state; failed with index 1 gives 2, otherwise 1; not yet opened gives
        // 0.
        if (activity == null) {
            return 0;
        }
        if (cameraOpened) {
            if (activity.getCurrentIndex() == 1) {
                return 5;
            } else {
                return handRaised ? 3 : 4;
            }

        } else if (cameraFailed) {
            if (activity.getCurrentIndex() == 1) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    /**
     * 开启摄像头
     */
    public void startCamera() {
        Logger2.debug("startCamera:" + cameraOpened);
        // Repeat calls while the camera is open are ignored, so a retry tap cannot open it twice.
        if (cameraOpened) return;
        try {
            // An existing detector is reused; stopCamera and onCameraError null it, so a restart
            // after either one creates a fresh instance.
            if (faceDetector == null) {
                this.faceDetector = new PreviewCamera();
            }
            boolean result = faceDetector.openCamera(getActivity());
            if (result) {
                // The preview view is created once and added to cameraFrame. Its error listener
                // routes preview failures into onCameraError.
                if (cameraView == null) {
                    cameraView = new CameraPreviewView(getActivity(), faceDetector);
                    cameraView.setPreviewSize(640, 480);
                    // 将cameraView置于surfaceView的上层
                    cameraView.setZOrderMediaOverlay(true);
                    cameraFrame.addView(cameraView);
                    cameraView.setErrorListener(new CameraPreviewView.ErrorListener() {
                        @Override
                        public void onError() {
                            onCameraError();
                        }
                    });
                    cameraView.setSizeChangeListener(new CameraPreviewView.SizeChangeListener() {
                        @Override
                        public void onSizeChange(int width, int height, int rotation) {
                            Logger2.info(TAG, "onSizeChange: " + width + "x" + height + " orientation=" + rotation);
                            // The ratio is flipped for sideways rotation. For example, 640x480 at
                            // rotation 90 gives 480/640 = 0.75, and at rotation 0 gives 640/480 ≈
                            // 1.33.
                            if (rotation == 90 || rotation == 270) {
                                cameraFrame.setAspectRatio(1f * height / width);
                            } else {
                                cameraFrame.setAspectRatio(1f * width / height);
                            }
                        }
                    });
                    applyOrientation(activity.getCurrentOrientation());
                } else {
                    // The preview view is built once per view; after a restart it is bound to the new
                    // detector and the orientation is reapplied.
                    cameraView.setCamera(faceDetector);
                    applyOrientation(activity.getCurrentOrientation());
                }
            }

            // The callback is installed even when openCamera returned false. Whether the camera
            // counts as opened is decided afterwards from getCamera().
            faceDetector.setCallback(new PreviewCamera.ResultCallback() {
                @Override
                public void onError(String errorMsg) {
                    Logger2.debug("FaceListener.onError: " + errorMsg);
                }

                @Override
                public void onResult(DetectResult result) {
                    // Any pending icon message is dropped before sending, so at most one queued
                    // update holds the latest status.
                    handler.removeMessages(MSG_HAND_STATUS);
                    Message msg = handler.obtainMessage(MSG_HAND_STATUS);
                    // A status below 4 shows the hand-up icon; 4 and above show hand-down.
                    msg.arg1 = result.status < 4 ? HUNM_HAND_UP : HUNM_HAND_DOWN;
                    handler.sendMessage(msg);
                    if (stopped) return;
                    long now = System.currentTimeMillis();
                    // Example: frames at 1000 and 1040 ms give frameTime 40. The first frame after
                    // a start gives 0 because lastFrameTime is 0.
                    long frameTime = lastFrameTime == 0 ? 0 : now - lastFrameTime;
                    lastFrameTime = now;
                    if (result.status == 0 && activity != null) {
                        // The elapsed milliseconds go to focus only for status 0 and to
                        // userPresent for any status below 5.
                        activity.focus += frameTime;
                    }
                    if (result.status < 5 && activity != null) {
                        activity.userPresent += frameTime;
                    }
                    // lastUploadTime advances even when the stage is not "视频授课", so the next
                    // upload check waits another full 60 seconds.
                    if (now - lastUploadTime >= 60000) {
                        if (activity != null && activity.isCurrentStage("视频授课")) {
                            uploadFaceStatus();
                        }
                        lastUploadTime = now;
                    }
                }
            });
            stopped = false;
            // cameraOpened comes from the detector's camera object rather than from openCamera's
            // return value, and cameraFailed is kept as its opposite.
            cameraOpened = faceDetector.getCamera() != null;
            cameraFailed = !cameraOpened;
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger2.error(TAG, "初始化相机失败：" + e);
            cameraFailed = true;
        }
        updateViews();
    }

    /**
     * The first error releases the detector and re-requests permission; the kept cameraView is
     * rebound through setCamera in startCamera. A second consecutive error marks failure and
     * resets the counter, so a later error gets one retry again.
     */
    protected void onCameraError() {
        cameraOpened = false;
        if (retryCount > 0) {
            cameraFailed = true;
            updateViews();
            retryCount = 0;
        } else {
            retryCount++;
            if (faceDetector != null) {
                faceDetector.pausePreview();
                faceDetector.setPreviewCallback((Camera.PreviewCallback) null);
                faceDetector.release();
                faceDetector = null;
                // Resetting lastOrientation makes the new detector receive the current orientation
                // in startCamera.
                lastOrientation = -1;
            }
            requestCameraPermission();
        }
    }

    /**
     * 关闭摄像头
     */
    public void stopCamera(boolean updateImmediate) {
        Logger2.debug("stopCamera:" + cameraOpened);
        if (!cameraOpened) return;
        if (faceDetector != null) {
            cameraOpened = false;
            cameraFailed = false;
            if (updateImmediate) {
                updateViews();
            }
            faceDetector.pausePreview();
            faceDetector.setPreviewCallback((Camera.PreviewCallback) null);
            faceDetector.release();
            faceDetector = null;
            lastFrameTime = 0;
            lastOrientation = -1;
            stopped = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCamera(false);
        // Dropping the preview view makes the next startCamera build a new one inside the new
        // view's cameraFrame.
        cameraView = null;
        lastOrientation = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueryUserStatus(QueryUserStatusEvent event) {
        uploadFaceStatus();
    }

    private void uploadFaceStatus() {
        Logger2.debug(TAG, "uploadFaceStatus");
        activity.uploadUserState();
    }

    public View getCameraFrame() {
        return cameraFrame;
    }

    public boolean isFaceDetectingState() {
        // && binds tighter than ||, so this is true for status 3 whatever faceDetecting is, and
        // for status 5 only while detecting; cameraStatus may be evaluated twice.
        return cameraStatus() == 3 || cameraStatus() == 5 && faceDetecting;
    }

}
