/*
 * Base screen that combines media playback, audio recording and speech scoring. Playback goes
 * through a lazily built ExoUtil helper, which is paused in onPause and released in onDestroy.
 * Engines sit in two slots, one for the "online_cs" type and one for every other type. Starting an
 * engine records to a file, and its listener posts volume, stop and JSON responses to the main
 * thread. There the responses become EvalResult objects, handed to the screen's hooks and its
 * EngineResultCallback. Video screens are opened through the router and report back in
 * onActivityResult.
 */
package com.jalrorix.commonlib.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.jalrorix.commonlib.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.model.ParagraphResult;
import com.lanvatia.core.AiSpeechEngine;
import com.lanvatia.core.listeners.AiSpeechEngineListener;
import com.uraroji.garage.android.lame.AudioUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the screens that play audio and video (one ExoPlayer helper per screen), record the user and have the
 * recording scored by the speech engine.
 */
public abstract class AbsEvalActivity extends BaseActivity implements com.google.android.exoplayer.lib.ExoUtil.PlayerCallback {
    /**
     * Request code that pairs both onVideoPlay launches with their result in onActivityResult.
     */
    protected static final int REQUEST_VIDEO_PLAY = 0x5c03;
    /** Longest recording in seconds before the engine stops by itself. */
    private static final float MAX_RECORD_SECONDS = 300f;

    private com.google.android.exoplayer.lib.ExoUtil exoUtil;
    protected AudioUtil recorder;
    /**
     * Set by onVideoPlay and cleared by the next matching result, so each launch answers at most
     * one callback.
     */
    private VideoPlayCallback videoPlayCallback;

    /**
     * Engine events. Screens override either set of names: the engine calls the first set, whose
     * defaults hand on to the second.
     */
    public interface EngineResultCallback {
        /**
         * Called after every initSingEngine attempt. Success gives code 0; a failed build gives
         * code 0 and the exception message; an engine that isn't ready gives 70001.
         */
        void onInitFinished(boolean success, int errorCode, String errorMsg);

        void onCanceled();

        /**
         * Receives the engine's volume truncated to int, e.g. 42.7 becomes 42.
         */
        default void onVolumeChanged(int volume) {
            onVolumeChanged2(volume);
        }

        default void onResult(EvalResult result) {
            onResult2(result);
        }

        default void onError(int errCode, String err) {
            onError3(errCode, err);
        }

        default void onVolumeChanged2(int volume) {
        }

        default void onResult2(EvalResult result) {
        }

        default void onError3(int errCode, String err) {
        }
    }

    /**
     * Engine type for the local slot. initEngineNoUI replaces it only with a non-empty type, and
     * initSingEngine with any type other than "online_cs".
     */
    public String enginetype = "mix_xs";
    public boolean isRunning;
    /**
     * This class only ever sets it to true: on a failed start, on an error response or on a
     * response it cannot read.
     */
    public boolean evalErr;
    /**
     * Set by cancelEngine and never cleared in this class.
     */
    public boolean engineCanceled;
    /**
     * False from startSingEngine until stopSingEngine.
     */
    public boolean isSingEngineStopped;
    public boolean switchToNative;
    public boolean isChEval;
    /**
     * Engine for every type except "online_cs", which lives in engineSingleton. Each slot releases
     * its old engine when it is refilled.
     */
    public AiSpeechEngine singEngine;
    public AiSpeechEngine engineSingleton;
    /** Time of the last accepted click, for the screens' own debouncing. */
    protected long timestamp;

    private EngineResultCallback engineCallback;
    /**
     * Default core type for startSingEngine when none is passed; initEngineNoUI overwrites it.
     */
    private String coreType = "phrases";
    /**
     * Core type for the online engine when startCSEngine gets null, and always the one used by
     * startEngine(String).
     */
    private String evalType;
    /**
     * recordPath and refText keep the latest start's file and text, which toEvalResult copies into
     * the result.
     */
    private String recordPath;
    private String refText;
    /**
     * Every engine callback is posted here. onDestroy drops pending posts so none runs on a
     * destroyed screen.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volume sink set by initAudioUtil; the engine's recording levels are sent to it as well.
     */
    private AudioUtil.VolumeCallBack volumeCallBack;

