/*
 * Runs a stepwise device check for volume, camera and microphone, where `step` picks which screen
 * `showStep` draws and the bottom buttons move it forward or back. `next` and `pass` change `step`
 * and redraw. Camera frames come back through a preview helper callback, and the microphone test
 * records a fixed phrase whose score arrives in `handleEngineStop`. Flags such as
 * `permissionDenied`, `overallScore` and `recordCount` are shared by the step screens and the
 * button handlers, and they survive recreation through the saved-state bundle. On destroy the
 * camera and microphone outcomes are posted as one JSON message on EventBus.
 */
package com.jalrorix.wangxiao.detect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.valtaro.library.core.DetectResult;
import com.valtaro.library.core.PreviewCamera;
import com.valtaro.library.view.CameraPreviewView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.model.XSResult;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.wangxiao.R;
import com.jalrorix.wangxiao.R2;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.util.CameraAngleUtils;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetectionActivity extends AbsEvalActivity implements Camera.PreviewCallback, Handler.Callback {

    @BindView(R2.id.guide_layout)
    LinearLayout guideLayout;
    @BindView(R2.id.detect_layout)
    LinearLayout detectLayout;
    @BindView(R2.id.fl_camera_result)
    FrameLayout flCameraResult;

    @BindView(R2.id.tv_detect_content)
    TextView tvDetectContent;
    @BindView(R2.id.tv_detect_hint)
    TextView tvDetectHint;
    @BindView(R2.id.tv_detect_next)
    TextView tvDetectNext;
    @BindView(R2.id.tv_detect_pass)
    TextView tvDetectPass;
    @BindView(R2.id.tv_detect_title)
    TextView tvDetectTitle;


    @BindView(R2.id.tv_eval_content)
    TextView tvEvalContent;

    @BindView(R2.id.rl_record)
    RelativeLayout rlRecord;
    @BindView(R2.id.record_frame)
    FrameLayout recordFrame;
    @BindView(R2.id.iv_camera_detecting)
    ImageView ivCameraDetecting;
    @BindView(R2.id.iv_detect_start)
    ImageView ivDetectStart;
    @BindView(R2.id.iv_record)
    ImageView ivRecord;
    @BindView(R2.id.iv_detect_result)
    ImageView ivDetectResult;
    @BindView(R2.id.iv_detect_guide)
    ImageView ivDetectGuide;

    @BindView(R2.id.tv_record_hint)
    TextView tvRecordHint;
    @BindView(R2.id.tv_detect_result)
    TextView tvDetectResult;
    @BindView(R2.id.tv_record_result)
    TextView tvRecordResult;
    @BindView(R2.id.aspectRatioLayout)
    AspectRatioFrameLayout aspectRatioFrameLayout;
    @BindView(R2.id.tv_record_tips)
    TextView tvRecordTips;

    /**
     * Current screen. 0 draws nothing, 1 is volume, 2 is camera, 3 is microphone and 4 is
     * playback. Any other value makes `showStep` flag an error and finish.
     */
    private int step;

    /**
     * Last layout direction applied by `updateLayoutForOrientation`. It starts as portrait and is
     * re-applied on resume and by the delayed handler message.
     */
    private boolean portrait = true;
    /**
     * Last orientation constant this activity requested. The sensor listener compares against it
     * so that `setRequestedOrientation` and the camera-angle update run only when the bucket
     * actually changes.
     */
    private int orientation;
    private OrientationEventListener orientationListener;

    /**
     * Set when a camera or microphone check fails. It is shared by steps 2 to 4, so `next` opens
     * the app settings screen instead of advancing, and the record button is disabled at step 4.
     */
    private boolean permissionDenied;
    private Handler handler;
    /**
     * Number of finished scoring runs. `next` uses it to allow leaving step 3 after a zero score
     * only once this reaches 2.
     */
    private int recordCount;
    private boolean engineInitialized;

    private String wavPath;

    private CameraPreviewView cameraPreview;
    private PreviewCamera cameraHelper;
    private boolean cameraReady;


    /**
     * ACTION_DOWN starts a recording at step 3 and plays the last recording back at step 4.
     * ACTION_UP or ACTION_CANCEL stops the engine. Every branch returns false, so the view's own
     * touch handling still gets each event.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // At step 3 the scoring engine must have reported init success through
                    // `onSingEngineInitSuccess` before a recording can start.
                    if (!engineInitialized && step == 3) {
                        toast("引擎尚未初始化完成，请稍等...");
                        Logger2.logTagged("DetectionActivity", "event: " + event.getAction());
                        return false;
                    }
                    if (permissionDenied && step == 4) {
                        return false;
                    }
                    // Step 4 only plays back. It plays the file only if a path was set and the
                    // file exists on disk, and it never starts a new recording.
                    if (step == 4) {
                        if (!TextUtils.isEmpty(wavPath)) {
                            final File file = new File(wavPath);
                            if (file.exists()) {
                                Glide.with(DetectionActivity.this).load(R.drawable.wx_detect_play_record).into(ivRecord);
                                getExoUtil().play(Uri.fromFile(file));
                            }
                        }
                        return false;
                    }
                    // Each recording overwrites the same wav file in the app directory. That path
                    // is what step 4 later plays back.
                    wavPath = new File(FileUtils.getAppDir(DetectionActivity.this), "detect_audio.wav").getAbsolutePath();
                    String text = "I am Happy!";
                    String evalModel = "phrases";
                    tvRecordHint.setVisibility(View.VISIBLE);
                    startSingEngine(text, 0L, evalModel, wavPath, null);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    tvRecordHint.setVisibility(View.INVISIBLE);
                    stopSingEngine();

                    break;
            }
            return false;
        }
    };
    /**
     * -1 means no score has been received yet. Both `next` and `onSaveInstanceState` treat -1 as
     * "no result".
     */
    private int overallScore = -1;
    /**
     * Set only by `showStep`'s default branch. It is reported as `et_status` in the message posted
     * from `onDestroy`.
     */
    private boolean hasError;
    private boolean cameraDetected;
    private boolean cameraPass;
    private boolean microPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust the media stream, which is the stream used for the
        // volume test audio and for playback.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_detection);
        ButterKnife.bind(this);
        handler = new Handler(this);
        orientation = getRequestedOrientation();

        // Maps sensor degrees into buckets. 60–120 gives reverse landscape, 240–300 gives
        // landscape, and both 330–30 and 150–210 give portrait. Readings in the gaps between
        // buckets keep the current orientation. For example, a reading of 45 changes nothing,
        // while 90 switches to reverse landscape once.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                // -1 is the listener's value for a device lying flat or an unknown angle, so it is
                // only logged.
                if (orientation == -1) {
                    Logger2.trace("orientation:" + orientation);
                } else if (orientation >= 60 && orientation <= 120) {
                    if (DetectionActivity.this.orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        DetectionActivity.this.orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        updateCameraAngle(DetectionActivity.this.orientation);
                    }
                } else if (orientation >= 240 && orientation <= 300) {
                    if (DetectionActivity.this.orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        DetectionActivity.this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        updateCameraAngle(DetectionActivity.this.orientation);
                    }
                } else if (orientation >= 330 || orientation <= 30) {
                    if (DetectionActivity.this.orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        DetectionActivity.this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        updateCameraAngle(DetectionActivity.this.orientation);
                    }
                } else if (orientation >= 150 && orientation <= 210) {
                    // upside-down device is shown as normal portrait
                    if (DetectionActivity.this.orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        DetectionActivity.this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        updateCameraAngle(DetectionActivity.this.orientation);
                    }
                }
            }
        };

        // Restores fields before `onStart`, because `onStart` draws the screen for the restored
        // `step`.
        restoreState(savedInstanceState);
        tvRecordResult.setMovementMethod(new ScrollingMovementMethod());
        aspectRatioFrameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showStep(step);
        orientationListener.enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the layout half a second after resume, through `handleMessage`, in addition
        // to the immediate call below.
        handler.sendEmptyMessageDelayed(123, 500);
        updateLayoutForOrientation(portrait);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any recording or recorder when the activity leaves the screen. The sensor listener
        // is disabled too, so it cannot request orientations while stopped.
        stopAudioRecord();
        releaseRecorder();
        orientationListener.disable();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step");
            // Falls back to -1 because `onSaveInstanceState` stores the score only when it is not
            // -1.
            overallScore = savedInstanceState.getInt("overall", -1);
            wavPath = savedInstanceState.getString("wavPath");
            cameraDetected = savedInstanceState.getBoolean("camera_detect");
            permissionDenied = savedInstanceState.getBoolean("permission_denied");
            cameraPass = savedInstanceState.getBoolean("cameraPass");
            microPass = savedInstanceState.getBoolean("microPass");
        }
    }

    /**
     * Step 2 opens the camera before drawing, because `showCameraDetect` decides between preview
     * and settings prompt from `cameraReady`. Steps 3 and 4 release the camera, since only step 2
     * shows a preview.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                break;
            case 1:
                showVolumeDetect();
                break;
            case 2:
                Log.i("DetectionActivity", "setUI: ");
                initCamera();
                showCameraDetect();
                Log.i("DetectionActivity", "setUI: ");
                break;
            case 3:
                releaseCamera();
                showMicDetect();
                break;
            case 4:
                showRecordStep();
                releaseCamera();
                break;
            default:
                // Reached when `next` at step 4 takes `step` to 5, or when a restored value is out
                // of range. The activity finishes with the error flag set.
                hasError = true;
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Posts the change onto the preview view's queue. The null checks are repeated inside because
     * `releaseCamera` may have cleared `cameraHelper` before the runnable runs.
     */
    public void updateCameraAngle(final int rotation) {
        if (cameraPreview != null && cameraHelper != null) {
            cameraPreview.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraPreview != null && cameraHelper != null) {
                        Log.i("DetectionActivity", "updatePreview:run: " + rotation);
                        cameraPreview.setCameraAngle(CameraAngleUtils.getCameraAngle(rotation, cameraHelper.getCameraId()));
                    }
                }
            });
        }
    }

    /**
     * Switches between a stacked layout, with the guide above the detect panel, and a side-by-side
     * layout, with the guide left of the detect panel. Each constraint set is paired with an UNSET
     * on its opposite side so that the two arrangements never mix. The record frame is 241×185 dp
     * in portrait. In landscape it is 222×170 dp at steps 3 and 4 and 170×130 dp otherwise.
     */
    private void updateLayoutForOrientation(boolean portrait) {
        this.portrait = portrait;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) guideLayout.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) detectLayout.getLayoutParams();
        LinearLayout.LayoutParams recordLayoutParams = (LinearLayout.LayoutParams) recordFrame.getLayoutParams();
        if (portrait) {
            layoutParams.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.bottomToTop = R.id.detect_layout;
            guideLayout.setLayoutParams(layoutParams);

            layoutParams1.topToBottom = R.id.guide_layout;
            layoutParams1.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams1.leftToRight = ConstraintLayout.LayoutParams.UNSET;
            detectLayout.setLayoutParams(layoutParams1);

            recordLayoutParams.height = AppUtils.dp2px(this, 185);
            recordLayoutParams.width = AppUtils.dp2px(this, 241);
            recordFrame.setLayoutParams(recordLayoutParams);
        } else {
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            layoutParams.rightToLeft = R.id.detect_layout;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            guideLayout.setLayoutParams(layoutParams);

            layoutParams1.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams1.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            layoutParams1.leftToRight = R.id.guide_layout;
            layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
            detectLayout.setLayoutParams(layoutParams1);

            if (step == 3 || step == 4) {
                recordLayoutParams.height = AppUtils.dp2px(this, 170);
                recordLayoutParams.width = AppUtils.dp2px(this, 222);
            } else {
                recordLayoutParams.height = AppUtils.dp2px(this, 130);
                recordLayoutParams.width = AppUtils.dp2px(this, 170);
            }
            recordFrame.setLayoutParams(recordLayoutParams);
        }
    }

    /**
     * Playback screen. With a denied permission it shows the error text. Otherwise it shows a
     * "previous" button, which `pass` handles by stepping back to 3.
     */
    private void showRecordStep() {

        rlRecord.setVisibility(View.VISIBLE);
        ivDetectGuide.setVisibility(View.INVISIBLE);
        ivDetectResult.setVisibility(View.INVISIBLE);

        tvDetectNext.setText("完成");
        tvDetectContent.setText("请确认自己的录音可以正常播放");
        tvDetectPass.setVisibility(View.GONE);
        ivRecord.setOnTouchListener(recordTouchListener);
        if (permissionDenied) {
            tvEvalContent.setVisibility(View.VISIBLE);
            tvRecordResult.setVisibility(View.VISIBLE);
            ivRecord.setImageResource(R.drawable.wx_detect_record_normal);
            tvRecordResult.setText(R.string.record_permission_denied);
            tvRecordResult.setTextColor(0xFFFF3232);
        } else {
            tvRecordResult.setVisibility(View.INVISIBLE);
            tvDetectPass.setText("上一步");
            tvDetectPass.setTextColor(0xFF333333);
            tvDetectPass.setVisibility(View.VISIBLE);
            ivRecord.setImageResource(R.drawable.wx_detect_voice_3);
        }
    }

    /**
     * Removes the camera preview from its container and probes the recorder. A positive size from
     * `testAudio` counts as a working microphone, while zero, a negative value or any exception
     * counts as failure.
     */
    private void showMicDetect() {
        tvDetectTitle.setText("麦克风检测");
        tvDetectContent.setText("请按住话筒并朗读如下英文：");
        tvRecordResult.setVisibility(View.VISIBLE);
        ivDetectGuide.setVisibility(View.INVISIBLE);
        tvDetectResult.setVisibility(View.INVISIBLE);
        ivCameraDetecting.setVisibility(View.INVISIBLE);
        aspectRatioFrameLayout.removeView(cameraPreview);
        tvDetectResult.setVisibility(View.INVISIBLE);
        try {
            initAudioUtil(null);
            long minSize = testAudio();
            if (minSize > 0) {
                showMicResult(true);
            } else {
                showMicResult(false);
            }
        } catch (Exception e) {
            showMicResult(false);
        }
    }

    /**
     * The preview is shown only if the camera permission is granted and `initCamera` opened the
     * camera. Otherwise the settings prompt is drawn and `permissionDenied` is set, which makes
     * `next` open the app settings.
     */
    private void showCameraDetect() {
        Log.i("DetectionActivity", "setCameraDetectUI: ");
        // Stops any volume test audio still playing from step 1.
        getExoUtil().setPlayWhenReady(false);
        tvDetectTitle.setText("摄像头检测");
        if (!PermissionUtils.hasPermission(this, Manifest.permission.CAMERA) || !cameraReady) {
            tvDetectContent.setText("咦，摄像头权限居然被关闭了，要劳驾客官您手动开启一下咯！");
            tvDetectNext.setText("设置");
            permissionDenied = true;
            tvDetectPass.setVisibility(View.VISIBLE);
            ivDetectGuide.setVisibility(View.VISIBLE);
            aspectRatioFrameLayout.setVisibility(View.GONE);
            Glide.with(this).load(R.drawable.wx_detect_camera).into(ivDetectGuide);
        } else {
            Glide.with(this).load(R.drawable.wx_detect_normal).into(ivDetectStart);
            ivDetectGuide.setVisibility(View.INVISIBLE);
            tvDetectContent.setText("请确认自己的正脸出现在摄像头区域");
            tvDetectPass.setVisibility(View.GONE);
            tvDetectNext.setText("下一步");

            ivCameraDetecting.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.wx_detect_camera_anim).into(ivCameraDetecting);
            tvDetectResult.setVisibility(View.INVISIBLE);
            // A face seen earlier, including one restored from saved state, shows the success
            // result at once instead of the scanning animation.
            if (cameraDetected) {
                ivCameraDetecting.setVisibility(View.INVISIBLE);
                tvDetectResult.setVisibility(View.VISIBLE);
                cameraPass = true;
            }
            aspectRatioFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showVolumeDetect() {

        Glide.with(this).load(R.drawable.wx_detect_normal).into(ivDetectStart);
        Glide.with(this).load(R.drawable.wx_detect_volume).into(ivDetectGuide);
        tvDetectTitle.setText("音量检测");
        tvDetectContent.setText("请适当调整音量，确保音量合适");
        tvDetectPass.setVisibility(View.GONE);
        tvDetectNext.setText("下一步");
        playVolumeAudio();
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    private void playVolumeAudio() {
        String audioPath = "file:///android_asset/wx_detect_volume.mp3";
        Logger2.log("playAudioList: " + audioPath);
        getExoUtil().play(Uri.parse(audioPath));
    }

    /**
     * Records the outcome in `microPass`. On success it restores a score from an earlier run, if
     * any, and starts the scoring engine only if it has not finished initializing yet. On failure
     * it hides the record area and turns `next` into a settings button.
     */
    private void showMicResult(boolean success) {
        tvDetectTitle.setText("麦克风检测");
        tvDetectPass.setVisibility(View.GONE);
        microPass = success;
        if (success) {
            Glide.with(this).load(R.drawable.wx_detect_success).into(ivDetectStart);
            tvDetectContent.setText("请按住话筒并朗读如下英文：");
            ivDetectGuide.setVisibility(View.GONE);
            ivRecord.setImageResource(R.drawable.wx_detect_record_normal);
            rlRecord.setVisibility(View.VISIBLE);
            tvDetectNext.setText("下一步");
            ivRecord.setOnTouchListener(recordTouchListener);
            if (overallScore != -1) {
                String text = "评分：" + overallScore + "分";
                tvRecordResult.setText(text);
                // Scores below 60 are drawn red and the rest green. For example, 59 is red and 60
                // is green. This matches `handleEngineStop`.
                if (overallScore < 60) {
                    tvRecordResult.setTextColor(0xFFFE555C);
                } else {
                    tvRecordResult.setTextColor(0xFF1FDB15);
                }

                if (overallScore == 0) {
                    ivDetectResult.setVisibility(View.INVISIBLE);
                    tvRecordTips.setVisibility(View.VISIBLE);
                } else {
                    ivDetectResult.setVisibility(View.VISIBLE);
                    tvRecordTips.setVisibility(View.INVISIBLE);
                }
            }
            permissionDenied = false;
            if (!engineInitialized) {
                initSingEngine("offline_xs");
            }
        } else {
            rlRecord.setVisibility(View.INVISIBLE);
            tvDetectPass.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.wx_detect_fail).into(ivDetectStart);
            tvDetectContent.setText("咦，麦克风权限居然被关闭了，要劳驾客官您手动开启一下喽！");
            ivDetectGuide.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.wx_detect_mirophone).into(ivDetectGuide);
            permissionDenied = true;
            tvDetectNext.setText("设置");
        }
    }

    /**
     * Does nothing once the camera is open. The preview helper and its callbacks are built at most
     * once per helper instance, and the preview view is created and added to the layout only the
     * first time the camera opens.
     */
    private void initCamera() {
        if (cameraReady) {
            return;
        }
        Log.i("DetectionActivity", "initCameraAndPreview: 0");
        if (cameraHelper == null) {
            cameraHelper = new PreviewCamera();
            cameraHelper.setCallback(new PreviewCamera.ResultCallback() {
                @Override
                public void onError(String s) {
                    Log.i("DetectionActivity", "onError: " + s);
                }

                @Override
                public void onResult(DetectResult result) {
                    // Any result status below 4 counts as a detected face. The callback may arrive
                    // off the UI thread, so the views are updated on it through `runOnUiThread`.
                    if (result.status < 4) {
                        Log.i("DetectionActivity", "onEvent: " + result.status);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onCameraDetected();
                            }
                        });
                    }
                }
            });
        }
        cameraReady = cameraHelper.openCamera(this);
        if (cameraReady) {
            if (cameraPreview == null) {
                Log.i("DetectionActivity", "initCameraAndPreview: 1");
                cameraPreview = new CameraPreviewView(this, cameraHelper);
                cameraPreview.setPreviewSize(640, 480);
                // A preview error at step 2 releases the camera and redraws the step. Because
                // `cameraReady` is now false, that redraw shows the settings prompt. At other
                // steps the error only clears `cameraReady`.
                cameraPreview.setErrorListener(new CameraPreviewView.ErrorListener() {
                    @Override
                    public void onError() {
                        if (step == 2) {
                            releaseCamera();
                            permissionDenied = false;
                            cameraReady = false;
                            showCameraDetect();
                        } else {
                            cameraReady = false;
                        }
                    }
                });
                cameraPreview.setSizeChangeListener(new CameraPreviewView.SizeChangeListener() {
                    @Override
                    public void onSizeChange(int width, int height, int rotation) {
                        Log.i("DetectionActivity", "onSizeChange: " + width + "  " + height + "  " + rotation);
                        // A 90° or 270° sensor rotation swaps width and height. For example,
                        // 640×480 at 90° gives 480/640 = 0.75, while at 0° it gives 640/480 ≈
                        // 1.33.
                        if (rotation == 90 || rotation == 270) {
                            aspectRatioFrameLayout.setAspectRatio(height * 1.0f / width);
                        } else {
                            aspectRatioFrameLayout.setAspectRatio(width * 1.0f / height);
                        }
                    }
                });
                aspectRatioFrameLayout.addView(cameraPreview);
            }
        }
        updateCameraAngle(orientation);
        permissionDenied = false;
    }

    /**
     * Guarded by `cameraDetected`, so repeated detection results after the first one change
     * nothing.
     */
    private void onCameraDetected() {
        if (cameraDetected) {
            return;
        }
        ivCameraDetecting.setVisibility(View.INVISIBLE);
        tvDetectResult.setVisibility(View.VISIBLE);
        cameraDetected = true;
        cameraPass = true;
    }

    /**
     * Playback state only matters from step 4 onward. When playback ends or pauses, the record
     * button's image is reset from the "playing" image back to the idle one.
     */
    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        if (step < 4) {
            return;
        }
        if (playbackState == Player.STATE_ENDED || !playWhenReady) {
            ivRecord.setImageResource(R.drawable.wx_detect_voice_3);
        }
    }

    @Override
    public void playError(ExoPlaybackException error) {
        super.playError(error);
        ivRecord.setImageResource(R.drawable.wx_detect_voice_3);
    }

    /**
     * Step 1 always advances. At step 3 it opens the settings screen if the microphone was denied,
     * finishes if no score exists yet, and advances after a nonzero score or once two recordings
     * are done. Otherwise it stays. For example, a first score of 0 leaves `recordCount` at 1 and
     * the button does nothing, while a second score of 0 makes it 2 and lets the user advance. At
     * step 4 the increment to 5 ends the activity through `showStep`.
     */
    @OnClick(R2.id.tv_detect_next)
    void next() {
        if (step != 1) {
            if (step == 3) {
                if (permissionDenied) {
                    openAppSettings();
                    return;
                } else if (overallScore == -1) {
                    finish();
                    return;
                } else if (recordCount >= 2 || overallScore != 0) {
                    tvRecordTips.setVisibility(View.GONE);
                } else {
                    return;
                }
            } else if (step == 2) {
                if (permissionDenied) {
                    openAppSettings();
                    return;
                }
                flCameraResult.setVisibility(View.GONE);
                // `showStep` does not re-run the layout update, so the larger landscape record
                // frame used at steps 3 and 4 is applied here before moving on.
                if (!portrait) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recordFrame.getLayoutParams();
                    params.height = AppUtils.dp2px(DetectionActivity.this, 170);
                    params.width = AppUtils.dp2px(DetectionActivity.this, 222);
                    recordFrame.setLayoutParams(params);
                }
            }
        }
        step++;
        showStep(step);
    }

    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Step 0 closes the check, and step 3 with a denied microphone also finishes. Step 4 goes back
     * to the recording step, and any other step skips forward.
     */
    @OnClick(R2.id.tv_detect_pass)
    void pass() {
        if (step == 0) {
            releaseCamera();
            finish();
            return;
        }
        if (step == 3 && permissionDenied) {
            finish();
            return;
        }
        if (step == 4) {
            step--;
        } else {
            step++;
        }
        showStep(step);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("step", step);
        // The score and path are written only when set, so restoring uses the defaults of -1 and
        // null for them.
        if (overallScore != -1) {
            outState.putInt("overall", overallScore);
        }
        if (wavPath != null) {
            outState.putString("wavPath", wavPath);
        }
        outState.putBoolean("permission_denied", permissionDenied);
        outState.putBoolean("camera_detect", cameraDetected);
        outState.putBoolean("cameraPass", cameraPass);
        outState.putBoolean("microPass", microPass);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads `step` again, but this callback runs after `onStart`, which has already drawn the
        // screen from the value `restoreState` loaded in `onCreate`.
        step = savedInstanceState.getInt("step", 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSingEngineInitSuccess() {
        engineInitialized = true;
    }

    @Override
    protected void handleEngineStop(Object obj) {
        // A missing engine result, or JSON that does not parse into a result, falls through to the
        // error display below.
        if (obj != null) {
            XSResult result = AppUtils.fromJson(obj.toString(), XSResult.class);
            if (result != null) {
                overallScore = result.getResult().getOverall();
                String text = "评分：" + overallScore + "分";
                tvRecordResult.setText(text);
                if (overallScore < 60) {
                    tvRecordResult.setTextColor(0xFFFE555C);
                } else {
                    tvRecordResult.setTextColor(0xFF1FDB15);
                }

                if (overallScore == 0) {
                    ivDetectResult.setVisibility(View.INVISIBLE);
                    tvRecordTips.setText(R.string.record_score_zero);
                    tvRecordTips.setVisibility(View.VISIBLE);
                    // After a zero score the `next` text is greyed out on the first run only. This
                    // mirrors `next`, which refuses to leave step 3 until `recordCount` reaches 2
                    // when the score is 0.
                    if (recordCount == 0) {
                        tvDetectNext.setTextColor(0xFFE5E5E5);
                    } else {
                        tvDetectNext.setTextColor(0xFF333333);
                    }
                } else {
                    tvRecordTips.setVisibility(View.GONE);
                    ivDetectResult.setVisibility(View.VISIBLE);
                    tvDetectNext.setTextColor(0xFF333333);
                }
                recordCount++;
                return;
            }
        }
        showRecordError();
    }

    @Override
    protected void handleEngineError(int errorId, String errorInfo) {
        showRecordError();
    }

    private void showRecordError() {
        ivDetectResult.setVisibility(View.INVISIBLE);
        tvRecordResult.setText(R.string.record_permission_denied);
        tvRecordResult.setTextColor(0xFFFF3232);
    }

    @Override
    protected void onDestroy() {
        // Reports the outcome before teardown as a JSON map with the error flag and the camera and
        // microphone pass flags, posted on the default EventBus.
        HashMap<String, Object> msg = new HashMap<>();
        msg.put("command", "message");
        msg.put("message", "eq_test_result");
        msg.put("et_status", hasError);
        msg.put("cam_result", cameraPass);
        msg.put("mic_result", microPass);
        EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(msg), "eq_test_result"));
        super.onDestroy();
        Log.i("DetectionActivity", "onDestroy: ");
        releaseCamera();
    }

    /**
     * Stops the preview and detaches the frame callback before releasing the helper. Nulling the
     * helper makes a second call do nothing and makes `updateCameraAngle` skip its work.
     */
    private void releaseCamera() {
        if (cameraHelper != null) {
            cameraHelper.pausePreview();
            cameraHelper.setPreviewCallback(null);
            cameraHelper.release();
            cameraHelper = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        // Closes the check when a stage change event carries one specific stage name.
        if ("中断答题中".equals(event.stage.name)) {
            finish();
        }
    }

    /**
     * Handles only message 123, the delayed layout refresh posted from `onResume`, and reports any
     * other message as not handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 123) {
            updateLayoutForOrientation(portrait);
            return true;
        }
        return false;
    }
}
