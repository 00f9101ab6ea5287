/*
 * Provides a shared base activity that bundles pronunciation scoring, one-shot location lookup,
 * WeChat and Alipay requests, sharing, video picking and recording, FFmpeg cutting and
 * transcoding, and two ways of uploading a user's work. Scoring starts in showAIEngine or
 * showAIEngineForGame. It records either through the iFlytek evaluator or through an AIRecorder
 * that feeds the lanvatia engine, and engine outcomes are posted to messageHandler, which turns
 * them into an AiEvaluationResult for the caller's AiEngineCallback. A work commit runs
 * CommitWorkTask to zip the files and fetch an OSS token, then uploadOss sends the zip, and
 * ossHandler passes success on to uploadWorkInfo, which registers the work with the API. Video
 * uploads instead fetch a Qiniu token and upload through QiniuUploader, reporting progress through
 * ActivityHandler. Each kind of request keeps its callback in a single field, so a newer request
 * replaces the listener of an older one.
 */
package com.valletix.jalrorix.common.app;

import android.Manifest;
import com.jalrorix.hfx.utils.HfxPreferenceUtil;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lanvatia.AIEngine;
import com.lanvatia.AIEngineHelper;
import com.lanvatia.android.AIRecorder;
import com.google.gson.Gson;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.ise.result.entity.Sentence;
import com.iflytek.ise.result.entity.Word;
import com.iflytek.ise.result.xml.XmlResultParser;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.RecordView;
import com.valletix.jalrorix.common.event.ExitEvent;
import com.valletix.jalrorix.event.NetworkChangeEvent;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.valletix.jalrorix.model.AiEvaluationResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.model.QiniuToken;
import com.valletix.jalrorix.model.VideoConfig;
import com.valletix.jalrorix.model.VideoInfo;
import com.valletix.jalrorix.common.api.ApiClient;
import com.valletix.jalrorix.common.api.ApiService;
import com.jalrorix.util.ActivityTask;
import com.valletix.jalrorix.common.tool.AlipayResult;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.tools.OssUploader;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.common.tool.QiniuUploader;
import com.jalrorix.hfx.utils.HfxUtil;
import com.jalrorix.hfx.ui.CutVideoActivity;
import com.valletix.jalrorix.hfx.ui.MyWorkActivity;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.commonlib.activity.ScannerActivity;
import com.valletix.jalrorix.ui.SettingsActivity;
import com.valletix.jalrorix.ui.ShareDialogActivity;
import com.valletix.jalrorix.ui.VideoPlayerActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.uraroji.garage.android.lame.AudioUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import jalrorix.booksdk.AudioPlayer;
import com.jalrorix.util.Logger2;
import jalrorix.booksdk.bean.EvalResponse;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sffmpegandroidtranscoder.FFmpegCallBack;
import sffmpegandroidtranscoder.FFmpegCmd;
import sffmpegandroidtranscoder.FFmpegCmdInterface;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Base for screens that use pronunciation scoring (lanvatia or iFlytek), location, WeChat and Alipay
 * payment, sharing, video picking, cutting and transcoding, and uploading of works. Engine, upload
 * and OSS callbacks reach views only through Handlers on the main thread.
 */
public abstract class AbsActivity extends AbsEvalActivity implements AudioPlayer.PlayerListener {

    private static final String TAG = "AbsActivity";
    /**
     * Message codes understood only by messageCallback. The upload handlers further down use their
     * own codes and never receive these.
     */
    private static final int MSG_VOLUME = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_TIMEOUT = 2;
    private static final int MSG_ERROR = 3;
    /**
     * The same appKey and secretKey go into the engine config JSON and into device registration in
     * EngineInitTask, so both places always use one pair.
     */
    private static final String appKey = "YOUR_LANVATIA_APP_KEY";
    private static final String secretKey = "YOUR_LANVATIA_SECRET_KEY";
    /**
     * Actions that localReceiver listens for. Pay and auth outcomes must arrive through
     * LocalBroadcastManager under exactly these strings, with the extras errCode and errStr for
     * pay, or code for auth.
     */
    public static final String ACTION_WX_PAY_RESULT = "jalrorix.action.wx_pay_result";
    public static final String ACTION_WX_AUTH_RESULT = "jalrorix.action.wx_auth_result";
    /**
     * Values of workType. They choose what CommitWorkTask zips, how uploadOss names the object,
     * and which form fields uploadWorkInfo sends.
     */
    public static final int AUDIO = 2;
    public static final int HUIBEN = 1;
    /**
     * Request codes for startActivityForResult. onActivityResult handles 200, 500, 600, 800, 900
     * and 901 itself, while 300, 400 and 700 fall through to the base class's onActivityResult.
     */
    protected static final int REQUEST_WEB_IMAGE_UPLOAD = 300;
    protected static final int REQUEST_WEB_IMAGE_CHOOSER = 400;
    private static final int REQUEST_APP_IMAGE_CHOOSER = 200;
    protected static final int REQUEST_CODE_SCANNER = 500;
    protected static final int REQUEST_VIDEO_PLAY = 600;
    protected static final int REQUEST_VIDEO_IMAGE_CHOOSER = 700;
    protected static final int REQUEST_SHARE_CHOOSER = 800;
    private static final int MEDIA_PICKER = 900;  // 媒体选择界面
    private static final int MEDIA_RECORDER = 901;
    /**
     * Used in milliseconds both as the picker's minimum video duration and as the threshold in
     * checkValidVideo.
     */
    private static final int MINTIMEMS = 1000 * 10;  // 最短10s
    /**
     * Passed as MediaStore.EXTRA_DURATION_LIMIT, which the camera reads in seconds, unlike
     * MINTIMEMS, which is in milliseconds.
     */
    private static final int MAXTIME = 300;  // 拍摄最大时长（s)
    /**
     * Created from the activity when the instance is constructed, before onCreate, and shared by
     * onWxPay and onWxAuth.
     */
    private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    protected com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
    /**
     * Each field holds the callback of the latest request of its kind. A second request made
     * before the first completes overwrites it, so only the newest caller hears the result.
     */
    private PayResultCallback wxPayCallback;
    private WxAuthCallback authCallback;
    private ShareCallback shareCallback;
    private FileChooseCallback fileChooseCallback;
    private ScannerCallback scannerCallback;
    private VideoPlayCallback videoPlayCallback;
    /**
     * Stored by showShare and read back by showShareDialog, which copies them into the
     * ShareDialogActivity intent.
     */
    private String share_imgUrl, share_webpageUrl, share_title, share_titleFriend, share_content;
    private File shareImageFile;
    private RecordView recordView;
    private SpeechEvaluator mIse;
    private AudioPlayer player;
    /**
     * Native handle returned by aiengine_new. Zero means it was never created, and onDestroy
     * deletes it only when it is non-zero.
     */
    private long engine;
    /**
     * Return code of aiengine_start from the most recent onStarted. onStopped calls aiengine_stop
     * only when it is zero and otherwise reports a failed start.
     */
    private int rv;
    private OkHttpClient okHttpClient;
    /**
     * Filled in by EngineInitTask from device registration and sent in every lanvatia start
     * config. It is empty until that task has run.
     */
    private String serialNumber = "";
    private AIRecorder aiRecorder = null;
    private AiEngineCallback aiEngineCallback;
    /**
     * chishengEngineIniting stops showAIEngine from launching a second EngineInitTask while one is
     * running, and chishengEngineInited is set only in that task's onPostExecute.
     * xunfeiEngineInited marks that mIse has been created.
     */
    private boolean chishengEngineInited, xunfeiEngineInited, chishengEngineIniting;
    /**
     * Set by the show methods and read when recording starts. A type of "word" selects word
     * scoring and anything else selects sentence scoring. An enginetype of "online_xf" selects
     * iFlytek, "online_cs" the lanvatia cloud, and any other value the lanvatia native models.
     */
    private String refText = "";
    private String type;
    /**
     * Recording path for the current attempt, named after the current second, so two starts within
     * the same second reuse the same file name.
     */
    private String wavPath;
    private String enginetype = "";
    /**
     * Full-screen overlay, added once with addContentView and afterwards only shown or hidden.
     */
    private PercentRelativeLayout aiengineLayout;
    /**
     * When true, the end of EngineInitTask also delivers an "init_finish" result to the callback,
     * not just enabling the record view.
     */
    private boolean isGame = false;
    /**
     * Built in onCreate with messageCallback on the main thread's looper. Engine, recorder and
     * evaluator callbacks post to it so that views are changed only on that thread.
     */
    private Handler messageHandler;
    /**
     * Turns engine messages into UI updates. MSG_STOP is the only branch that builds an
     * AiEvaluationResult for the caller, and it re-enables and resets recordView whatever the
     * outcome, even when no callback is set.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Logger2.debug("handleMessage:" + msg.what);
            boolean handled = false;
            switch (msg.what) {
                case MSG_VOLUME:
                    // arg1 already carries a scaled level: lanvatia sends its sound intensity cast
                    // to int, and iFlytek sends its volume multiplied by 3.
                    int val = msg.arg1;
                    if (recordView != null) {
                        recordView.setVolume(val);
                    }
                    handled = true;
                    break;
                case MSG_STOP:
                    Log.i(TAG, "handleMessage: " + MSG_STOP);
                    if (aiEngineCallback != null) {
                        // canceled is cleared when a recording starts and set by onCancel and by
                        // onPause. A result that arrives after either is therefore reported as
                        // "cancel" when userCanceled is set and as "extinterrupt" otherwise, and
                        // its score is dropped.
                        if (canceled) {
                            AiEvaluationResult result = new AiEvaluationResult();
                            result.result_type = userCanceled ? "cancel" : "extinterrupt";
                            aiEngineCallback.onAiEngineResult(result);
                        } else {
                            // A null obj comes from a failed engine start, a recorder error or an
                            // evaluator error, and the caller gets result_type "exception".
                            if (msg.obj == null) {
                                AiEvaluationResult result = new AiEvaluationResult();
                                result.result_type = "exception";
                                aiEngineCallback.onAiEngineResult(result);
                            } else {
                                // The type of msg.obj depends on the engine. The iFlytek listener
                                // posts a parsed Result, the lanvatia callback posts the raw JSON
                                // string, and failure paths post null, which is handled above.
                                if (msg.obj instanceof com.iflytek.ise.result.Result) {
                                    com.iflytek.ise.result.Result ret = (com.iflytek.ise.result.Result) msg.obj;
                                    if (ret != null) {
                                        AiEvaluationResult result = new AiEvaluationResult();
                                        result.result_type = "success";
                                        // iFlytek scores are scaled by 20 and truncated, e.g. 4.26
                                        // becomes 85. Word scores below get the same treatment,
                                        // while lanvatia scores further down are passed through
                                        // unchanged.
                                        result.score = String.valueOf(Float.valueOf(ret.total_score * 20).intValue());
                                        // Word scores from all sentences are flattened into one
                                        // list in order, so sentence boundaries are not kept. A
                                        // null sentences list leaves detail null.
                                        if (ret.sentences != null) {
                                            result.detail = new ArrayList<>();
                                            for (Sentence sentence : ret.sentences) {
                                                if (sentence.words != null) {
                                                    for (Word word : sentence.words) {
                                                        AiEvaluationResult.WordScore wordScore = new AiEvaluationResult.WordScore();
                                                        wordScore.word = word.content;
                                                        wordScore.score = String.valueOf(Float.valueOf(word.total_score * 20).intValue());
                                                        result.detail.add(wordScore);
                                                    }
                                                }
                                            }
                                        }
                                        aiEngineCallback.onAiEngineResult(result);
                                    } else {
                                        AiEvaluationResult result = new AiEvaluationResult();
                                        result.result_type = "exception";
                                        aiEngineCallback.onAiEngineResult(result);
                                    }
                                } else {
                                    // Any other obj is treated as the lanvatia JSON text. A
                                    // response without a result object, such as an error frame, is
                                    // reported as "exception".
                                    String resultStr = (String) msg.obj;
                                    EvalResponse response = FileUtils.fromJson(resultStr, EvalResponse.class);
                                    if (response != null && response.result != null) {
                                        AiEvaluationResult result = new AiEvaluationResult();
                                        result.result_type = "success";
                                        result.score = String.valueOf(response.result.overall);
                                        // An empty details list leaves detail null rather than an
                                        // empty list, the same as the iFlytek branch does when
                                        // sentences is null.
                                        if (response.result.details != null && !response.result.details.isEmpty()) {
                                            result.detail = new ArrayList<>();
                                            for (EvalResponse.EvalDetail item : response.result.details) {
                                                AiEvaluationResult.WordScore wordScore = new AiEvaluationResult.WordScore();
                                                wordScore.word = item.word;
                                                wordScore.score = String.valueOf(item.score);
                                                result.detail.add(wordScore);
                                            }
                                        }
                                        aiEngineCallback.onAiEngineResult(result);
                                    } else {
                                        AiEvaluationResult result = new AiEvaluationResult();
                                        result.result_type = "exception";
                                        aiEngineCallback.onAiEngineResult(result);
                                    }
                                }
                            }
                        }
                    }
                    if (recordView != null) {
                        recordView.setEnabled(true);
                        recordView.reset();
                    }
                    handled = true;
                    break;
                case MSG_ERROR:
                    // Only shows the engine's text as a toast. Ending the attempt relies on the
                    // MSG_STOP that each error path posts as well.
                    String errorMessage = (String) msg.obj;
                    toast(errorMessage);
                    handled = true;
                    break;
                case MSG_TIMEOUT:
                    // Posted by the start methods once the time allowance runs out. stopEngine
                    // then ends the recording the same way the user's stop button does.
                    stopEngine();
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    /**
     * Game mode never creates the RecordView, so volume and reset updates go nowhere unless
     * showAIEngine built the view earlier, and results still arrive through the callback.
     * Recording here always goes through AIRecorder and lanvatia, even when enginetype is
     * "online_xf", though enginetype still chooses cloud or native.
     */
    public void showAIEngineForGame(String refText, String type, String enginetype, final long timeoutMs, AiEngineCallback callback) {
        aiEngineCallback = callback;
        this.refText = refText;
        this.type = type;
        this.enginetype = enginetype;
        isGame = true;
        // Only a call whose refText is "engine_init" builds the lanvatia engine, and only while it
        // is not yet built. Because isGame is set, its completion is reported as an "init_finish"
        // result. Any other call starts recording straight away with the given timeout.
        if (!chishengEngineInited && refText.equals("engine_init")) {
            new EngineInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startEngineForGame(timeoutMs);
        }
    }

