/*
 * Records a short video while the record button is held and hands it to the hosting chat screen.
 * The surface built in onCreateView opens the camera through surfaceCreated. Pressing the button
 * starts a MediaRecorder on that camera, and the ticker posted on the main handler updates the
 * ring and the seconds every 100 ms. Release, cancel or the ten-second limit then ends the
 * recording through stopRecord. camera and recorder are the shared state: recording needs an open
 * camera and only one recorder at a time, and releaseRecorder must run before releaseCamera
 * because it relocks the camera.
 */
package com.tencent.qcloud.timchat.view;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;
import com.tencent.qcloud.timchat.utils.TimFileUtil;

import java.io.File;

/**
 * 小视频录制：按住录制，松开发送，最长10秒
 */
public class VideoInputDialog extends DialogFragment implements SurfaceHolder.Callback {

    private static final String TAG = "VideoInputDialog";
    /**
     * Limits in milliseconds: the ticker stops and sends a recording that reaches 10000 ms, and a
     * recording shorter than 1000 ms is deleted instead of sent.
     */
    private static final long MAX_TIME = 10000;
    private static final long MIN_TIME = 1000;

    @BindView(R.id.camera_preview)
    FrameLayout cameraPreview;
    @BindView(R.id.progress)
    CircularProgressBar progress;
    @BindView(R.id.btn_record)
    ImageButton btnRecord;
    @BindView(R.id.timeText)
    TextView timeText;
    @BindView(R.id.cameraSwitcher)
    ImageButton cameraSwitcher;
    @BindView(R.id.back)
    ImageButton back;
    @BindView(R.id.diaologVideoLayout)
    RelativeLayout diaologVideoLayout;
    @BindView(R.id.tips)
    TextView tips;

    private Unbinder unbinder;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder recorder;
    private String fileName;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Example: 4500 ms after the start the ring is set to 4500*100/10000 = 45 and the label shows
     * 4 with a quote mark, since the seconds use integer division.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long time = System.currentTimeMillis() - startTime;
            if (time >= MAX_TIME) {
                stopRecord(true);
                return;
            }
            progress.setProgress(time * 100f / MAX_TIME);
            timeText.setText(time / 1000 + "\"");
            handler.postDelayed(this, 100);
        }
    };

    public static void show(FragmentManager manager) {
        new VideoInputDialog().show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen black theme without a title, so the preview fills the screen.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tim_dialog_video_input, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Only the preview surface is built here; the camera is opened once this surface exists,
        // in surfaceCreated.
        SurfaceView surfaceView = new SurfaceView(getActivity());
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        cameraPreview.addView(surfaceView);
        // Switching needs a second camera, so the button is hidden on devices with only one.
        cameraSwitcher.setVisibility(Camera.getNumberOfCameras() > 1 ? View.VISIBLE : View.GONE);
        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(true);
                        break;
                    // A cancelled gesture, such as one a parent view takes over, ends the
                    // recording without sending it.
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        break;
                }
                // Returning true claims the whole gesture, so the UP or CANCEL that ends a
                // recording reaches this listener.
                return true;
            }
        });
        return view;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.cameraSwitcher) {
            // The camera can't change while the recorder holds it.
            if (recorder != null) {
                return;
            }
            cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            releaseCamera();
            openCamera();
        } else if (view.getId() == R.id.back) {
            dismiss();
        }
    }

    private void openCamera() {
        try {
            camera = Camera.open(cameraId);
            // Portrait preview; the orientation hint in startRecord matches this rotation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // After a failed open, camera is null again, so startRecord does nothing until a later
            // surface or switch opens a camera.
            releaseCamera();
            tips.setText("无法打开相机");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecord() {
        // Recording needs an open camera, and a second press while a recording runs is ignored.
        if (camera == null || recorder != null) {
            return;
        }
        // A timestamped name under the cache path; stopRecord uses the same name to send or delete
        // the file.
        fileName = "video_" + System.currentTimeMillis() + ".mp4";
        try {
            // The camera must be unlocked before MediaRecorder can use it, and releaseRecorder
            // locks it again. The setters then follow the order MediaRecorder requires: sources,
            // profile, output, preview, prepare, start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P));
            // Rotates the saved clip to match the portrait preview: 90 for the back camera, 270
            // for the front one.
            recorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            recorder.setOutputFile(TimFileUtil.getCacheFilePath(fileName));
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "start record failed", e);
            releaseRecorder();
            tips.setText("录制失败");
            return;
        }
        // startTime is set only once recording has really started, so the ticker and the
        // minimum-length check both measure from that point.
        startTime = System.currentTimeMillis();
        tips.setText("松开发送");
        handler.post(ticker);
    }

    /** Ends the recording; a video of at least one second is sent when send is true, else dropped. */
    private void stopRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        // The ticker is removed first so it can't call stopRecord again while this call runs.
        handler.removeCallbacks(ticker);
        boolean recorded = true;
        try {
            // MediaRecorder.stop throws when no usable data was written, for instance on a very
            // quick tap; the clip then counts as not recorded.
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        releaseRecorder();
        progress.setProgress(0);
        timeText.setText("");
        // Example: released 600 ms after the start, longEnough is false, so the file is deleted
        // and the tip says the recording was too short.
        boolean longEnough = System.currentTimeMillis() - startTime >= MIN_TIME;
        // All four must hold; if the host screen isn't a ChatView, nothing is sent and the file is
        // deleted.
        if (send && recorded && longEnough && getActivity() instanceof ChatView) {
            ((ChatView) getActivity()).sendVideo(fileName);
            dismiss();
        } else {
            new File(TimFileUtil.getCacheFilePath(fileName)).delete();
            tips.setText(longEnough ? "按住录制" : "录制时间太短");
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset then release frees the recorder; relocking the camera gives it back to the
            // preview and to the next recording.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recording is dropped before the camera goes, because releaseRecorder needs the
        // camera to relock it.
        stopRecord(false);
        releaseCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ticker is removed and the recorder and camera are freed before unbind, so no pending
        // tick touches views that are no longer bound.
        handler.removeCallbacks(ticker);
        releaseRecorder();
        releaseCamera();
        unbinder.unbind();
    }
}