    public interface VideoPlayCallback extends com.jalrorix.commonlib.activity.VideoPlayCallback {
    }

    public com.google.android.exoplayer.lib.ExoUtil getExoUtil() {
        // Built on first use and then reused. Once the screen is finishing no helper is created,
        // so this can return null.
        if (exoUtil == null && !isFinishing()) {
            exoUtil = new com.google.android.exoplayer.lib.ExoUtil(this);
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
            // Pauses without releasing, so the position survives; onDestroy does the release.
            exoUtil.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending engine posts are removed first, then the player, both engines and the recorder
        // are released. The callback is dropped so nothing reaches the screen afterwards.
        mainHandler.removeCallbacksAndMessages(null);
        if (exoUtil != null) {
            exoUtil.release();
            exoUtil = null;
        }
        if (singEngine != null) singEngine.release();
        if (engineSingleton != null) engineSingleton.release();
        singEngine = null;
        engineSingleton = null;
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

    public void vibrator(long millis) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(millis);
    }

    protected int initAudioUtil(AudioUtil.VolumeCallBack callBack) {
        volumeCallBack = callBack;
        int sampleRateInHz = 44100;
        // From API 17 on, the device's native output sample rate is used, otherwise 44100 Hz. The
        // rate chosen is returned to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            String sampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            sampleRateInHz = Integer.parseInt(sampleRateStr);
        }
        // Mono recorder at the chosen rate. The recorder methods from cutRecordFile through
        // testAudio require this to have run, as they call recorder directly.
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

    /**
     * Releases the recorder but keeps the reference, while onDestroy also clears it.
     */
    public void releaseRecorder() {
        if (recorder != null) recorder.release();
    }

    public void startMp3(File mp3File, boolean append) throws FileNotFoundException {
        recorder.startMp3(mp3File, append);
    }

    /** Whether sound can be recorded; a screen that tests the device clears it when the test fails. */
    public boolean soundEnabled = true;

    public int testAudio() {
        return recorder.testAudio();
    }

    protected void stopAudioRecord() {
        // Only stops a recorder that is running, so a second call, or a call before starting, does
        // nothing.
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
    }

    protected double getVolume() {
        // Reads 0 when initAudioUtil never ran.
        return recorder != null ? recorder.getVolume() : 0;
    }

    /** Builds the engine for engineType and reports to callback; coreType is used by later starts. */
    public void initEngineNoUI(String coreType, String engineType, String userId, EngineResultCallback callback, boolean showError) {
        // Stored before the engine is built, so later starts without a core type use it.
        this.coreType = coreType;
        if (!TextUtils.isEmpty(engineType)) {
            enginetype = engineType;
        }
        engineCallback = callback;
        initSingEngine(enginetype);
    }

    /**
     * Reuses the current core type and engine type.
     */
    public void initEngineNoUI(EngineResultCallback callback) {
        initEngineNoUI(coreType, enginetype, null, callback, false);
    }

    public void initSingEngine(String type) {
        // The online type leaves enginetype alone, so local re-initialization still uses the last
        // local type.
        if (!"online_cs".equals(type)) enginetype = type;
        AiSpeechEngine engine;
        try {
            // The config names the app by its package name and asks for the given type as
            // provision.
            JSONObject config = new JSONObject();
            config.put("appKey", getPackageName());
            config.put("provision", type);
            engine = new AiSpeechEngine(getApplicationContext(), config);
            engine.setAiSpeechEngineListener(engineListener);
        } catch (Exception e) {
            // A failed build is reported and leaves both slots and their engines as they were.
            e.printStackTrace();
            if (engineCallback != null) engineCallback.onInitFinished(false, 0, e.getMessage());
            return;
        }
        // Only after a successful build is the matching slot's old engine released and replaced.
        if ("online_cs".equals(type)) {
            if (engineSingleton != null) engineSingleton.release();
            engineSingleton = engine;
        } else {
            if (singEngine != null) singEngine.release();
            singEngine = engine;
        }
        // Readiness is read at once, and the success hook runs before the callback hears the
        // result.
        boolean ready = engine.isInitialized();
        if (ready) onSingEngineInitSuccess();
        if (engineCallback != null) engineCallback.onInitFinished(ready, ready ? 0 : 70001, ready ? null : "recorder unavailable");
    }

    public void setEvalType(String type) {
        evalType = type;
    }

    /** Starts recording text to wavPath with the online engine; type is "word" or "phrases". */
    public void startCSEngine(String text, int textLength, String type, String wavPath) {
        // Built on demand. If building fails the slot stays null and startEngine returns without
        // recording.
        if (engineSingleton == null) initSingEngine("online_cs");
        startEngine(engineSingleton, text, type != null ? type : evalType, wavPath);
    }

    public void startSingEngine(String text, long textLength, String coreType, String wavPath, String userId) {
        if (singEngine == null) initSingEngine(enginetype);
        isSingEngineStopped = false;
        startEngine(singEngine, text, coreType != null ? coreType : this.coreType, wavPath);
    }

    private void startEngine(AiSpeechEngine engine, String text, String type, String wavPath) {
        if (engine == null) return;
        refText = text;
        recordPath = wavPath;
        // The request names the core type and the reference text, which is empty when none is
        // given. JSONObject.put only throws for a null key or a non-finite number, and neither
        // occurs here.
        JSONObject request = new JSONObject();
        try {
            request.put("coreType", type);
            request.put("refText", text == null ? "" : text);
        } catch (JSONException ignored) {
        }
        // The engine records to wavPath for at most MAX_RECORD_SECONDS. A null return means the
        // start failed and is reported as error 70013.
        if (engine.start(wavPath, MAX_RECORD_SECONDS, request) == null) {
            evalErr = true;
            if (engineCallback != null) engineCallback.onError(70013, "record failed");
        }
    }

    public void stopSingEngine() {
        // The flag is set before stopping, so it reads true even when no engine exists.
        isSingEngineStopped = true;
        if (singEngine != null) singEngine.stop();
    }

    public void stopEngine() {
        // Stops both slots, the local one through stopSingEngine so its flag is set too.
        if (engineSingleton != null) engineSingleton.stop();
        stopSingEngine();
    }

    public void cancelEngine() {
        engineCanceled = true;
        // Both slots are reset, not stopped, and onCanceled follows whether or not an engine
        // existed.
        if (engineSingleton != null) engineSingleton.reset();
        if (singEngine != null) singEngine.reset();
        if (engineCallback != null) engineCallback.onCanceled();
    }

    /**
     * Each callback moves to the main thread before touching screen state, so screens handle
     * engine events there.
     */
    private final AiSpeechEngineListener engineListener = new AiSpeechEngineListener() {
        @Override
        public void onRecording(AiSpeechEngine engine, final float volume) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The volume goes to both the engine callback and the recorder's volume sink,
                    // when each is set.
                    if (engineCallback != null) engineCallback.onVolumeChanged((int) volume);
                    if (volumeCallBack != null) volumeCallBack.onCurrentVoice(volume);
                }
            });
        }

        @Override
        public void onFinishRecording(AiSpeechEngine engine, int stopType) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The stop type is dropped, so every kind of stop reaches onRecordStop.
                    onRecordStop();
                }
            });
        }

        @Override
        public void onReceiveResponseJson(AiSpeechEngine engine, String sessionId, final String json) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponse(json);
                }
            });
        }
    };

    private void handleResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);
            // An errId marks a failed evaluation. The hook and then the callback get the code and
            // the error text, which is empty when absent.
            if (response.has("errId")) {
                evalErr = true;
                handleEngineError(response.getInt("errId"), response.optString("error"));
                if (engineCallback != null) engineCallback.onError(response.getInt("errId"), response.optString("error"));
                return;
            }
            // Converted before handleEngineStop runs, so a malformed result skips both hooks and
            // goes to the catch as error 0.
            EvalResult result = toEvalResult(response);
            // The hook gets the raw JSON string and the callback gets the parsed result.
            handleEngineStop(json);
            if (engineCallback != null) engineCallback.onResult(result);
        } catch (JSONException e) {
            evalErr = true;
            if (engineCallback != null) engineCallback.onError(0, e.getMessage());
        }
    }

    private EvalResult toEvalResult(JSONObject response) throws JSONException {
        // A response without a "result" object throws here and is reported as error 0.
        JSONObject scores = response.getJSONObject("result");
        EvalResult result = new EvalResult();
        result.result_type = "success";
        result.localpath = recordPath == null ? null : Uri.fromFile(new File(recordPath)).toString();
        result.content = refText;
        // Missing scores read as NaN, not 0.
        result.score = (float) scores.optDouble("overall");
        result.fluency = (float) scores.optDouble("fluency");
        result.integrity = (float) scores.optDouble("integrity");
        result.pron = (float) scores.optDouble("pron");
        result.detail = new ArrayList<>();
        JSONArray details = scores.optJSONArray("details");
        for (int i = 0; details != null && i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            EvalResult.Detail detail = new EvalResult.Detail();
            // English items use "word" and Chinese ones use "char". {"char":"你"} gives word "你"
            // and chWord "你", while {"word":"cat"} gives word "cat" and chWord null; with neither
            // key, word is empty.
            detail.word = d.optString("word", d.optString("char"));
            detail.chWord = d.optString("char", null);
            detail.score = d.optString("score");
            JSONArray sentence = d.optJSONArray("snt_details");
            if (sentence != null) {
                // Per-sentence details are mapped by Gson into the paragraph model's bean type.
                detail.snt_details = new Gson().fromJson(sentence.toString(),
                        new TypeToken<List<ParagraphResult.ResultBean.DetailsBean.SntDetailsBean>>() {
                        }.getType());
            }
            result.detail.add(detail);
        }
        return result;
    }

    /** Called on the main thread once the recorder stopped. */
    protected void onRecordStop() {
    }

    /** Puts the screen back to its state before the current recording. */
    protected void resetEval() {
    }

    /**
     * These hooks are empty here; subclasses override the ones they need.
     */
    protected void handleEngineTimeout() {
    }

    protected void handleEngineError(int errorId, String errorInfo) {
    }

    /** Called with the engine's JSON result of a scored recording. */
    protected void handleEngineStop(Object result) {
    }

    protected void onSingEngineInitSuccess() {
    }

    public void startEngine(String refText) {
        // Uses the online engine with the stored evalType and no recording file.
        startCSEngine(refText, 0, evalType, null);
    }

    /** Number of words of an English text. */
    protected int calTextLength(String text) {
        return TextUtils.isEmpty(text) ? 0 : text.trim().split("\\s+").length;
    }

    /** Number of letters and digits of a Chinese text, punctuation and spaces left out. */
    protected int calCnTextLength(String text) {
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            // "你好，世界!" gives 4, because the comma and the exclamation mark are skipped; null gives
            // 0.
            if (Character.isLetterOrDigit(text.charAt(i))) count++;
        }
        return count;
    }

    public void onVideoPlay(String url, String title, boolean autoPlay, int seekTime, int duration, int size,
                            int heartNum, String notifyUrl, String interrupt, VideoPlayCallback callback) {
        videoPlayCallback = callback;
        // A second launch before a result replaces the earlier callback. The int size is sent as a
        // long extra.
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
        // Same route as the network form, but with a file URI and local_file set, and without the
        // duration, size, heart or notify extras.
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
            // Cleared before use, also when the result is cancelled or carries no data, so each
            // launch reaches its callback at most once.
            VideoPlayCallback callback = videoPlayCallback;
            videoPlayCallback = null;
            if (callback != null && resultCode == RESULT_OK && data != null) {
                // Complete means a result_complete of at least 100: 100.0 counts, 99.5 doesn't,
                // and a missing extra reads 0.
                boolean completed = data.getFloatExtra("result_complete", 0f) >= 100f;
                callback.onVideoResult(data.getStringExtra("notify_url"), data.getStringExtra("result_duration"),
                        completed, data.getStringExtra("integrity"));
            }
        }
    }
}