    /**
     * wp, hp, xp and yp are fractions of the overlay's width and height. For example, wp 0.3 with
     * xp 0.6 gives a button 30% wide that starts 60% of the way across. The view is built on the
     * first call, and later calls only resize it and change its alpha.
     */
    public void showAIEngine(String refText, String type, String enginetype, final float wp,
                             final float hp, final float xp, final float yp, final float alpha, AiEngineCallback callback) {
        aiEngineCallback = callback;
        this.refText = refText;
        this.type = type;
        this.enginetype = enginetype;
        isGame = false;
        if (aiengineLayout == null) {
            aiengineLayout = new PercentRelativeLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(aiengineLayout, layoutParams);
        } else {
            aiengineLayout.setVisibility(View.VISIBLE);
        }
        if (recordView == null) {
            recordView = new RecordView(this);
            PercentRelativeLayout.LayoutParams layoutParams = new PercentRelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.getPercentLayoutInfo().widthPercent = wp;
            layoutParams.getPercentLayoutInfo().heightPercent = hp;
            layoutParams.getPercentLayoutInfo().leftMarginPercent = xp;
            layoutParams.getPercentLayoutInfo().topMarginPercent = yp;
            aiengineLayout.addView(recordView, layoutParams);
            recordView.setAlpha(alpha);
            recordView.setMessage("正在初始化，请稍候...");
            // this.callback is the RecordViewCallback field, not the caller's AiEngineCallback.
            // The button's start, stop and cancel presses reach startEngine and stopEngine through
            // it.
            recordView.setCallback(this.callback);
        } else {
            recordView.setAlpha(alpha);
            PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) recordView.getLayoutParams();
            layoutParams.getPercentLayoutInfo().widthPercent = wp;
            layoutParams.getPercentLayoutInfo().heightPercent = hp;
            layoutParams.getPercentLayoutInfo().leftMarginPercent = xp;
            layoutParams.getPercentLayoutInfo().topMarginPercent = yp;
            recordView.setLayoutParams(layoutParams);
        }
        // iFlytek needs no background setup: the evaluator is created right away and the view
        // enabled. lanvatia setup runs in EngineInitTask, and the view is only enabled once that
        // task finishes. Either kind of engine is initialised at most once.
        if (enginetype.equals("online_xf")) {
            if (!xunfeiEngineInited) {
                mIse = SpeechEvaluator.createEvaluator(this, null);
                if (recordView != null) {
                    recordView.setEnabled(true);
                }
                xunfeiEngineInited = true;
            }
        } else {
            if (!chishengEngineInited && !chishengEngineIniting) {
                chishengEngineIniting = true;
                new EngineInitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Reports "init_finish" to the current callback. It is called only from EngineInitTask's
     * onPostExecute when isGame is set.
     */
    void initAiengineFinsh() {
        AiEvaluationResult result = new AiEvaluationResult();
        result.result_type = "init_finish";
        aiEngineCallback.onAiEngineResult(result);
    }

    /**
     * Hides only the overlay. The engine, the recorder and any recording in progress are left
     * alone, and the next showAIEngine reuses the same view.
     */
    public void hideAIEngine() {
        if (aiengineLayout != null) {
            aiengineLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the lanvatia engine off the main thread. It extracts the resource and provision files,
     * creates the engine with the native word and sentence resources, then registers the device to
     * get serialNumber. The record view is enabled only after this finishes.
     */
    private class EngineInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The device id is only read into a 1024-byte buffer and logged, and trim strips the
            // trailing zero bytes.
            byte[] id = new byte[1024];
            AIEngine.aiengine_get_device_id(id, getApplicationContext());
            Log.d(TAG, "deviceId: " + new String(id).trim());

            // The resource archive yields a folder that the native model paths below are resolved
            // against, while the provision file yields a path that is used as it is.
            String resourceFolder = AIEngineHelper.extractResourceOnce(getApplicationContext(), "aiengine.resource.zip", true);
            String provisionPath = AIEngineHelper.extractResourceOnce(getApplicationContext(), "aiengine.provision", false);
            Log.d(TAG, "provisionPath: " + provisionPath);

            // Besides the keys and the provision path, the config names a cloud server for
            // "online_cs" and native word and sentence model files under the extracted folder. The
            // coreType in each start request chooses between the two models.
            String engineConfig = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", " +
                            "\"cloud\": {\"server\": \"ws://cloud.lanvatia.com:8080\",\"serverList\":\"\"}," +
                            "\"native\": {\"en.word.score\":{\"res\": \"%s\"},\"en.sent.score\": {\"res\": \"%s\"}}}",
                    appKey, secretKey, provisionPath,
                    new File(resourceFolder, "bin/eng.wrd.plp.simp.mb.0.1").getAbsolutePath(),
                    new File(resourceFolder, "bin/eng.snt.plp.simp.mb.0.1").getAbsolutePath());

            // engine is written here on a worker thread and later read on the main thread and from
            // recorder callbacks.
            engine = AIEngine.aiengine_new(engineConfig, getApplicationContext());
            Log.d(TAG, "aiengine: " + engine);
            // Registration takes the engine handle, so it has to come after aiengine_new.
            serialNumber = AIEngineHelper.registerDeviceOnce(getApplicationContext(), appKey, secretKey, engine);
            Log.d(TAG, "serialNumber: " + serialNumber);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. Once chishengEngineInited is set, the lanvatia branch of
            // showAIEngine never starts another init.
            if (recordView != null) {
                recordView.setEnabled(true);
            }
            chishengEngineInited = true;
            if (isGame) initAiengineFinsh();
        }
    }

    /**
     * Time allowance of half a second per word plus two seconds, rounded up to whole seconds. "how
     * are you today" has 4 words, giving ceil(4*0.5+2) = 4 and so 4000 ms; a single word gives
     * ceil(2.5) = 3, so 3000 ms. Blank text still splits into one element and gets 3000 ms.
     */
    private static long calTextTimeMs(String EngText) {
        String trim = EngText.trim();
        String[] split = trim.split("\\s+");
        int length = split.length;
        length = (int) Math.ceil(length * 0.5 + 2);
        return length * 1000L;
    }

    /**
     * Sets up mIse for one attempt: US English, word or sentence reading depending on type, 2000
     * ms limits for silence at the start and end, the computed speech timeout, full result detail,
     * and a wav copy saved at wavPath.
     */
    private void setParams(long timeoutMs) {
        // 设置评测语言
        String lag = "en_us";
        mIse.setParameter("language", lag);
        // 设置需要评测的类型
        String category = type.equals("word") ? "read_word" : "read_sentence";
        mIse.setParameter("category", category);
        // 设置字符编码
        mIse.setParameter("text_encoding", "utf-8");
        mIse.setParameter("vad_bos", "2000");
        mIse.setParameter("vad_eos", "2000");
        mIse.setParameter("speech_timeout", String.valueOf(timeoutMs));
        mIse.setParameter("result_level", "complete");
        mIse.setParameter("timeout", "2000");
        mIse.setParameter("audio_format", "wav");
        // 设置音频保存路径
        mIse.setParameter("ise_audio_path", wavPath);
    }

    /**
     * Runs on the engine's thread, so it only posts to messageHandler. Sound-intensity frames
     * return early. Every other JSON frame, including error frames and text that fails to parse,
     * ends the attempt through MSG_STOP carrying the raw text.
     */
    private AIEngine.aiengine_callback aiengineCallback = new AIEngine.aiengine_callback() {

        @Override
        public int run(byte[] key, int if_last, byte[] buff, int size) {
            if (if_last == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                String result = new String(buff, 0, size).trim();

                Log.d(TAG, "aiengineCallback: " + result);
                JSONObject resultJson = null;
                try {
                    resultJson = new JSONObject(result);
                    if (resultJson.has("sound_intensity")) {
                        double intensity = resultJson.getDouble("sound_intensity");
                        Message msg = messageHandler.obtainMessage(MSG_VOLUME);
                        msg.arg1 = (int) intensity;
                        messageHandler.sendMessage(msg);
                        return 0;
                    } else if (resultJson.has("errId") && resultJson.has("error")) {
                        // The attempt is ending with an error, so the pending timeout is removed
                        // and cannot stop a later recording.
                        messageHandler.removeMessages(MSG_TIMEOUT);
                        int errId = resultJson.getInt("errId");
                        Message msg = messageHandler.obtainMessage(MSG_ERROR);
                        msg.obj = "评测失败(" + errId + ")";
                        messageHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = messageHandler.obtainMessage(MSG_STOP);
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }

            return 0;
        }
    };

    /**
     * Connects AIRecorder to the engine: onStarted opens an engine session, onData feeds each
     * audio chunk, and onStopped closes the session. The audio format declared in onStarted (wav,
     * mono, 16000 Hz, 2-byte samples) describes the data that onData feeds.
     */
    private AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {

        @Override
        public void onStarted() {
            byte[] userData = new byte[64];
            JSONObject cfg = new JSONObject();
            try {
                JSONObject app = new JSONObject();
                app.put("userId", "jalrorix");

                JSONObject audio = new JSONObject();
                audio.put("audioType", "wav");
                audio.put("channel", 1);
                audio.put("sampleRate", 16000);
                audio.put("sampleBytes", 2);

                JSONObject request = new JSONObject();
                String coreType = type.equals("word") ? "en.word.score" : "en.sent.score";
                request.put("coreType", coreType);
                request.put("refText", refText);
                request.put("rank", 100);
                request.put("precision", 0.5);

                cfg.put("coreProvideType", enginetype.equals("online_cs") ? "cloud" : "native");
                cfg.put("serialNumber", serialNumber);
                cfg.put("app", app);
                cfg.put("audio", audio);
                cfg.put("request", request);
                // Enables the sound_intensity frames that aiengineCallback turns into MSG_VOLUME
                // updates for the record view.
                cfg.put("soundIntensityEnable", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String param = cfg.toString();

            Log.d(TAG, "param: " + param);

            // aiengineCallback receives every frame of this session. rv is kept so that onStopped
            // can tell whether the session actually started.
            rv = AIEngine.aiengine_start(engine, param, userData, aiengineCallback, this);

            Log.d(TAG, "engine start: " + rv);

        }

        @Override
        public void onData(byte[] buff, int size) {
            // Each chunk is fed whatever rv holds, and a failed start is only dealt with when
            // recording stops.
            AIEngine.aiengine_feed(engine, buff, size);
        }

        @Override
        public void onStopped() {
            Log.d(TAG, "onStopped");
            // With a started session, stopping the engine produces the final JSON frame, which
            // arrives through aiengineCallback as MSG_STOP.
            if (rv == 0) {
                AIEngine.aiengine_stop(engine);
            } else {
                Message msg = messageHandler.obtainMessage(MSG_STOP);
                msg.obj = null;
                messageHandler.sendMessage(msg);
                Message errmsg = messageHandler.obtainMessage(MSG_ERROR);
                errmsg.obj = "引擎启动失败，请退出重试";
                messageHandler.sendMessage(errmsg);

                // After a failed start the engine's files directory is deleted as well. The engine
                // handle itself stays until onDestroy.
                AIEngineHelper.getFilesDir(getApplicationContext()).delete();
            }
        }

        @Override
        public void onError(String error) {
            // A recording error has the same outcome as a failed start: an "exception" result
            // followed by a toast asking to retry.
            Message msg = messageHandler.obtainMessage(MSG_STOP);
            msg.obj = null;
            messageHandler.sendMessage(msg);
            Message errmsg = messageHandler.obtainMessage(MSG_ERROR);
            errmsg.obj = "录音失败，请重试";
            messageHandler.sendMessage(errmsg);
        }
    };

    /**
     * iFlytek callbacks. Only the final result chunk is parsed, from XML into a Result, and both
     * that result and any error end the attempt through MSG_STOP.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Message msg = messageHandler.obtainMessage(MSG_VOLUME);
            msg.arg1 = volume * 3;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "evaluator end");
        }

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            if (isLast) {
                String resultString = result.getResultString();
                com.iflytek.ise.result.Result resultObj = new XmlResultParser().parse(resultString);
                Message msg = messageHandler.obtainMessage(MSG_STOP);
                msg.obj = resultObj;
                messageHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(SpeechError error) {
            Log.e(TAG, "evaluator error: " + error);
            Message msg = messageHandler.obtainMessage(MSG_STOP);
            msg.obj = null;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Connects RecordView's button to the engine. Start clears both cancel flags. Cancel records
     * whether the user asked for it, which MSG_STOP later turns into "cancel" or "extinterrupt".
     */
    private RecordView.RecordViewCallback callback = new RecordView.RecordViewCallback() {
        @Override
        public void onStart() {
            canceled = false;
            userCanceled = false;
            startEngine();
        }

        @Override
        public void onStop() {
            stopEngine();
        }

        @Override
        public void onCancel(boolean byUser) {
            canceled = true;
            userCanceled = byUser;
            stopEngine();
        }
    };

    /**
     * Last reported connectivity: -1 for disconnected, 0 for mobile, 1 for WiFi. Since it starts
     * at -1, a first disconnect event is neither toasted nor forwarded.
     */
    private int netWork = -1;
    protected boolean isCommiting;
    public CommitWorkTask commitTask;
    /**
     * Stage last passed to updateCommitDialog, or UPLOAD as set by uploadOss. The commit dialog's
     * cancel button reads it to choose between cancelling the zip task and cancelling OSS.
     */
    private long uploadType;
    /**
     * Stage codes shared by CommitWorkTask progress, updateCommitDialog and the commit dialog's
     * cancel button.
     */
    public static int HUIBEN_ZIPPING = 0;
    public static int UPLOAD = 1;
    public static int AUDIO_ZIPPING = 2;
    public interface AiEngineCallback {
        void onAiEngineResult(AiEvaluationResult result);
    }

    /**
     * Unlike startEngine, this uses the caller's timeout instead of calTextTimeMs, always records
     * through AIRecorder, and leaves userCanceled as it was.
     */
    protected void startEngineForGame(long timeoutMs) {
        Logger2.debug("startEngine"+timeoutMs);
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        wavPath = new File(getFilesDir(), "record_" + time).getAbsolutePath();
        if (aiRecorder == null) {
            aiRecorder = new AIRecorder();
        }
        aiRecorder.start(wavPath, recorderCallback);
        // Removing any earlier timeout first keeps at most one MSG_TIMEOUT pending per attempt.
        messageHandler.removeMessages(MSG_TIMEOUT);
        messageHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs);
        canceled = false;
    }
    
    /**
     * Starts one scoring attempt from the stored refText, type and enginetype. The lanvatia branch
     * also schedules MSG_TIMEOUT, while iFlytek enforces its limit through the speech_timeout
     * parameter.
     */
    protected void startEngine() {
        Logger2.debug("startEngine");
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        wavPath = new File(getFilesDir(), "record_" + time).getAbsolutePath();
        if (enginetype.equals("online_xf")) {
                // setParams reads wavPath, so wavPath has to be set before this call. The iFlytek
                // speech timeout uses the same allowance as the lanvatia MSG_TIMEOUT.
                setParams(calTextTimeMs(refText));
                mIse.startEvaluating(refText, null, mEvaluatorListener);
        } else {
            if (aiRecorder == null) {
                aiRecorder = new AIRecorder();
            }
            aiRecorder.start(wavPath, recorderCallback);
            messageHandler.removeMessages(MSG_TIMEOUT);
            messageHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, calTextTimeMs(refText));
        }
        canceled = false;
    }

    /**
     * Stopping does not deliver the result itself; the score arrives later as MSG_STOP. The
     * "processing" message appears only when there was something to stop, which for iFlytek means
     * an evaluation in progress.
     */
    public void stopEngine() {
        Logger2.debug("stopEngine");
        if (enginetype.equals("online_xf")) {
            if (mIse != null && mIse.isEvaluating()) {
                mIse.stopEvaluating();
                if (recordView != null) {
                    recordView.setMessage("正在处理...");
                }
            }
        } else {
            if (aiRecorder != null) {
                aiRecorder.stop();
                if (recordView != null) {
                    recordView.setMessage("正在处理...");
                }
                messageHandler.removeMessages(MSG_TIMEOUT);
            }
        }
    }

    private boolean canceled;

    private boolean userCanceled;
    private String inFilePath;
    private String outFilePath;
    private int startTime;
    private int endTime;
    private LocationClient mLocationClient = null;
    /**
     * Passes the first location result to locationCallback as strings and then stops the client.
     * City, district and address are filled in because initLocation asks for address details.
     */
    private com.baidu.location.BDAbstractLocationListener myListener = new com.baidu.location.BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Logger2.debug(TAG, "onReceiveLocation: " + bdLocation.getLocType());
            String lat = String.valueOf(bdLocation.getLatitude());
            String lng = String.valueOf(bdLocation.getLongitude());
            String city = bdLocation.getCity();
            String district = bdLocation.getDistrict();
            String address = bdLocation.getAddrStr();
            if (locationCallback != null) {
                locationCallback.onLocationReceived(lat, lng, city, district, address);
            }
            if (mLocationClient != null) {
                mLocationClient.stop();
            }
        }
    };

    public interface LocationCallback {
        void onLocationReceived(String lat, String lng, String city, String district, String address);
    }

    private LocationCallback locationCallback;

    /**
     * On Android 6 and later without coarse-location permission, this requests it with code 2 and
     * returns, and onRequestPermissionsResult then continues the lookup. The callback is stored
     * before that point so the continued lookup still reaches it.
     */
    public void getLocation(LocationCallback callback) {
        locationCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
                return;
            }
        }
        initLocation();
        mLocationClient.start();
    }

    /**
     * Builds the client only once, with high-accuracy mode, bd09ll coordinates, GPS and address
     * lookup. Later calls reuse the same client and listener.
     */
    private void initLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIsNeedLocationDescribe(false);
            mLocationClient.setLocOption(option);
        }
    }

    /**
     * Code 1 is the camera request from showChooseVideoDialog and code 2 is the location request
     * from getLocation. On Android 6 and later, a camera denial shows a dialog whose button closes
     * this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showVideoBottomSheet();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        new AlertDialog.Builder(this).setMessage("您已拒绝视频秀运行所需权限")
                                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
                    }
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocation();
                    mLocationClient.start();
                } else {
                    toast("未获得权限，无法获取位置信息");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Acts only when the type differs from netWork, so repeated events for the same connection are
     * ignored. Toasts are shown only while the screen is in the foreground, but the hook is called
     * either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void networkChanged(NetworkChangeEvent event) {
        if (event.type == -1) {
            if (netWork != -1) {
                netWork = -1;
                if (!paused) toast("网络已断开");
                networkChanged(netWork);
            }
        } else if (netWork != 0 && event.type == 0) {
            netWork = 0;
            if (!paused) toast("已连接移动网络");
            networkChanged(netWork);
        } else if (netWork != 1 && event.type == 1) {
            netWork = 1;
            if (!paused) toast("已连接WiFi");
            networkChanged(netWork);
        }
    }

    /**
     * Hook for subclasses, called with -1, 0 or 1 after each real connectivity change. The base
     * does nothing.
     */
    protected void networkChanged(int type) {
    }

    public void openSetting() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the login page under the base URL from CommonUtils. Failed uploads, failed token
     * requests and checkLoginStatus all send the user here.
     */
    public void login() {
        String url = CommonUtils.getBaseUrl(this) + "/auth/loginpage";
        CommonUtils.openUrl(this, url);
    }

    public void openView(String url) {
        CommonUtils.openUrl(this, url);
    }

    public void openView(String url, String title, float ratio, String rightText,
                         String leftUrl, String rightUrl, int leftButton, int rightButton) {
        CommonUtils.openUrl(this, url, title, ratio, rightText, leftUrl, leftButton, rightButton);
    }

    public String getUserAgent() {
        return CommonUtils.getUserAgent(this);
    }

    /**
     * Creates the client on first use and reuses it on every later call.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = CommonUtils.createOkHttpClient(this);
        }
        return okHttpClient;
    }

    protected int themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeColor = CommonUtils.getColor(this, R.color.theme_color);
        // On KitKat the status bar can only be made translucent, so a tint view colours it.
        // Lollipop and later set the colour directly, and older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(themeColor);
            tintManager.setStatusBarTintEnabled(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(themeColor);
        }
        // EventBus registration is the base's; the local receiver below is registered here and
        // unregistered in onDestroy, and the two must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WX_PAY_RESULT);
        filter.addAction(ACTION_WX_AUTH_RESULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        if (player == null) {
            player = new AudioPlayer(this, FileUtils.getTempDir(this));
            player.setPlayerListener(this);
        }
        messageHandler = new Handler(messageCallback);
    }

    /**
     * True between onPause and onResume. networkChanged reads it to decide whether to show toasts.
     */
    private boolean paused;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        paused = true;
        // Marking the attempt as cancelled here means a result that arrives while the screen is in
        // the background is reported as a cancel instead of being scored.
        canceled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client, local receiver, engine, recorder, evaluator and player in
        // turn, setting each field to null or zero so they are not released twice.
        super.onDestroy();
        hideProgress();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        if (engine != 0) {
            AIEngine.aiengine_delete(engine);
            engine = 0;
            Log.d(TAG, "engine deleted: " + engine);
        }
        if (aiRecorder != null) {
            aiRecorder.stop();
            aiRecorder = null;
        }
        if (mIse != null) {
            mIse.destroy();
            mIse = null;
        }
        // Clearing the callback means a late MSG_STOP no longer reaches the caller of this
        // destroyed screen.
        aiEngineCallback = null;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exit(ExitEvent event) {
        finish();
    }

    /**
     * Forwards WeChat outcomes to whichever callback is stored. The pay errCode defaults to -1
     * when the extra is missing and is passed on as a string.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_WX_PAY_RESULT)) {
                int errcode = intent.getIntExtra("errCode", -1);
                String errstring = intent.getStringExtra("errStr");
                if (wxPayCallback != null) {
                    wxPayCallback.onPayResult(String.valueOf(errcode), errstring);
                }
            } else if (action.equals(ACTION_WX_AUTH_RESULT)) {
                String code = intent.getStringExtra("code");
                if (authCallback != null) {
                    authCallback.onAuthResult(code);
                }
            }
        }
    };
    private QiniuUploader qiniuUploadUtil;

    /**
     * Creates the MP3 recorder only once, using the device's native output rate from Android 4.2
     * onward and 44100 Hz before that. Later calls reuse that rate and only start a new file.
     */
    protected void startMediaRecorder(File mp3File) throws Exception {
        if (recorder == null) {
            int sampleRateInHz = 44100;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                String sampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                sampleRateInHz = Integer.parseInt(sampleRateStr);
            }
            recorder = new AudioUtil(sampleRateInHz, AudioFormat.CHANNEL_IN_MONO);
        }
        recorder.startMp3(mp3File);
    }

    public AudioPlayer getAudioPlayer() {
        return player;
    }

    /**
     * Status 3 leads to resume and status 2 to pause. Any other status, or a missing player, calls
     * repeatPlay instead.
     */
    protected void playPause() {
        if (player != null && player.getStatus() == 3) {
            player.resume();
        } else if (player != null && player.getStatus() == 2) {
            player.pause();
        } else repeatPlay();
    }

    /**
     * Hook that playPause calls when neither resume nor pause applies. The base does nothing.
     */
    protected void repeatPlay() {
    }

    @Override
    public void bufferUpdate(int bufferPercentage) {
    }

    @Override
    public void playUpdate(int curMs, int totalMs) {
    }

    @Override
    public void playComplete() {
        Logger2.info(TAG, "playComplete");
    }

    @Override
    public void playError(String error) {
        Logger2.error(TAG, "playError: " + error);
        toast(error);
    }

    @Override
    public void playStateChange(int status) {
    }

    /**
     * Shares only the image file, with no URLs, texts or callback.
     */
    public void showShareImage(File imageFile) {
        showShare(true, imageFile, null, null, null, null, null, null);
    }

    public void showShare(boolean shareImage, File shareImageFile,
                          String share_imgUrl, String share_webpageUrl,
                          String share_title, String share_titleFriend,
                          String share_content, ShareCallback callback) {
        showShare(null, shareImage, shareImageFile, share_imgUrl,
                share_webpageUrl, share_title, share_titleFriend, share_content, callback);
    }

    /**
     * Stores the share data and callback in fields, then opens the share screen, whose result
     * comes back through onActivityResult with REQUEST_SHARE_CHOOSER.
     */
    public void showShare(String shareType, boolean shareImage, File shareImageFile,
                          String share_imgUrl, String share_webpageUrl,
                          String share_title, String share_titleFriend,
                          String share_content, ShareCallback callback) {
        this.shareImageFile = shareImageFile;
        this.share_imgUrl = share_imgUrl;
        this.share_webpageUrl = share_webpageUrl;
        this.share_title = share_title;
        this.share_titleFriend = share_titleFriend;
        this.share_content = share_content;
        this.shareCallback = callback;
        showShareDialog(shareImage, shareType);
    }

    /**
     * The image path is added only when the file exists, while the other extras are added even
     * when null. share_type may be null when the shorter showShare overload is used.
     */
    private void showShareDialog(boolean shareImage, String type) {
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("shareImage", shareImage);
        if (shareImageFile != null && shareImageFile.exists()) {
            intent.putExtra("shareImageFile", shareImageFile.getAbsolutePath());
        }
        intent.putExtra("share_imgUrl", share_imgUrl);
        intent.putExtra("share_webpageUrl", share_webpageUrl);
        intent.putExtra("share_title", share_title);
        intent.putExtra("share_titleFriend", share_titleFriend);
        intent.putExtra("share_content", share_content);
        intent.putExtra("share_type", type);
        startActivityForResult(intent, REQUEST_SHARE_CHOOSER);
        // Zero for both animations opens the share screen without a transition.
        overridePendingTransition(0, 0);
    }

    public void openAppFileChooser(FileChooseCallback callback) {
        fileChooseCallback = callback;
        Intent intent = new Intent(this, ImageSelectorActivity.class);
        startActivityForResult(intent, REQUEST_APP_IMAGE_CHOOSER);
    }

    public void openAppFileChooser(FileChooseCallback callback, int imgSize) {
        fileChooseCallback = callback;
        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("IMG_SIZE", imgSize);
        startActivityForResult(intent, REQUEST_APP_IMAGE_CHOOSER);
    }

    public void onStartScanner(ScannerCallback callback) {
        scannerCallback = callback;
        Intent intent = new Intent(this, ScannerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SCANNER);
    }

    /**
     * An empty url starts nothing, yet the callback is still stored and replaces the previous one.
     */
    public void onVideoPlay(String url, String title, boolean hls, boolean autoPlay, int seekTime, VideoPlayCallback callback) {
        videoPlayCallback = callback;
        if (!TextUtils.isEmpty(url)) {
            startActivityForResult(new Intent(this, VideoPlayerActivity.class)
                            .setData(Uri.parse(url))
                            .putExtra("is_hls", hls)
                            .putExtra("auto_play", autoPlay)
                            .putExtra("seek_time", seekTime)
                            .putExtra("title", title)
                            .putExtra("ua", getUserAgent()),
                    REQUEST_VIDEO_PLAY);
        }
    }

    /**
     * Sends each finished child screen to the callback stored by the request that opened it, and
     * leaves unknown codes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_APP_IMAGE_CHOOSER:
                if (resultCode == Activity.RESULT_OK) {
                    List<ImageSelectorActivity.Result> result = data.getParcelableArrayListExtra("result_list");
                    // Only the first chosen image is passed on. Nothing happens when the list is
                    // empty or no callback is set.
                    if (fileChooseCallback != null && result != null && !result.isEmpty()) {
                        fileChooseCallback.onFileChosed(new File(result.get(0).path));
                    }
                }
                break;
            case REQUEST_CODE_SCANNER:
                // The scanner callback is called even on cancel, with empty strings for the result
                // and format.
                String result = "";
                String resultFormat = "";
                if (resultCode == Activity.RESULT_OK) {
                    result = data.getStringExtra("result");
                    resultFormat = data.getStringExtra("result_format");
                }
                if (scannerCallback != null) {
                    scannerCallback.onScanResult(result, resultFormat);
                }
                break;
            case REQUEST_VIDEO_PLAY:
                // Runs whenever data came back, whatever the resultCode, and passes the duration
                // and result extras on as strings.
                if (data != null) {
                    String duration = data.getStringExtra("duration");
                    String dataStr = data.getStringExtra("result");
                    if (videoPlayCallback != null) {
                        videoPlayCallback.onVideoResult(duration, dataStr);
                    }
                }
                break;
            case REQUEST_SHARE_CHOOSER:
                if (resultCode == Activity.RESULT_OK && shareCallback != null) {
                    boolean success = data.getBooleanExtra("success", false);
                    String type = data.getStringExtra("type");
                    shareCallback.onShareResult(success, type);
                }
                break;
            case MEDIA_PICKER: {
                if (resultCode == Activity.RESULT_OK) {
                    List<MediaItem> mediaItems = MediaPickerActivity.getMediaItemSelected(data);
                    // Only the first selected item is used
                    CutVideoActivity.openVideoActivity(this, mediaItems.get(0).getUriOrigin(), mediaItems.get(0).getPathOrigin(this), videoId);
                    // The cut screen takes over from here, so this activity closes.
                    finish();
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    toast("解析视频失败,请重新选择");
                }
                break;
            }
            case MEDIA_RECORDER: {
                if (resultCode == Activity.RESULT_OK) {
                    Uri contentUri = data.getData();
                    String filePath = vn.tungdx.mediapicker.utils.MediaUtils.getRealVideoPathFromURI(getContentResolver(), contentUri);
                    // checkValidVideo returns -2 when there is no uri, -1 when the video is
                    // shorter than MINTIMEMS, and 1 otherwise. Only 1 opens the cut screen.
                    int duration = checkValidVideo(contentUri);
                    if (duration == -2) {
                        toast("获取视频失败");
                    } else if (duration == -1) {
                        toast("视频小于10秒,请拍摄大于10秒的视频");
                    } else if (duration == 1) {
                        CutVideoActivity.openVideoActivity(this, contentUri, filePath, videoId);
                        finish();
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    toast("解析视频失败,请重新拍摄");
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public interface ScannerCallback {
        void onScanResult(String result, String type);
    }

    public interface VideoPlayCallback {
        void onVideoResult(String duration, String data);
    }

    public interface ShareCallback {
        void onShareResult(boolean success, String type);
    }

    public interface FileChooseCallback {
        void onFileChosed(File file);
    }

    /**
     * The map's keys follow WeChat's payment fields, and a missing key leaves that request field
     * null. Without the WeChat app installed, the callback gets code 9999 at once; otherwise the
     * outcome arrives later through localReceiver.
     */
    public void onWxPay(HashMap<String, String> data, PayResultCallback callback) {
        wxPayCallback = callback;
        if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
            wxPayCallback.onPayResult("9999", "未安装微信客户端");
        } else {
            PayReq request = new PayReq();
            request.appId = data.get("appid");
            request.nonceStr = data.get("noncestr");
            request.packageValue = data.get("package");
            request.partnerId = data.get("partnerid");
            request.prepayId = data.get("prepayid");
            request.sign = data.get("sign");
            request.timeStamp = data.get("timestamp");
            msgApi.sendReq(request);
        }
    }

    /**
     * Without the WeChat app installed, only a toast is shown and the callback is never called.
     * The auth code otherwise arrives through localReceiver.
     */
    public void onWxAuth(HashMap<String, String> data, WxAuthCallback callback) {
        authCallback = callback;
        if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
            toast("未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = data.get("scope");
            req.state = data.get("state");
            msgApi.sendReq(req);
        }
    }

    public interface WxAuthCallback {
        void onAuthResult(String code);
    }

    public interface PayResultCallback {
        void onPayResult(String code, String msg);
    }

    private PayResultCallback aliPayCallback;

    /**
     * PayTask.pay blocks, so it runs in AlipayTask on the thread pool, and its status reaches
     * aliPayCallback on the main thread.
     */
    public void onAliPay(HashMap<String, String> data, PayResultCallback callback) {
        aliPayCallback = callback;
        String orderInfo = data.get("order_info");
        new AlipayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orderInfo);
    }

    private ProgressDialog videoProgressDialog;
    private String videoId = "";
    protected VideoInfo videoInfo;

    /**
     * Continues only when armeabi-v7a is among the device's ABIs, judged by CPU_ABI alone before
     * Lollipop. It then writes a JSON VideoConfig named after videoId into that video's directory
     * and opens the video chooser. A failed write is only logged, and the chooser still opens.
     */
    protected void onModifyVideo(String id, String subtype, String bookname, String subtitle) {
        boolean supportCPU = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : Build.SUPPORTED_ABIS) {
                if (abi.equals("armeabi-v7a")) {
                    supportCPU = true;
                }
            }
        } else {
            supportCPU = Build.CPU_ABI.equals("armeabi-v7a");
        }
        if (supportCPU) {
            // A null or empty id becomes "", which then also names the config file, giving
            // ".config".
            if (TextUtils.isEmpty(id)) {
                videoId = "";
            } else {
                videoId = id;
            }

            File videoConfigBaseFile = FileUtils.getVideoDir(this, videoId);

            HfxUtil.getVideoInfo(this, videoId);
            File videoConfigFile = new File(videoConfigBaseFile, videoId + ".config");

            VideoConfig videoConfig = new VideoConfig();
            videoConfig.bookid = videoId;
            videoConfig.subtype = subtype;
            videoConfig.bookname = bookname;
            videoConfig.subtitle = subtitle;

            String videoConfigStr = new Gson().toJson(videoConfig);

            try {
                FileUtils.writeFile(videoConfigStr, videoConfigFile, "UTF-8");
            } catch (IOException e) {
                Logger2.error("WebViewFragment", "写入config出错");
                e.printStackTrace();
            }
            showChooseVideoDialog();
        } else {
            showErrorDialog("检测到您的设备不支持本功能,我们正在抓紧解决这个问题", false);
        }
    }

    /**
     * On Android 6 and later without camera permission, this requests it with code 1, and
     * onRequestPermissionsResult opens the sheet once it is granted.
     */
    protected void showChooseVideoDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                showVideoBottomSheet();
            }
        } else {
            showVideoBottomSheet();
        }
    }

    private BottomSheetDialog bottomSheet;

    /**
     * Builds a new sheet each time. Both options dismiss it before starting the camera or the
     * picker.
     */
    private void showVideoBottomSheet() {
        bottomSheet = new BottomSheetDialog(this);
        bottomSheet.setTitle("选择视频");
        View shareView = LayoutInflater.from(this).inflate(R.layout.fragment_choose_video_dialog, null);
        shareView.findViewById(R.id.fromRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                intoVideoRecorder();
            }
        });
        shareView.findViewById(R.id.fromPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
                intoVideoSelector();
            }
        });
        bottomSheet.setContentView(shareView);
        bottomSheet.show();
    }

    /**
     * The clip comes back to onActivityResult under MEDIA_RECORDER, where its length is checked
     * before cutting.
     */
    protected void intoVideoRecorder() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAXTIME);
        startActivityForResult(intent, MEDIA_RECORDER);
    }

    /**
     * The picker itself filters out videos shorter than MINTIMEMS, and the choice comes back under
     * MEDIA_PICKER.
     */
    protected void intoVideoSelector() {
        MediaOptions options = new MediaOptions.Builder()
                .selectVideo().setMinVideoDuration(MINTIMEMS).build();
        Intent intent = new Intent(this, MediaPickerActivity.class);
        intent.putExtra("extra_media_options", options);
        startActivityForResult(intent, MEDIA_PICKER);
    }

    /**
     * Shows a progress dialog while CopyVideoTask copies the video, and the task hides it when
     * done.
     */
    public void intoVideoPreview(String videoId) {
        showProgress("复制视频文件");
        new CopyVideoTask(this, videoId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the source video to the target path off the main thread, then opens the cut screen on
     * the copy. The activity is handed to each step, and the UI step checks that it is still there
     * and not finishing.
     */
    private static class CopyVideoTask extends ActivityTask<AbsActivity, Integer, Void, Boolean> {

        private String videoId;
        private File tmpSourceFile;
        private File tmpTargetFile;

        CopyVideoTask(AbsActivity activity, String videoId) {
            super(activity);
            this.videoId = videoId;
        }

        @Override
        protected Boolean doInBackground(AbsActivity activity, Integer... params) {
            try {
                tmpSourceFile = FileUtils.getSourceVideoFile(activity, videoId);
                tmpTargetFile = FileUtils.getTargetVideoFile(activity, videoId);
                // The target is passed as its parent directory plus its file name, so the copy
                // lands at tmpTargetFile's own path.
                FileUtils.copyFile(tmpSourceFile, tmpTargetFile.getParentFile(), tmpTargetFile.getName());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(AbsActivity activity, Boolean success) {
            super.onPostExecute(activity, success);
            // If the activity has gone or is finishing, the copy result is dropped and the
            // progress dialog is not touched.
            if (activity != null && !activity.isFinishing()) {
                activity.hideProgress();
                if (success) {
                    CutVideoActivity.openVideoActivity(activity, Uri.fromFile(tmpTargetFile), tmpTargetFile.getAbsolutePath(), videoId);
                } else {
                    activity.showErrorDialog("获取视频文件失败,请重新制作视频秀", true);
                }
            }
        }
    }

    // 检查录制视频是否有效
    protected int checkValidVideo(Uri videoUri) {
        // The duration in milliseconds is read from the file path first and from the uri when that
        // gives 0. For example, 9500 ms returns -1 and 12000 ms returns 1, and an unreadable
        // length of 0 also returns -1.
        if (null == videoUri) {
            return -2;
        } else {
            String path = vn.tungdx.mediapicker.utils.MediaUtils.getRealVideoPathFromURI(getContentResolver(), videoUri);
            long duration = vn.tungdx.mediapicker.utils.MediaUtils.getDuration(this, path);
            if (duration == 0) {
                duration = vn.tungdx.mediapicker.utils.MediaUtils.getDuration(this, videoUri);
            }//duration单位是毫秒
            if (duration < MINTIMEMS) {
                return -1;
            }
        }
        return 1;
    }

    protected java.io.File mp3File;
    protected java.io.File photoFile;

    /**
     * Hooks for subclasses, called from the FFmpeg callbacks. The base does nothing, so any dialog
     * opened for the job stays open unless a subclass closes it.
     */
    protected void onCutFinished(boolean success) {
    }

    protected void onTranscodeFinished(boolean success) {
    }

    /**
     * Stores the range and paths in fields so that the private startCut can read them.
     */
    protected void startCut(int startTime, int endTime, String inFilePath, String outFilePath) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.inFilePath = inFilePath;
        this.outFilePath = outFilePath;
        startCut();

    }

    /**
     * totalTimes is kept in a field so that each progress callback can compute a percentage, and a
     * negative value switches the dialog to showing elapsed seconds only.
     */
    protected void startTransCode(int width, int height, int totalTimes, String inFilePath, String outFilePath) {
        this.inFilePath = inFilePath;
        this.outFilePath = outFilePath;
        this.totalTimes = totalTimes;
        showFFmpegProgressDialog("请耐心等候", "初始化编解码器...");
        if (cmd == null) {
            cmd = new FFmpegCmd();
        }
        // Progress, failure and success all come back through this callback, and the outcome
        // reaches onTranscodeFinished.
        cmd.transcode(inFilePath, outFilePath, 23, height, width, new FFmpegCallBack() {
            @Override
            public void onProgress(int timeMs) {
                updateFFmpegProgressDialog(timeMs, AbsActivity.this.totalTimes);
            }

            @Override
            public void onFailure() {
                onTranscodeFinished(false);
            }

            @Override
            public void onSucceess() {
                onTranscodeFinished(true);
            }
        });
    }

    private FFmpegCmdInterface cmd;
    private int totalTimes;

    /**
     * Builds a new horizontal dialog out of 100 each time. It cannot be cancelled, so only code
     * that calls hideVidioProgressDialog closes it.
     */
    private void showFFmpegProgressDialog(String title, String message) {
        if (!isFinishing()) {
            videoProgressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            videoProgressDialog.setTitle(title);
            videoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            videoProgressDialog.setMessage(message);
            videoProgressDialog.setCancelable(false);
            videoProgressDialog.setMax(100);
            videoProgressDialog.show();
        }
    }

    /**
     * Uses the plain showProgress dialog rather than the horizontal one, and cut progress is not
     * shown.
     */
    private void startCut() {
        showProgress("正在裁剪视频");
        if (cmd == null) {
            cmd = new FFmpegCmd();
        }
        cmd.cutVideo(startTime, endTime, inFilePath, outFilePath, new FFmpegCallBack() {
            @Override
            public void onProgress(int timeMs) {
            }

            @Override
            public void onFailure() {
                onCutFinished(false);
            }

            @Override
            public void onSucceess() {
                onCutFinished(true);
            }
        });
    }

    /**
     * The file handed to startUpload, used once the token arrives. isCanceled is the flag the
     * Qiniu cancellation signal reports.
     */
    private File upLoadFile;
    private boolean isCanceled = false;

    /**
     * The Qiniu upload runs in stages: the dialog is shown, an uploader is created in the temp
     * directory, then a token is requested, and the upload itself starts from the token response.
     * ms is sent to the server as the duration.
     */
    protected void startUpload(int ms, String bookId, File file) {
        upLoadFile = file;
        showUploadProgressDialog();
        qiniuUploadUtil = QiniuUploader.create(FileUtils.getTempDir(this).getAbsolutePath());
        getUploadToken(bookId, "mp4", ms);
    }

    private void getUploadToken(String bookId, String fileType, int ms) {
        // Formats milliseconds as seconds with three decimals: 65432 becomes "65.432" and 500
        // becomes "0.500". Locale.US keeps the digits ASCII.
        String duration = String.format(Locale.US, "%d.%03d", ms / 1000, ms % 1000);
        getUploadToken(bookId, fileType, duration);
    }

    /**
     * Only raises the flag. The upload stops the next time Qiniu asks the cancellation signal.
     */
    private void cancel() {
        isCanceled = true;
    }

    /**
     * Built once for the whole activity. Progress is posted to handler as UPLOAD_PROGRESS carrying
     * a fraction from 0 to 1, and cancellation is read live from isCanceled.
     */
    private UploadOptions uploadOptions = new UploadOptions(null, null, false,
            new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    Log.e("UpProgressHandler", key + ":" + percent + "  THREAD: " + Thread.currentThread());
                    Message msg = new Message();
                    msg.what = UPLOAD_PROGRESS;
                    msg.obj = percent;
                    handler.sendMessage(msg);
                }
            }, new UpCancellationSignal() {
        @Override
        public boolean isCancelled() {
            return isCanceled;
        }
    });
    /**
     * Subclasses read this flag. The base sets it only when CommitWorkTask succeeds.
     */
    protected boolean canUpload = false;

    /**
     * A successful response with errcode 1001 sends the user to login and closes the screen. Any
     * other successful body starts the upload with the returned key and token, and an unsuccessful
     * or failed call goes to onUploadFailure.
     */
    private void getUploadToken(String bookId, String fileType, String duration) {
        Call<QiniuToken> call = ApiClient.getApi(this).getUploadToken(bookId, fileType, bookId, duration);
        call.enqueue(new Callback<QiniuToken>() {
            @Override
            public void onResponse(Call<QiniuToken> call, Response<QiniuToken> response) {
                if (response.isSuccessful()) {
                    QiniuToken result = response.body();
                    if (result.errcode == 1001) {
                        login();
                        finish();
                    } else {
                        // Reset before each upload so that a cancel from an earlier upload does
                        // not stop this one.
                        isCanceled = false;
                        qiniuUploadUtil.upload(upLoadFile, result.key, result.token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                        onUploadComplete(key, info, response);
                                    }
                                }, uploadOptions);
                    }
                } else {
                    onUploadFailure();
                }
            }

            @Override
            public void onFailure(Call<QiniuToken> call, Throwable t) {
                onUploadFailure();
            }
        });
    }

    /**
     * Hook that receives Qiniu's completion data unchanged. The base does nothing, so closing the
     * upload dialog is up to subclasses.
     */
    protected void onUploadComplete(String key, ResponseInfo info, JSONObject response) {
    }

    /**
     * Used for the Qiniu token request only, reporting "qiniutokenfail" and closing the upload
     * dialog.
     */
    protected void onUploadFailure() {
        isCommiting = false;
        worksUploadResult(false, "qiniutokenfail");
        hideVidioProgressDialog();
    }


    /**
     * Dismisses any earlier video dialog first. The cancel button only raises isCanceled.
     */
    private void showUploadProgressDialog() {
        if (!isFinishing()) {
            hideVidioProgressDialog();
            videoProgressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            videoProgressDialog.setTitle(R.string.commit_work);
            videoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            videoProgressDialog.setMessage(getString(R.string.state_uploading));
            videoProgressDialog.setCancelable(false);
            videoProgressDialog.setMax(100);
            videoProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancel();
                        }
                    });
            videoProgressDialog.show();
        }
    }


    /**
     * curSize is the fraction from Qiniu: 0.473 sets the bar to 47, and the message shows the
     * percent formatted by CommonUtils. Title and style are set again on each update.
     */
    private void updateUploadProgressDialog(long type, double curSize) {
        if (!isFinishing()) {
            // Only type UPDATE_UPLOAD_PROGRESS updates the dialog.
            if (videoProgressDialog != null && type == UPDATE_UPLOAD_PROGRESS) {
                videoProgressDialog.setTitle("请耐心等候");
                videoProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                videoProgressDialog.setMessage("上传中...");
                videoProgressDialog.setCancelable(false);
                videoProgressDialog.setMax(100);
                videoProgressDialog.setMessage(getString(R.string.state_uploading) +
                        CommonUtils.formatPercent((float) (curSize * 100.00d)) + "%");
                videoProgressDialog.setProgress((int) (curSize * 100.00d));
            }
        }
    }

    /**
     * With totalSize 60000 and curSize 15000 the message shows 15 of 60 seconds and the bar is set
     * to 25. A negative total shows only the elapsed seconds and leaves the bar as it is.
     */
    private void updateFFmpegProgressDialog(long curSize, long totalSize) {
        if (!isFinishing()) {
            if (videoProgressDialog != null) {
                if (totalSize < 0) {
                    videoProgressDialog.setMessage("转码中...(已处理" + curSize / 1000 + "秒)");
                } else {
                    videoProgressDialog.setMessage("转码中..." + "[" + curSize / 1000 + "秒" + "/" + totalSize / 1000 + "秒]");
                    videoProgressDialog.setProgress((int) ((float) 100 * curSize / totalSize));
                }
            }
        }
    }

    /**
     * Only dismisses the dialog that is showing; the field keeps the old dialog.
     */
    protected void hideVidioProgressDialog() {
        if (!isFinishing() && videoProgressDialog != null && videoProgressDialog.isShowing()) {
            videoProgressDialog.dismiss();
        }
    }

    /**
     * What Cancel does depends on uploadType. While zipping, it cancels commitTask, whose
     * onCancelledUi reports "osscancel", or reports "zipcancel" itself when there is no task.
     * While uploading, it cancels OSS. Back cannot dismiss the dialog.
     */
    protected void showCommitDialog() {
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            progressDialog.setTitle(R.string.commit_work);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.saving));
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "onClick: uploadOss" + uploadType);
                            if (uploadType == HUIBEN_ZIPPING || uploadType == AUDIO_ZIPPING) {
                                if (commitTask != null) {
                                    commitTask.cancel(true);
                                    commitTask = null;
                                } else {
                                    isCommiting = false;
                                    worksUploadResult(false, "zipcancel");
                                }
                            } else if (uploadType == UPLOAD) {
                                OSScancel();
                            }
                        }
                    });
            progressDialog.show();
        }
    }

    /**
     * Also records stage in uploadType for the cancel button. Progress is size*100/total in long
     * arithmetic, so 3 of 8 files gives 37. For AUDIO_ZIPPING the dialog is rebuilt without a
     * cancel button.
     */
    private void updateCommitDialog(long stage, long size, long total) {
        if (!isFinishing()) {
            uploadType = stage;
            if (progressDialog != null) {
                if (stage == HUIBEN_ZIPPING) {
                    progressDialog.setMessage(getString(R.string.state_ziping) +
                            "[" + size + "/" + total + "]");
                } else if (stage == UPLOAD) {
                    String minSize = CommonUtils.formatSize(size);
                    String maxSize = CommonUtils.formatSize(total);
                    progressDialog.setMessage(getString(R.string.state_uploading) +
                            "[" + minSize + "/" + maxSize + "]");
                } else if (stage == AUDIO_ZIPPING) {
                    hideCommitDialog();
                    progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
                    progressDialog.setTitle(R.string.commit_work);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage(getString(R.string.state_ziping));
                    progressDialog.setCancelable(false);
                    progressDialog.setMax(100);
                    progressDialog.show();
                }
                int percent = (int) (100L * size / total);
                progressDialog.setProgress(percent);
                // Shows the dialog again if it was dismissed while a commit is still marked as
                // running.
                if (!progressDialog.isShowing() && isCommiting) {
                    progressDialog.show();
                }
            }
        }
    }

    /**
     * Dismisses without clearing the field, so updateCommitDialog can still find and reuse the
     * dialog.
     */
    private void hideCommitDialog() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Cancels the OSS transfer started by uploadOss and reports "osscancel" straight away, without
     * waiting for an OSS callback.
     */
    public void OSScancel() {
        oss.cancel();
        isCommiting = false;
        worksUploadResult(false, "osscancel");
    }

    /**
     * Returns false and opens the login page when the user is not logged in. The caller should
     * then stop what it was about to do.
     */
    public boolean checkLoginStatus() {
        boolean loginstatuas = true;
        if (!CommonUtils.isLoggedIn(this)) {
            login();
            loginstatuas = false;
        }
        return loginstatuas;
    }

    /**
     * Set by CommitWorkTask's onPostExecuteUi on success and read by uploadOss and its success
     * message.
     */
    private File zip;
    private OssToken ossToken;

    private OssUploader oss;

    /**
     * UPLOAD_PROGRESS and UPDATE_OSS_PROGRESS share the value 10, but they go to different
     * handlers, handler and ossHandler, so they never meet.
     */
    public static final int UPDATE_UPLOAD_PROGRESS = 1;
    private static final int UPLOAD_PROGRESS = 10;
    private static final int UPDATE_OSS_PROGRESS = 10;
    private static final int OSS_SUCCESS = 11;
    private static final int OSS_FAIL = 12;

    /**
     * Both handlers are created while the activity instance is built on the main thread, so their
     * messages are handled there. ActivityHandler reaches the activity only through a
     * WeakReference.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    private ossHandler ossHandler = new ossHandler();

    /**
     * Expects ossToken, zip, workType and bookId to be set; onPostExecuteUi sets the first two
     * just before calling. The OSS success, failure and progress callbacks all post to ossHandler
     * rather than touching views.
     */
    protected void uploadOss() {

        try {
            oss = new OssUploader(this, ossToken);
            uploadType = UPLOAD;
            String bookKey = "";
            String userId = CommonUtils.getUserId(getApplicationContext());
            // Object key: workType HUIBEN prefixes the user id, so user 42 and book 7 give
            // "42_7.zip". workType AUDIO uses only the book id, giving "7.zip".
            if (workType == HUIBEN) {
                bookKey = userId + "_" + bookId + ".zip";
            } else if (workType == AUDIO) {
                bookKey = bookId + ".zip";
            }
            oss.upload(bookKey, zip.getAbsolutePath(),
                    new com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest, com.alibaba.sdk.android.oss.model.PutObjectResult>() {

                        @Override
                        public void onSuccess(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.model.PutObjectResult result) {
                            Message msg = new Message();
                            msg.what = OSS_SUCCESS;
                            msg.obj = zip;
                            ossHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(com.alibaba.sdk.android.oss.model.PutObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException,
                                      com.alibaba.sdk.android.oss.ServiceException serviceException) {
                            Message msg = new Message();
                            msg.obj = "ClientException: " + clientException.getMessage()
                                    + "-----ServiceException: " + "statusCode: " + serviceException.getStatusCode()
                                    + "  errorCode: " + serviceException.getErrorCode();
                            msg.what = OSS_FAIL;
                            ossHandler.sendMessage(msg);
                        }
                    },
                    new com.alibaba.sdk.android.oss.callback.OSSProgressCallback<com.alibaba.sdk.android.oss.model.PutObjectRequest>() {
                        @Override
                        public void onProgress(com.alibaba.sdk.android.oss.model.PutObjectRequest request, long currentSize, long totalSize) {
                            Message msg = new Message();
                            msg.what = UPDATE_OSS_PROGRESS;
                            // The sizes are narrowed to int to fit arg1 and arg2, and
                            // updateCommitDialog widens them back to long.
                            msg.arg1 = (int) currentSize;
                            msg.arg2 = (int) totalSize;
                            ossHandler.sendMessage(msg);
                        }
                    }
            );

        } catch (com.alibaba.sdk.android.oss.ClientException e) {
            showErrorDialog("上传作品出错!", false);
            worksUploadResult(false, "uploadfail");
            e.printStackTrace();
        } catch (com.alibaba.sdk.android.oss.ServiceException e) {
            showErrorDialog("上传作品出错!", false);
            worksUploadResult(false, "uploadfail");
            e.printStackTrace();
        }
    }

    /**
     * There are four cases, by whether introduce is empty and by workType. With an introduction,
     * the callback opens My Work afterwards; without one, the params string is sent and the
     * callback reports success through worksUploadResult instead. Any other workType sends
     * nothing.
     */
    private void uploadWorkInfo(File compressedFile) {
        // The compressed zip's length in bytes, sent as decimal text in the size field.
        long size = compressedFile.length();
        ApiService api = ApiClient.getApi(this);
        Call<BaseNetResult> call;
        if (!TextUtils.isEmpty(introduce)) {
            if (workType == HUIBEN) {
                call = api.uploadWork(RequestBody.create(MediaType.parse("multipart/form-data"), contentType),
                        RequestBody.create(MediaType.parse("multipart/form-data"), introduce),
                        RequestBody.create(MediaType.parse("multipart/form-data"), bookId),
                        RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(size)),
                        null,
                        null,
                        null);
                call.enqueue(new workUploadCallback(false));
            } else if (workType == AUDIO) {
                // workType AUDIO is sent as "freeaudio" with strings[1] + "_" + strings[2] as its
                // id, so strings needs at least three elements.
                call = api.uploadWork(RequestBody.create(MediaType.parse("multipart/form-data"), "freeaudio"),
                        RequestBody.create(MediaType.parse("multipart/form-data"), introduce),
                        RequestBody.create(MediaType.parse("multipart/form-data"), strings[1] + "_" + strings[2]),
                        RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(size)),
                        RequestBody.create(MediaType.parse("multipart/form-data"), audioTitle),
                        RequestBody.create(MediaType.parse("multipart/form-data"), subType),
                        null);
                call.enqueue(new workUploadCallback(false));
            }

        } else {
            if (workType == HUIBEN) {
                call = api.uploadWork(RequestBody.create(MediaType.parse("multipart/form-data"), contentType),
                        null,
                        RequestBody.create(MediaType.parse("multipart/form-data"), bookId),
                        RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(size)),
                        null,
                        null,
                        RequestBody.create(MediaType.parse("multipart/form-data"), params));
                call.enqueue(new workUploadCallback(true));
            } else if (workType == AUDIO) {
                call = api.uploadWork(RequestBody.create(MediaType.parse("multipart/form-data"), "freeaudio"),
                        null,
                        RequestBody.create(MediaType.parse("multipart/form-data"), strings[1] + "_" + strings[2]),
                        RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(size)),
                        null,
                        null,
                        RequestBody.create(MediaType.parse("multipart/form-data"), params));
                call.enqueue(new workUploadCallback(true));
            }

        }
    }

    /**
     * Handles the work-registration reply. returnResult chooses between reporting success to
     * worksUploadResult and opening My Work.
     */
    class workUploadCallback implements Callback<BaseNetResult> {

        private boolean returnResult;

        public workUploadCallback(boolean result) {
            returnResult = result;
        }

        @Override
        public void onResponse(Call<BaseNetResult> call, Response<BaseNetResult> response) {
            // The commit dialog is closed before any branch, so each outcome below shows at most
            // an error dialog.
            hideCommitDialog();
            if (response.isSuccessful()) {
                BaseNetResult result = response.body();
                if (result != null && result.errcode == 0) {
                    if (workType == HUIBEN) {
                        String userId = CommonUtils.getUserId(AbsActivity.this);
                        HfxPreferenceUtil.setRecordBookInWork(AbsActivity.this, userId, bookId, true);
                        toast(getString(R.string.commit_success));
                    } else if (workType == AUDIO) {
                        // AUDIO work deletes its local mp3 and cover once the server has accepted
                        // them.
                        mp3File.delete();
                        photoFile.delete();
                    }
                    if (returnResult) {
                        worksUploadResult(true, "success");
                        return;
                    } else openMyWorkAndFinish(1);
                } else if (result != null && result.errcode == 1001) {
                    // A 1001 error sends the user to login, closes this screen and still reports
                    // "apifail".
                    login();
                    finish();
                    worksUploadResult(false, "apifail");
                } else {
                    showErrorDialog("提交信息出错!", false);
                    worksUploadResult(false, "apifail");
                }
            } else {
                showErrorDialog("提交信息出错!", false);
                worksUploadResult(false, "apifail");
            }
            isCommiting = false;
        }

        @Override
        public void onFailure(Call<BaseNetResult> call, Throwable t) {
            hideCommitDialog();
            isCommiting = false;
            showErrorDialog("提交信息出错!", false);
            worksUploadResult(false, "apifail");
        }

    }

    /**
     * Handles OSS outcomes on the main thread: progress updates the commit dialog, failure swaps
     * the detailed error for a generic text when there is no network, and success passes the zip
     * to uploadWorkInfo.
     */
    class ossHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_OSS_PROGRESS:
                    int msize = msg.arg1;
                    int mtotal = msg.arg2;

                    updateCommitDialog(UPLOAD, msize, mtotal);
                    break;
                case OSS_FAIL:
                    String error = (String) msg.obj;
                    if (!CommonUtils.isNetworkAvailable(AbsActivity.this)) {
                        error = "上传作品失败!";
                    }
                    hideCommitDialog();
                    isCommiting = false;
                    showErrorDialog(error, false);
                    worksUploadResult(false, "uploadfail");
                    break;
                case OSS_SUCCESS:
                    File sucfile = (File) msg.obj;
                    uploadWorkInfo(sucfile);
                    break;
            }
        }
    }

    /**
     * Inputs of a commit, set by subclasses before they run CommitWorkTask and read again by
     * uploadOss and uploadWorkInfo.
     */
    protected int workType;
    protected String bookId;
    protected String contentType;
    protected String introduce;
    protected String params;
    protected String[] strings;
    protected String audioTitle;
    protected String subType;

    /**
     * Called with a short result tag such as success, zipfail, tokenfail, uploadfail, apifail,
     * osscancel or zipcancel. The base ignores it.
     */
    protected void worksUploadResult(boolean isSuccess, String result) {

    }

    /**
     * Background half of a commit: it zips the work, then fetches an OSS token synchronously.
     * errorCode records the reason for a failure, and onPostExecuteUi maps it to a message, a
     * result tag and whether the error dialog closes the screen.
     */
    public static class CommitWorkTask extends ActivityTask<AbsActivity, String, Long, Boolean> {

        private int errorCode = -1;
        private File zipFile;
        private OssToken tokenResult;

        public CommitWorkTask(AbsActivity activity) {
            super(activity);
        }

        @Override
        protected Boolean doInBackground(AbsActivity activity, String... param) {
            return zipAndRequestToken(activity, param);
        }

        /**
         * Reads bookId, workType, mp3File and photoFile from the activity on the worker thread,
         * and writes the zip to FileUtils' zip path for that book.
         */
        protected Boolean zipAndRequestToken(AbsActivity activity, String... param) {
            Context context = activity.getApplicationContext();
            String bookId = activity.bookId;
            zipFile = FileUtils.getZipFile(context, bookId);
            net.lingala.zip4j.model.ZipParameters zipParameter = new net.lingala.zip4j.model.ZipParameters();
            zipParameter.setCompressionMethod(net.lingala.zip4j.util.Zip4jConstants.COMP_DEFLATE);
            zipParameter.setCompressionLevel(net.lingala.zip4j.util.Zip4jConstants.DEFLATE_LEVEL_NORMAL);
            try {
                // The old zip is deleted first so that new entries are not added to a previous
                // archive.
                if (zipFile.exists()) {
                    if (zipFile.delete()) {
                        Logger2.debug(TAG, "delete old zip");
                    }
                }
                Logger2.debug(TAG, "start zip");
                net.lingala.zip4j.core.ZipFile _zipFile = new net.lingala.zip4j.core.ZipFile(zipFile);
                if (activity.workType == HUIBEN) {
                    File[] files = FileUtils.getWorkFiles(context, bookId);
                    // Progress is published for every entry, skipped empty files included, so the
                    // third of five files sends HUIBEN_ZIPPING, 3, 5.
                    for (int n = 0; n < files.length; n++) {
                        File file = files[n];
                        if (file.exists() && file.length() > 0) {
                            Logger2.debug(TAG, "zip: " + file);
                            _zipFile.addFile(file, zipParameter);
                        }
                        Long[] progress = new Long[]{(long) HUIBEN_ZIPPING, (long) n + 1, (long) files.length};
                        publishProgress(progress);
                    }
                } else if (activity.workType == AUDIO) {
                    // The mp3 must be over 4096 bytes and under 150 MB, that is 157286400 bytes,
                    // or the task fails with 104. A missing or empty cover fails with 105.
                    if (activity.mp3File.exists() && activity.mp3File.length() > 4096 &&
                            activity.mp3File.length() < 150 * 1024 * 1024) {
                        Logger2.debug(TAG, "zip: " + activity.mp3File);
                        _zipFile.addFile(activity.mp3File, zipParameter);
                    } else {
                        errorCode = 104;
                        return false;
                    }
                    if (activity.photoFile.exists() && activity.photoFile.length() > 0) {
                        Logger2.debug(TAG, "zip: " + activity.photoFile);
                        _zipFile.addFile(activity.photoFile, zipParameter);
                    } else {
                        errorCode = 105;
                        return false;
                    }

                }
                // An invalid or empty archive leaves errorCode at -1, which shows the generic
                // message with tag "unknownfail" and closes the screen. The same happens for a
                // token errcode other than 0, 1001 or -1.
                if (_zipFile.isValidZipFile() && zipFile.exists() && zipFile.length() > 0) {
                    zipFile.length();
                    // execute() runs the token request synchronously on this worker thread.
                    // Errcode 1001 maps to 103 (login needed), and -1 or a missing body maps to
                    // 101.
                    tokenResult = ApiClient.getOssApi(activity).getOssToken().execute().body();
                    if (tokenResult != null) {
                        if (tokenResult.errcode == 0) {
                            return true;
                        } else if (tokenResult.errcode == 1001) {
                            errorCode = 103;
                        } else if (tokenResult.errcode == -1) {
                            errorCode = 101;
                        }
                    } else {
                        errorCode = 101;
                    }
                }
            } catch (net.lingala.zip4j.exception.ZipException e) {
                e.printStackTrace();
                errorCode = 100;
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = 101;
            }
            return false;
        }

        @Override
        protected void onPostExecute(AbsActivity activity, Boolean success) {
            onPostExecuteUi(activity, success);
        }

        @Override
        protected void onProgressUpdate(AbsActivity activity, Long[] progress) {
            updateProgressUi(activity, progress);
        }

        @Override
        protected void onCancelled(AbsActivity activity, Boolean aBoolean) {
            onCancelledUi(activity, aBoolean);
        }

        protected void updateProgressUi(AbsActivity activity, Long... progress) {
            if (activity != null && !activity.isFinishing()) {
                activity.updateCommitDialog(progress[0], progress[1], progress[2]);
            }
        }

        /**
         * On success, hands the token and zip to the activity and starts uploadOss on the main
         * thread. On failure, codes 103 and 104 and unknown codes keep quit true, so the error
         * dialog closes the screen; the others leave it open.
         */
        protected void onPostExecuteUi(AbsActivity activity, Boolean success) {
            if (activity != null && !activity.isFinishing()) {
                activity.commitTask = null;
                if (success) {
                    activity.canUpload = true;
                    activity.ossToken = tokenResult;
                    activity.zip = zipFile;
                    activity.uploadOss();
                } else {
                    String osserror = "提交作品失败";
                    boolean quit = true;
                    String errormsg = "unknownfail";
                    switch (errorCode) {
                        case 100:
                            osserror = "压缩文件出错!";
                            errormsg = "zipfail";
                            quit = false;
                            break;
                        case 101:
                            osserror = "获取上传凭证失败";
                            errormsg = "tokenfail";
                            quit = false;
                            break;
                        case 102:
                            osserror = "提交信息出错!";
                            errormsg = "apifail";
                            quit = false;
                            break;
                        case 103:
                            osserror = "上传失败,请登录后重试";
                            errormsg = "needlogin";
                            break;
                        case 104:
                            osserror = "MP3文件有问题,请删除作品后重新制作!";
                            errormsg = "mp3fail";
                            break;
                        case 105:
                            osserror = "作品封面有问题,请重新选择!";
                            errormsg = "jpgfail";
                            quit = false;
                            break;
                    }
                    activity.hideCommitDialog();
                    activity.isCommiting = false;
                    activity.worksUploadResult(false, errormsg);
                    activity.showErrorDialog(osserror, quit);
                }
            }
        }

        /**
         * After commitTask.cancel, this clears the commit state and reports "osscancel", the same
         * tag OSScancel uses.
         */
        protected void onCancelledUi(AbsActivity activity, Boolean aBoolean) {
            if (activity != null && !activity.isFinishing()) {
                activity.isCommiting = false;
                activity.commitTask = null;
                activity.worksUploadResult(false, "osscancel");
            }
        }

    }


    /**
     * finish true goes through the tip dialog in the other overload, while false opens My Work and
     * finishes straight away without it.
     */
    protected void openMyWorkAndFinish(int myWorkType, boolean finish) {
        if (finish) {
            openMyWorkAndFinish(myWorkType);
        } else {
            MyWorkActivity.openMyWork(this, myWorkType);
            finish();
        }
    }

    /**
     * The tip keeps showing until the user picks the negative button, which stores needWorkTips as
     * false. Both buttons open My Work and close this screen.
     */
    protected void openMyWorkAndFinish(final int myWorkType) {
        if (PrefUtils.getBoolean(this, "needWorkTips", true)) {
            new AlertDialog.Builder(this).setView(R.layout.layout_worker_tip).setCancelable(false)
                    .setPositiveButton(R.string.tips_done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyWorkActivity.openMyWork(AbsActivity.this, myWorkType);
                            finish();
                        }
                    }).setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefUtils.putBoolean(AbsActivity.this, "needWorkTips", false);
                    MyWorkActivity.openMyWork(AbsActivity.this, myWorkType);
                    finish();
                }
            }).create().show();
        } else {
            MyWorkActivity.openMyWork(this, myWorkType);
            finish();
        }
    }

    /**
     * Receives Qiniu progress as UPLOAD_PROGRESS and forwards the fraction to
     * updateUploadProgressDialog. Other codes are ignored.
     */
    private static final class ActivityHandler extends Handler {
        WeakReference<AbsActivity> activityRef;

        public ActivityHandler(AbsActivity activity) {
            activityRef = new WeakReference<AbsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is reached only through the WeakReference that the constructor stored.
            AbsActivity activity = activityRef.get();
            switch (msg.what) {
                case UPLOAD_PROGRESS: {
                    activity.updateUploadProgressDialog(UPDATE_UPLOAD_PROGRESS, (Double) msg.obj);
                    break;
                }
                default:
            }
        }

    }

    /**
     * resultStatus and resultMemo keep their starting values until payWithAlipay replaces them
     * with AlipayResult's status and memo.
     */
    private static class AlipayTask extends ActivityTask<AbsActivity, String, Void, Void> {

        private String resultStatus = "9999";
        private String resultMemo = "";

        AlipayTask(AbsActivity activity) {
            super(activity);
        }

        @Override
        protected Void doInBackground(AbsActivity activity, String... params) {
            return payWithAlipay(activity, params);
        }

        @Override
        protected void onPostExecute(AbsActivity activity, Void aVoid) {
            onPayFinished(activity, aVoid);
        }

        /**
         * params[0] is the order string from onAliPay. PayTask.pay blocks this worker thread until
         * the Alipay flow returns its result string.
         */
        protected Void payWithAlipay(AbsActivity activity, String... params) {
            String orderInfo = params[0];
            PayTask task = new PayTask(activity);
            String result = task.pay(orderInfo);
            AlipayResult payResult = new AlipayResult(result);
            Logger2.debug(TAG, "payResult=" + payResult);
            resultStatus = payResult.getResultStatus();
            resultMemo = payResult.getResultMemo();
            return null;
        }

        /**
         * Skips the callback when the activity is gone or finishing, so a payment that ends after
         * the screen closes reports nothing.
         */
        protected void onPayFinished(AbsActivity activity, Void result) {
            if (activity != null && !activity.isFinishing() && activity.aliPayCallback != null) {
                activity.aliPayCallback.onPayResult(resultStatus, resultMemo);
            }
        }
    }


}
