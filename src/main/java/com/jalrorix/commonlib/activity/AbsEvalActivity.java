package com.jalrorix.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.Gson;
import com.jalrorix.commonlib.R;
import com.jalrorix.commonlib.model.EvalResult;
import com.lanvatia.core.AiSpeechEngine;
import com.lanvatia.core.listeners.AiSpeechEngineListener;
import com.uraroji.garage.android.lame.AudioUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Base of the screens that play audio and video (one ExoPlayer helper per screen), record the user and have the
 * recording scored by the speech engine.
 */
public abstract class AbsEvalActivity extends BaseActivity implements com.google.android.exoplayer.lib.b.PlayerCallback {
    protected static final int REQUEST_VIDEO_PLAY = 0x5c03;

    private com.google.android.exoplayer.lib.b exoUtil;
    protected AudioUtil recorder;
    private AiSpeechEngine engine;
    private EngineResultCallback engineCallback;
    private String evalType;
    private String engineType;
    private String engineUserId;
    private File engineRecordFile;
    private VideoPlayCallback videoPlayCallback;

    public interface EngineResultCallback {
        void onInitFinished(boolean success, int errorCode, String error);

        void onVolumeChanged2(int volume);

        void onResult2(EvalResult result);

        void onError3(int errorCode, String errorMsg);

        void onCanceled();
    }

    public interface VideoPlayCallback {
        void onVideoResult(String url, String data, boolean completed, String extra);
    }

    public com.google.android.exoplayer.lib.b getExoUtil() {
        if (exoUtil == null && !isFinishing()) {
            exoUtil = new com.google.android.exoplayer.lib.b(this);
            exoUtil.setPlayerCallback(this);
        }
        return exoUtil;
    }

    protected void playPause() {
        getExoUtil().pauseOrResume();
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void playUpdate(long position, long bufferedPosition, long duration) {
    }

    @Override
    public void playError(ExoPlaybackException error) {
        toast("播放出错");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exoUtil != null) {
            exoUtil.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exoUtil != null) {
            exoUtil.release();
            exoUtil = null;
        }
        if (engine != null) {
            engine.release();
            engine = null;
        }
        engineCallback = null;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public void vibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    protected int initAudioUtil(AudioUtil.VolumeCallBack callBack) {
        int sampleRateInHz = 44100;
        // From API 17 on, the device's native output sample rate is used, otherwise 44100 Hz. The
        // rate chosen is returned to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            String sampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            sampleRateInHz = Integer.parseInt(sampleRateStr);
        }
        recorder = new AudioUtil(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO);
        recorder.setVolumeCallBack(callBack);
        return sampleRateInHz;
    }

    public void cutRecordFile(double secondsToCut) throws IOException {
        recorder.cutFile(secondsToCut);
    }

    public int getMsPerBuffer() {
        return recorder.getMsPerBuffer();
    }

    public void releaseRecorder() {
        recorder.release();
    }

    public void startMp3(File mp3File, boolean append) throws FileNotFoundException {
        recorder.startMp3(mp3File, append);
    }

    public int testAudio() {
        return recorder.testAudio();
    }

    protected void stopAudioRecord() {
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
    }

    protected double getVolume() {
        return recorder != null ? recorder.getVolume() : 0;
    }

    /**
     * Prepares the speech engine for one kind of exercise (evalType such as "word" or "phrases"); the callback
     * hears whether it is ready, the volume while recording and the score.
     */
    public void initEngineNoUI(String evalType, String engineType, String userId, EngineResultCallback callback,
                               boolean preload) {
        this.evalType = evalType;
        this.engineType = engineType;
        this.engineUserId = userId;
        this.engineCallback = callback;
        if (engine == null) {
            JSONObject appConfig = new JSONObject();
            try {
                appConfig.put("appKey", getString(R.string.bases_eval_app_key));
                appConfig.put("secretKey", getString(R.string.bases_eval_secret_key));
                appConfig.put("userId", userId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            engine = new AiSpeechEngine(getApplicationContext(), appConfig);
            engine.setAiSpeechEngineListener(engineListener);
        }
        if (engineCallback != null) {
            boolean ready = engine.isInitialized();
            engineCallback.onInitFinished(ready, ready ? 0 : -1, ready ? null : "评测引擎初始化失败");
        }
    }

    public void initSingEngine(String engineType) {
        this.engineType = engineType;
    }

    public void setEvalType(String evalType) {
        this.evalType = evalType;
    }

    public void startEngine(String refText) {
        startCSEngine(refText, 0, evalType, null);
    }

    public void startSingEngine(String refText, long textLength, String evalType, String savePath, String userId) {
        if (userId != null) {
            engineUserId = userId;
        }
        startCSEngine(refText, textLength, evalType, savePath);
    }

    /**
     * Records the reading of refText into wavPath (a file in the cache when null) and has it scored.
     */
    public void startCSEngine(String refText, long textLength, String evalType, String wavPath) {
        if (engine == null) {
            if (engineCallback != null) {
                engineCallback.onError3(-1, "评测引擎未初始化");
            }
            return;
        }
        this.evalType = evalType;
        engineRecordFile = wavPath != null ? new File(wavPath) : new File(getCacheDir(), "eval_" + System.currentTimeMillis() + ".wav");
        JSONObject coreCfg = new JSONObject();
        try {
            coreCfg.put("coreType", evalType);
            coreCfg.put("refText", refText);
            coreCfg.put("engineType", engineType);
            coreCfg.put("userId", engineUserId);
            if (textLength > 0) {
                coreCfg.put("textLength", textLength);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        float interval = textLength > 0 ? Math.max(2f, textLength * 0.6f) : 20f;
        if (engine.start(engineRecordFile.getAbsolutePath(), interval, coreCfg) == null && engineCallback != null) {
            engineCallback.onError3(-2, "录音启动失败");
        }
    }

    public void stopEngine() {
        if (engine != null && engine.isRecording()) {
            engine.stop();
        }
    }

    public void stopSingEngine() {
        stopEngine();
    }

    public void cancelEngine() {
        if (engine != null) {
            engine.reset();
        }
        if (engineCallback != null) {
            engineCallback.onCanceled();
        }
    }

    private final AiSpeechEngineListener engineListener = new AiSpeechEngineListener() {
        @Override
        public void onRecording(AiSpeechEngine e, final float volume) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (engineCallback != null) {
                        engineCallback.onVolumeChanged2((int) volume);
                    }
                }
            });
        }

        @Override
        public void onFinishRecording(AiSpeechEngine e, int stopType) {
        }

        @Override
        public void onReceiveResponseJson(AiSpeechEngine e, String sessionId, final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (engineCallback == null) {
                        return;
                    }
                    EvalResult result = null;
                    try {
                        result = new Gson().fromJson(json, EvalResult.class);
                    } catch (RuntimeException badJson) {
                        engineCallback.onError3(-3, "评测结果无法解析");
                        return;
                    }
                    if (result == null) {
                        engineCallback.onError3(-3, "评测结果为空");
                        return;
                    }
                    if (engineRecordFile != null) {
                        result.localpath = Uri.fromFile(engineRecordFile).toString();
                    }
                    engineCallback.onResult2(result);
                }
            });
        }
    };

    public void onVideoPlay(String url, String title, boolean autoPlay, int seekTime, int duration, int size,
                            int heartNum, String notifyUrl, String interrupt, VideoPlayCallback callback) {
        videoPlayCallback = callback;
        ARouter.getInstance().build("/jalrorix/openVideoPlayer")
                .withString("video_uri", url)
                .withString("title", title)
                .withBoolean("auto_play", autoPlay)
                .withInt("seek_time", seekTime)
                .withInt("duration", duration)
                .withLong("size", size)
                .withInt("heart_num", heartNum)
                .withString("notify_url", notifyUrl)
                .withString("interrupt", interrupt)
                .navigation(this, REQUEST_VIDEO_PLAY);
    }

    /**
     * Plays a downloaded video file.
     */
    public void onVideoPlay(File file, String title, boolean autoPlay, int seekTime, VideoPlayCallback callback) {
        videoPlayCallback = callback;
        ARouter.getInstance().build("/jalrorix/openVideoPlayer")
                .withString("video_uri", Uri.fromFile(file).toString())
                .withBoolean("local_file", true)
                .withString("title", title)
                .withBoolean("auto_play", autoPlay)
                .withInt("seek_time", seekTime)
                .navigation(this, REQUEST_VIDEO_PLAY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_PLAY) {
            VideoPlayCallback callback = videoPlayCallback;
            videoPlayCallback = null;
            if (callback != null && resultCode == RESULT_OK && data != null) {
                boolean completed = data.getFloatExtra("result_complete", 0f) >= 100f;
                callback.onVideoResult(data.getStringExtra("notify_url"), data.getStringExtra("result_duration"),
                        completed, data.getStringExtra("integrity"));
            }
        }
    }
}
