/*
 * Base screen for live classes. It tracks the device sensor to rotate the screen, plays cue sounds
 * and asset audio, and opens a WebSocket to serverUrl whose status callbacks become numbered
 * events for subclasses. It logs into a group IM conversation, loads the history since
 * classStartTime, and keeps the shared messages list in step with new, sent and deleted messages,
 * posting ImRefreshEvent on each change. It also takes and uploads screenshots, runs a per-stage
 * countdown on the main-thread handler, and uploads evaluation audio and scores. Subclasses supply
 * the room, the stage, the ids, the screenshot container and the captured bitmap, and override the
 * empty on... hooks.
 */
package com.jalrorix.wangxiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.wangxiao.event.WXEnterEvent;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.tools.AssetsMediaPlayerPool;
import com.jalrorix.tools.OssUploader;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.net.DnsResolver;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.AudioDataBody;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.SaveCaptureResult;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.WxToUserMessage;
import com.jalrorix.wangxiao.event.ImRefreshEvent;
import com.jalrorix.wangxiao.event.ImStatusEvent;
import com.jalrorix.wangxiao.event.ScreenOrientationChangedEvent;
import com.jalrorix.wangxiao.util.CountdownTimer;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.ShareImageCreator;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.message.AdminMessage;
import com.tencent.qcloud.timchat.message.AtMessage;
import com.tencent.qcloud.timchat.message.DeleteMessage;
import com.tencent.qcloud.timchat.message.Msg;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.message.TextMessage;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.LoginView;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.timevent.ImOfflineEvent;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.tencent.qcloud.timchat.utils.TimUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网校页面基类
 */
public abstract class BaseWangXiaoActivity extends AbsEvalActivity implements Handler.Callback, AbsEvalActivity.EngineResultCallback,TIMMessageListener{

    /**
     * Set false in onResume and true in onPause; while true, playSound plays nothing and
     * playAudioFile passes 0 instead of 1 as its last argument.
     */
    public boolean paused;//是否处于暂停状态

    public boolean enabled = true;

    protected int currentIndex;
    /**
     * Epoch milliseconds; IM timestamps are in seconds and are multiplied by 1000 before being
     * compared with this.
     */
    protected long classStartTime; //开课时间(毫秒)

    /**
     * Captured once in onCreate from the default display and not refreshed here after a rotation.
     */
    protected float density;
    protected int screenWidth, screenHeight;
    /**
     * Set true by handleEngineError for one specific error code and never cleared in this class.
     */
    private boolean engineFailed;
    /**
     * Holds the isSuccess value from the last onInitFinished call.
     */
    private boolean connected;//评测引擎服务器连接成功

    @Override
    protected void handleEngineError(int error_code, String error_mag) {
        if (error_code == 70013) {
            engineFailed = true;
        }
    }

    @Override
    public void onInitFinished(boolean isSuccess, int errorCode, String errorMsg) {
        connected = isSuccess;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isEngineFailed() {
        return engineFailed;
    }

    //重新初始化评测引擎
    public void initEngine() {
        // Already connected means there is nothing to redo; otherwise initEngineNoUI starts a new
        // attempt, and its outcome comes back through onInitFinished.
        if (connected) {
            return;
        }
        initEngineNoUI(this);
    }

    /**
     * Returns false here. Subclasses return true to block sensor-driven rotation; both the sensor
     * handler and the sampled subscriber check it.
     */
    public boolean isBusy(){
        return false;
    }

    private AudioManager audioManager;
    private boolean requestAudioFocus() {
        // Asks for permanent music-stream focus through audioFocusListener. Called from onResume,
        // with the result ignored there.
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    private int abandonAudioFocus() {
        return audioManager.abandonAudioFocus(audioFocusListener);
    }
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // On a permanent loss the listener gives focus up; the next onResume requests it
            // again.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume, which calls requestAudioFocus on this manager.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // handleIntent is empty here and runs before the sounds, orientation listener, handler and
        // player pool exist, so overrides must not touch those.
        handleIntent(getIntent());
        loadSounds();
        // Only created here. It is enabled in onResume and disabled in onPause, so readings arrive
        // only while the screen is in the foreground.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
            }
        };
        // Created on the main thread, so it delivers stage ticks and the delayed screenshot hide
        // on the main thread.
        handler = new Handler(this);
        // This error handler is process-wide, so RxJava errors that cannot be delivered anywhere
        // in the app are dropped without a crash.
        RxJavaPlugins.setErrorHandler(Functions.emptyConsumer());
        mediaPlayerPool = new AssetsMediaPlayerPool();
        orientationSubject = PublishSubject.create();
        // Paired with the WXEnterEvent(false) posted in onDestroy.
        EventBus.getDefault().post(new WXEnterEvent(true));
    }

    private Disposable sampleDisposable;
    private Subject<Integer> orientationSubject;
    protected void subscribeOrientation() {
        // Disposing first keeps repeated calls from stacking several subscribers on the same
        // subject.
        disposeSampleSubscription();
        // sample emits only the latest orientation in each one-second window, so a phone wobbling
        // across a boundary gives at most one rotation per second. Nothing rotates until a
        // subclass calls this, because values pushed into the subject with no subscriber are
        // dropped.
        orientationSubject
                .subscribeOn(Schedulers.io())
                .sample(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        sampleDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Checked again because suppression, loading or a busy state may begin
                        // during the second in which the value waited in the sample window.
                        if (!suppressed && !loading && !isBusy()) {
                            requestOrientation(integer);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    protected void disposeSampleSubscription() {
        // Safe to call when no subscription was ever made, as onDestroy does.
        if (sampleDisposable != null && !sampleDisposable.isDisposed()) {
            sampleDisposable.dispose();
        }
    }

    public void log(String message) {
        Logger2.info(message);
    }

    public void onExerciseFinished(Exercise exercise, boolean success, String command, int len, long time) {
    }

    protected HashMap<String, String> extraParams = new HashMap<>();
    public HashMap<String, String> getExtraParams() {
        return extraParams;
    }

    //方向传感器
    private OrientationEventListener orientationListener;
    private boolean suppressed; //为true时禁止旋转

    //根据方向传感器调整页面横竖屏
    protected void handleOrientation(int orientation) {
        // ORIENTATION_UNKNOWN (device lying flat, for example) is only logged and leaves
        // targetOrientation as it was.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            Logger2.d("orientation:" + orientation);
            return;
        }
        int nextOrientation;
        // Each landscape and portrait band spans 30 degrees with dead zones between them. For
        // example, 90 maps to reverse landscape, 270 to landscape, 0 or 180 to portrait, and 40
        // returns early without changing targetOrientation.
        if (orientation >= 75 && orientation <= 105) {
            nextOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation >= 255 && orientation <= 285) {
            nextOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation >= 345 || orientation <= 15 || (orientation >= 165 && orientation <= 195)) {
            nextOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            return;
        }
        // Updated even when rotation is blocked, so toggleOrientation later follows the side the
        // device actually faces.
        targetOrientation = nextOrientation;
        if (suppressed || loading || isBusy() || orientationSubject == null) {
            return;
        }
        // The subject only feeds the sampled subscriber; the rotation itself happens in
        // requestOrientation.
        orientationSubject.onNext(targetOrientation);
    }

    //提示音音频池
    private volatile SoundPool soundPool;
    protected void loadSounds() {
        // Builds the pool and loads every file under the wx_sounds assets folder on an io thread.
        // Each file name becomes the key playSound expects. The chain has no error consumer, so a
        // failure is passed to the global RxJava error handler set in onCreate.
        Observable.fromCallable(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                // Up to 50 simultaneous streams on the music stream; the last argument is the
                // unused quality parameter.
                soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
                String[] assets = getAssets().list("wx_sounds");
                for (String filename : assets) {
                    AssetFileDescriptor fd = getAssets().openFd("wx_sounds/" + filename);
                    int soundId;
                    try {
                        soundId = soundPool.load(fd, 1);
                    } finally {
                        fd.close();
                    }
                    // Keys are added only after soundPool has been assigned, so the containsKey
                    // check in playSound also keeps it from using a null pool.
                    soundIds.put(filename, soundId);
                }
                return assets;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void playSound(String key) {
        playSound(key, 0);
    }

    public void playSound(String key, int loop) {
        // Cues requested while in the background are dropped, not queued.
        if (paused) {
            return;
        }
        if (soundIds.containsKey(key)) {
            // Full volume on both channels, priority 0 and normal rate. loop is passed to
            // SoundPool, where 0 plays once and -1 repeats until stopped.
            soundPool.play(soundIds.get(key), 1, 1, 0, loop, 1);
        }
    }

    private Map<String, Integer> soundIds = new ConcurrentHashMap<>();
    private AssetsMediaPlayerPool mediaPlayerPool;
    protected void playWelcomeSound() {
        // getExoUtil comes from the parent activity; when it is null the welcome clip is skipped.
        if (getExoUtil() != null) {
            getExoUtil().play(Uri.parse("file:///android_asset/wx_welcome.mp3"));
        }
    }

    protected void playAudioFile(String filename) {
        // Passes 0 instead of 1 as the last argument while paused.
        mediaPlayerPool.play(this, filename, -1, paused ? 0 : 1);
    }

    protected void stopAudio() {
        mediaPlayerPool.stop();
    }

    public void setAudioVolume(float v) {
        mediaPlayerPool.setVolume(v);
    }

    private String buildLogInfo() {
        // Describes where the app log lives so the support flow started by contactCustomerService
        // can upload it under the vschool/applog key; the file name is prefixed with a slash.
        JsonObject info = new JsonObject();
        info.addProperty("objectKey", "vschool/applog");
        info.addProperty("filePath", AppUtils.getLogDir().getAbsolutePath());
        info.addProperty("fileName", "/" + AppUtils.getLogFileName(this, serverUrl));
        Logger2.info("collectLogInfo: " + info);
        return new Gson().toJson(info);
    }

    private String buildClassInfoJson() {
        // getRoom() and its lesson must be non-null here. The video line host is resolved through
        // DnsResolver and all its addresses are listed.
        JsonObject info = new JsonObject();
        Room room = getRoom();
        info.addProperty("服务器地址", serverUrl);
        info.addProperty("课堂信息", room.lesson.id + "," + room.lesson.lesson_name);
        info.addProperty("助教", room.lesson.instructor_name);
        info.addProperty("IMGroupId", imGroupId);
        if (!TextUtils.isEmpty(videoLineUrl)) {
            info.addProperty("视频线路地址", videoLineUrl);
            HttpUrl url = HttpUrl.parse(videoLineUrl);
            if (url != null) {
                List<String> dns = DnsResolver.getInstance().resolve(url.host());
                if (dns != null) {
                    StringBuilder sb = new StringBuilder();
                    for (String d : dns) {
                        sb.append(d).append(",");
                    }
                    // Joins the addresses and drops the trailing comma, so the list a, b becomes
                    // "a,b".
                    info.addProperty("DNS解析", sb.substring(0, sb.length() - 1));
                }
            }
        }
        return new Gson().toJson(info);
    }

    public void onPageEnter(){
    }

    public void onPageExit(){
    }

    private void requestOrientation(int orientation){
        // Compares against the requested orientation, not the current configuration, so asking
        // again for the same value neither re-requests it nor posts a second
        // ScreenOrientationChangedEvent.
        if(getCurrentOrientation() != orientation){
            setRequestedOrientation(orientation);
            EventBus.getDefault().post(new ScreenOrientationChangedEvent(orientation));
        }
    }

    protected int getCurrentOrientation(){
        // Can differ from isPortrait, which reads the orientation the configuration currently has.
        return getRequestedOrientation();
    }

    protected boolean isPortrait(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private int targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected void toggleOrientation(){
        // Always requests a landscape mode. It keeps reverse landscape when the sensor's last
        // target was reverse landscape and otherwise uses landscape, so a target of portrait leads
        // to plain landscape.
        int orientation = targetOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        requestOrientation(orientation);
    }

    protected void setPortrait(){
        // Called directly, not through the sensor path, so suppressed, loading and isBusy do not
        // block it.
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setSuppressed(boolean suppressed){
        // Blocks sensor-driven rotation only; toggleOrientation and setPortrait still work.
        this.suppressed = suppressed;
    }

    private boolean loading;
    public boolean isLoading() {
        return loading;
    }

    private boolean fullscreen = true;
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        if (fullscreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the orientation listener starts, so sounds and rotations resume together.
        paused = false;
        // Tells IMHelper the current group id while this screen is in front; onPause sets it to an
        // empty string.
        IMHelper.getInstance().setConversationId(imGroupId);
        orientationListener.enable();
        requestAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set first, so sounds requested during the rest of the pause sequence are already
        // suppressed.
        paused = true;
        IMHelper.getInstance().setConversationId("");
        orientationListener.disable();
        abandonAudioFocus();
    }

    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tear-down order matters: the orientation subscription, socket, sound pool, player pool
        // and stage timer are stopped before the IM listener is removed and pending handler tasks
        // are dropped, so no callback reaches the finished screen.
        disposeSampleSubscription();
        closeWebSocket();
        if (soundPool != null) {
            soundPool.release();
        }
        mediaPlayerPool.release();
        stopStageTimer();
        TIMManager.getInstance().removeMessageListener(this);
        // A null token removes every queued message and runnable, including stage ticks and the
        // delayed screenshot hide.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(new WXEnterEvent(false));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1000, the stage tick posted by startStageTimer, is handled here, with the
        // remaining seconds in arg1. Returning false for any other code lets the Handler fall back
        // to its own handleMessage.
        switch (msg.what) {
            case 1000:
                onStageTick(msg.arg1);
                break;
            default:
                return false;
        }
        return true;
    }

    protected void onStatusText(String text) {
    }

    protected void onStageTick(int second) {
    }

    protected String serverUrl;
    private com.rabtman.wsmanager.WsManager webSocket;
    protected String videoLineUrl;
    private Disposable connectDisposable;
    protected Handler handler;

    private String buildWsUrl() {
        String url;
        // Adds the platform and app version as query parameters, joining with & when serverUrl
        // already has a query and with ? when it does not.
        if (serverUrl.contains("?")) {
            url = serverUrl + "&platform=android&version=" + AppUtils.getVersionName(getApplicationContext());
        } else {
            url = serverUrl + "?platform=android&version=" + AppUtils.getVersionName(getApplicationContext());
        }
        return url;
    }

    protected void connectWebSocket() {
        // Turns WsManager status callbacks into ItemData events: index 0 open, 1 text, 2 closing,
        // 3 closed, 4 reconnect, 5 HTTP failure, with the code in value and the text or reason in
        // text. No scheduler is set, so handleSocketEvent runs on whichever thread delivers the
        // callback.
        Observable.create(new ObservableOnSubscribe<ItemData>() {
            @Override
            public void subscribe(final ObservableEmitter<ItemData> emitter) throws Exception {
                // The manager and its listener are built only while webSocket is null;
                // closeWebSocket resets it so the next connect picks up the current serverUrl.
                if (webSocket == null) {
                    // Connect timeout of 10 seconds, and the manager's own reconnect turned off.
                    OkHttpClient client = ApiClient.getInstance().newClientBuilder(false, false).connectTimeout(10, TimeUnit.SECONDS).build();
                    webSocket = new com.rabtman.wsmanager.WsManager.Builder(getApplicationContext())
                            .wsUrl(buildWsUrl()).needReconnect(false)
                            .client(client)
                            .build();
                    webSocket.setWsStatusListener(new com.rabtman.wsmanager.listener.WsStatusListener() {
                        @Override
                        public void onOpen(Response response) {
                            emitter.onNext(new ItemData(0, 0, null));
                        }

                        @Override
                        public void onMessage(String text) {
                            // Messages of 2000 characters or more are logged only by their length,
                            // but still reach onStatusText in full.
                            if (text != null && text.length() >= 2000) {
                                log("<<<<<接收Message，太长不全部显示，length:" + text.length());
                            } else {
                                log("<<<<<接收Message: " + text);
                            }
                            emitter.onNext(new ItemData(1, 0, text));
                        }

                        @Override
                        public void onReconnect() {
                            emitter.onNext(new ItemData(4, 0, null));
                        }

                        @Override
                        public void onClosing(int code, String reason) {
                            emitter.onNext(new ItemData(2, code, reason));
                        }

                        @Override
                        public void onClosed(int code, String reason) {
                            emitter.onNext(new ItemData(3, code, reason));
                        }

                        @Override
                        public void onFailure(Throwable throwable, Response response) {
                            // connectDisposable is assigned in onSubscribe, which RxJava calls
                            // before this subscribe body runs, so it is not null here. Once
                            // disposed, failures are only logged.
                            if (!connectDisposable.isDisposed()) {
                                if (response != null) {
                                    emitter.onNext(new ItemData(5, response.code(), response.message()));
                                } else {
                                    // Socket exceptions without a response are only logged. Any
                                    // other throwable ends the stream through onError, after which
                                    // this emitter delivers nothing more.
                                    if (throwable instanceof SocketException) {
                                        Logger2.e("onFailure, Throwable=" + throwable + ", Response=" + response);
                                    } else {
                                        emitter.onError(throwable);
                                    }
                                }
                            } else {
                                Logger2.e("onFailure, Throwable=" + throwable);
                            }
                        }
                    });
                }
                log("开启websocket：" + buildWsUrl());
                // Starting the connection on every subscription lets a caller reconnect with the
                // manager it already has.
                webSocket.startConnect();
            }
        }).subscribe(new Observer<ItemData>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so closeWebSocket can dispose the stream and onFailure can tell whether the
                // stream has been closed.
                connectDisposable = d;
            }

            @Override
            public void onNext(ItemData event) {
                handleSocketEvent(event);
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                onSocketError(t);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected void closeWebSocket() {
        // Disposing first means callbacks fired while stopping are only logged, not passed to the
        // handlers.
        if (connectDisposable != null && !connectDisposable.isDisposed()) {
            connectDisposable.dispose();
        }
        if (webSocket != null) {
            webSocket.stopConnect();
            webSocket = null;
        }
    }

    // type: 0 打开, 1 消息, 2 关闭中, 3 已关闭, 4 重连, 5 失败
    private void handleSocketEvent(ItemData event) {
        // Reconnect events are only logged, and no default branch exists, so an unknown index does
        // nothing.
        switch (event.index) {
            case 0:
                onSocketOpen();
                break;
            case 1:
                onStatusText(event.text);
                break;
            case 2:
                onSocketClosing(event.value, event.text);
                break;
            case 3:
                onSocketClosed(event.value, event.text);
                break;
            case 4:
                Logger2.e("reconnect...");
                break;

            case 5:
                onSocketFailure(event.value, event.text);
                break;
        }
    }

    protected void onSocketError(Throwable error) {
        log("websocket出错：" + error);
    }

    protected void onSocketOpen() {
        log("websocket开启");
    }

    protected void onSocketClosing(int code, String reason) {
        log("websocket关闭中: " + code);
    }

    protected void onSocketClosed(int code, String reason) {
        log("websocket关闭: " + code);
    }

    protected void onSocketFailure(int code, String reason) {
        log("websocket失败: " + code);
    }

    protected void sendSocketMessage(String message) {
        // Messages sent while no socket exists are dropped without an error.
        if (webSocket == null) {
            return;
        }
        log(">>>>>发送Message: " + message);
        webSocket.sendMessage(message);
    }

    /**
     * Size of each history page. The request grows in steps of this size until it reaches back
     * before the class start.
     */
    private final int TAKE_COUNT_UNIT = 100;

    /**
     * Never reset, so a later call to fetchHistoryMessages starts with the size reached by the
     * previous one.
     */
    private int takeCount = TAKE_COUNT_UNIT;
    private int imStatus;

    public int getImStatus() {
        return imStatus;
    }

    public void startIm(){
        loginIm();
    }

    private ImLoginPresenter loginPresenter = new ImLoginPresenter();
    public void loginIm() {
        // Every status change is posted as an ImStatusEvent, so views follow IMINITING, then
        // IMINITED or IMERROR.
        imStatus = ImStatusEvent.IMINITING;
        EventBus.getDefault().post(new ImStatusEvent(imStatus));
        loginPresenter.login(this, TimUtils.getImUser(this), new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent event) {
                if (event.statusCode == 200){
                    // The group conversation must exist before history is fetched, because
                    // fetchHistoryMessages returns at once while imConversation is null.
                    imConversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, imGroupId);
                    Logger2.verbose("xyz wx conversation im_group_id == " + imGroupId);
                    // Removing before adding keeps repeated logins from registering this activity
                    // twice and receiving every message twice.
                    TIMManager.getInstance().removeMessageListener(BaseWangXiaoActivity.this);
                    TIMManager.getInstance().addMessageListener(BaseWangXiaoActivity.this);
                    onImConnected();
                    PushUtil.getInstance().cancelByTag(imGroupId);
                    fetchHistoryMessages();
                }else {
                    if (AppUtils.isDebugMode(BaseWangXiaoActivity.this)) {
                        toast(event.statusCode + event.status);
                    }
                    imStatus = ImStatusEvent.IMERROR;
                    EventBus.getDefault().post(new ImStatusEvent(imStatus));
                    toast("登录失败");
                }
            }
        });
    }

    protected String imGroupId;
    private TIMConversation imConversation;
    protected long muteUntil;

    //拉取历史消息，显示课堂时间内的
    @SuppressLint("CheckResult")
    public void fetchHistoryMessages() {
        // Loads the latest takeCount group messages. Pages keep growing until the window reaches
        // before classStartTime or holds all history, then only messages from this conversation
        // sent after the class start go to addHistoryMessages on the main thread. Errors are only
        // printed.
        if (imConversation==null){
            return;
        }
        Flowable.create(new FlowableOnSubscribe<List<TIMMessage>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<TIMMessage>> emitter) throws Exception {
                imConversation.getMessage(takeCount, null, new TIMValueCallBack() {
                    @Override
                    public void onSuccess(Object o) {
                        handleMessages((List)o);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emitter.onError(new Exception(desc));
                        Logger2.e("xyz get message error" + desc);
                    }

                    public void handleMessages(List<TIMMessage> timMessageList) {
                        List<TIMMessage> messageList = new ArrayList<>();
                        if (timMessageList != null && timMessageList.size() > 0) {
                            // A grown page is fetched by calling fetchHistoryMessages again, which
                            // builds a new stream; this emitter gets nothing further.
                            if (shouldFetchMore(timMessageList)){
                                takeCount += TAKE_COUNT_UNIT;
                                fetchHistoryMessages();
                                return;
                            }
                            for (TIMMessage message : timMessageList) {
                                if (message.getConversation().getPeer().equals(imConversation.getPeer())
                                        && message.getConversation().getType() == imConversation.getType()) {
                                    NTimMessage timMessage = MessageFactory.getMessage(message,false);
                                    // Seconds are turned into milliseconds; messages that
                                    // MessageFactory cannot convert are skipped.
                                    if (timMessage != null && (timMessage.timestamp() * 1000L > classStartTime)) {
                                        messageList.add(message);
                                    }
                                }
                            }
                        }
                        emitter.onNext(messageList);
                        emitter.onComplete();
                        Logger2.e("xyz wx timMessage  开课后发的消息数 == " + messageList.size() + " 拉取次数 TAKE_COUNT = " + takeCount/TAKE_COUNT_UNIT);
                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TIMMessage>>() {
                    @Override
                    public void accept(List<TIMMessage> timMessages) throws Exception {
                        addHistoryMessages(timMessages);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Returns false when fewer messages came back than asked for, meaning all history is loaded,
     * or when any message predates the class start. Example: 100 asked, 100 returned, all after
     * the start, gives true and the next page asks for 200; 150 returned for 200 gives false.
     */
    private boolean shouldFetchMore(List<TIMMessage> messageList){
        Logger2.e("xyz wx timMessage  历史消息数 == " + messageList.size() + " 每次拉取数 TAKE_COUNT_UNIT = " + TAKE_COUNT_UNIT);
        if (messageList.size()<takeCount){
            return false;
        }else{
            for (TIMMessage message : messageList) {
                NTimMessage timMessage = MessageFactory.getMessage(message, false);
                if (timMessage!=null && timMessage.timestamp()*1000L<classStartTime){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only text, @ and admin messages are kept. Each one is inserted at index 0, so the batch ends
     * up in reverse of the fetched order and ahead of anything already in messages. A refresh
     * event is posted for every kept message.
     */
    private void addHistoryMessages(List<TIMMessage> messageList) {
        for (int j = 0; j < messageList.size(); j++) {
            NTimMessage timMessage = MessageFactory.getMessage(messageList.get(j),false);
            if (timMessage == null){
                continue;
            }
            if (timMessage instanceof TextMessage
                    || timMessage instanceof AtMessage
                    || timMessage instanceof AdminMessage) {
                fillSenderInfo(timMessage, timMessage.getSender());
                postRefreshEvent(false, true,false);
                if (j != messageList.size()-1) {
                    // The fetched element after this one is inserted after it, and so ends up just
                    // before it in messages, which makes it the neighbour setHasTime compares
                    // against. The last element gets null.
                    timMessage.setHasTime(MessageFactory.getMessage(messageList.get(j + 1),false));
                    messages.add(0, timMessage);
                } else {
                    timMessage.setHasTime(null);
                    messages.add(0, timMessage);
                }
            } else if (timMessage instanceof DeleteMessage) {
                // Only removes messages already added earlier in this loop or present before it; a
                // delete that comes before its target in the batch finds nothing.
                if (removeMessage((DeleteMessage) timMessage)) {
                    postRefreshEvent(false,false);
                }
            }
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msg) {
        for (int i = 0; i < msg.size(); i++) {
            TIMMessage message = msg.get(i);
            if (message.getConversation().getPeer().equals(imConversation.getPeer())
                    && message.getConversation().getType() == imConversation.getType()) {
                NTimMessage timMessage = MessageFactory.getMessage(message,false);
                if (timMessage != null) {
                    // Messages already marked read are skipped, so they are not added a second
                    // time.
                    if ((timMessage instanceof TextMessage
                            || timMessage instanceof AtMessage
                            || timMessage instanceof AdminMessage) && !timMessage.isRead()) {
                        fillSenderInfo(timMessage, timMessage.getSender());
                        boolean refresh = false;
                        if (timMessage instanceof TextMessage) {
                            onMessageAdded(timMessage.getSummary(), -1);
                        } else if (timMessage instanceof AtMessage) {
                            List<AtInfo> atInfos = ((AtMessage) timMessage).getCustomInfo().at_content;
                            if (atInfos != null) {
                                for (AtInfo atInfo : atInfos) {
                                    // refresh becomes true only when an @ entry of type 1 names
                                    // the current user, whose IM id is the app user id prefixed
                                    // with "nmb_"; it then asks the view to auto-scroll.
                                    if (atInfo.type == 1 && atInfo.userId.equals("nmb_" + AppUtils.getUserId(BaseWangXiaoActivity.this))) {
                                        refresh = true;
                                        break;
                                    }
                                }
                            }
                            onAtMessage(atInfos, -1);
                        } else {
                            // Admin messages are reported in opaque red; plain text uses -1, which
                            // is opaque white as an ARGB int.
                            onMessageAdded(timMessage.getSummary(), 0xffff0000);
                        }

                        if (messages.size() == 0) {
                            timMessage.setHasTime(null);
                        } else {
                            try {
                                // The last element may be a WxToUserMessage rather than an
                                // NTimMessage; the cast then throws, and the message is added
                                // without a time neighbour.
                                timMessage.setHasTime((NTimMessage) messages.get(messages.size() - 1));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.e("xyz 网校消息设置时间戳异常 e = " + e.toString());
                            }
                        }
                        // Live messages are appended, unlike history, which is prepended.
                        messages.add(timMessage);
                        postRefreshEvent(false, true,refresh);
                    } else if (timMessage instanceof DeleteMessage) {
                        String messageId = ((DeleteMessage) timMessage).getDeleteMsgId();
                        // Live deletes keep the target in the list with its delete flag set, where
                        // history deletes drop it.
                        if (markMessageDeleted((DeleteMessage) timMessage)) {
                            postRefreshEvent(false,false);
                        }
                    }
                }
            }
        }
        return false;
    }

    public void fillSenderInfo(NTimMessage timMessage, String imSender) {
        // Always marks the message as belonging to this screen. Name and avatar are filled only
        // when the room knows the sender id, otherwise they stay unset.
        timMessage.setWangxiao(true);
        Room room = getRoom();
        if (room != null) {
            Room.User user = room.getUser(imSender);
            if (user != null) {
                timMessage.setWangxiaoName(user.name);
                timMessage.setWangxiaoFaceUrl(user.head_img);
            }
        }
    }

    public boolean removeMessage(DeleteMessage deleteMessage) {
        // Finds the first message whose id equals the delete target, takes it out of messages, and
        // calls remove() on both it and the delete notice. Returns whether a match was found, so
        // callers refresh only on change.
        Logger2.info("handleDeleteMessage: " + deleteMessage);
        NTimMessage timMessage = null;
        for (int i = 0; i < messages.size(); i++) {
            Msg msg = messages.get(i);
            if (msg instanceof NTimMessage
                    && ((NTimMessage) msg).getMsgId().equals(deleteMessage.getDeleteMsgId())) {
                timMessage = (NTimMessage) msg;
                break;
            }
        }
        boolean changed = false;
        if (timMessage != null) {
            messages.remove(timMessage);
            timMessage.remove();
            deleteMessage.remove();
            changed = true;
        }
        return changed;
    }

    public boolean markMessageDeleted(DeleteMessage deleteMessage) {
        // Like removeMessage, but the target stays in messages with its delete flag set, so the
        // view can still show it as deleted.
        Logger2.info("handleDeleteMessage: " + deleteMessage);
        NTimMessage timMessage = null;
        for (int i = 0; i < messages.size(); i++) {
            Msg msg = messages.get(i);
            if (msg instanceof NTimMessage
                    && ((NTimMessage) msg).getMsgId().equals(deleteMessage.getDeleteMsgId())) {
                timMessage = (NTimMessage) msg;
                timMessage.setDelete(true);
                break;
            }
        }
        boolean changed = false;
        if (timMessage != null) {
            timMessage.remove();
            deleteMessage.remove();
            changed = true;
        }
        return changed;
    }

    private void onImConnected() {
        imStatus = ImStatusEvent.IMINITED;
        EventBus.getDefault().post(new ImStatusEvent(imStatus));
    }

    protected void postRefreshEvent(boolean needSound, boolean needScroll, boolean needAutoScroll) {
        // The three flags are passed to ImRefreshEvent as given; the two-argument overload below
        // builds the event without the auto-scroll flag.
        EventBus.getDefault().post(new ImRefreshEvent(needSound, needScroll, needAutoScroll));
    }

    protected void postRefreshEvent(boolean needSound, boolean needScroll) {
        EventBus.getDefault().post(new ImRefreshEvent(needSound, needScroll));
    }

    protected void onMessageAdded(String summary, int color) {
    }

    protected void onAtMessage(List<AtInfo> atInfos, int color) {
    }

    protected List<Msg> messages = new ArrayList<>();
    public List<Msg> getMessages() {
        return messages;
    }

    private boolean muted;
    public void sendMessage(TIMElem elem) {
        // muteUntil is an epoch time in milliseconds; until then every send is refused with a
        // toast and muted is set.
        if (System.currentTimeMillis() < muteUntil) {
            toast("您被禁言了");
            muted = true;
            return;
        }
        muted = false;
        if (elem == null) {
            return;
        }
        final NTimMessage message = MessageFactory.getSendMessage(elem,false);
        if (message == null) {
            return;
        }
        if (imConversation == null) {
            return;
        }
        String loginUser = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(loginUser)){
            AppUtils.showToast(this,"IM未初始化，消息发送失败");
            return;
        }
        // The offline push shows the summary as its text and carries a small JSON with the peer id
        // and conversation type, "Group" or "C2C", so a tap on the push can find the conversation.
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        String title = "[群消息]:" + message.getSummary();
        settings.setDescr(title);
        settings.setEnabled(true);
        String imTypeStr = imConversation.getType() == TIMConversationType.Group ? "Group" : "C2C";
        String ext = "{\"id\":\"" + imConversation.getPeer() + "\",\"type\":\"" + imTypeStr + "\"}";
        settings.setExt(ext.getBytes());
        message.getMessage().setOfflinePushSettings(settings);
        fillSenderInfo(message, AppUtils.getUserId(this));
        // Sends asynchronously; the local list below is updated at once without waiting for this
        // callback.
        imConversation.sendMessage(message.getMessage(), new TIMValueCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleSent((TIMMessage) o);
            }

            @Override
            public void onError(int code, String desc) {
                Logger2.e("code：" + code + ", desc: " + desc);
                // Only codes 20012 and 10017 leave muted set to true; every other error clears it.
                // All errors end with a refresh without scrolling.
                if (code == 20009) {
                    muted = false;
                    toast("对方不是您的好友，消息无法发送");
                } else if (code == 20010) {
                    muted = false;
                    toast("对方不是您的好友，消息无法发送");
                } else if (code == 80001) {
                    muted = false;
                    toast("您发送的内容包含低俗、反动、色情内容，请勿发送！");
                } else if (code == 80002) {
                    muted = false;
                    toast("您发送的内容太长，请控制在150字以内");
                } else if (code==20012 ||code==10017) {
                    muted = true;
                    toast("您已被禁言无法发送消息");
                } else {
                    muted = false;
                    toast("消息发送失败");
                }
                postRefreshEvent(false, false);
            }

            public void handleSent(TIMMessage timMessage) {
                postRefreshEvent(false, false);
                Logger2.verbose("xyz 消息发送成功：" + message.getSummary());
            }
        });

        // A sent delete notice marks its target as deleted instead of being listed itself.
        if (message instanceof DeleteMessage) {
            markMessageDeleted(((DeleteMessage) message));
        } else {
            if (messages.size() == 0) {
                message.setHasTime(null);
            } else {
                try {
                    // Same neighbour lookup as for incoming messages; a WxToUserMessage at the end
                    // makes the cast throw, which is caught.
                    message.setHasTime((NTimMessage) messages.get(messages.size() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.e("xyz 网校消息设置时间戳异常 e = " + e.toString());
                }
            }
            Logger2.verbose("xyz timestamp = " + message.timestamp() + " timesStr = " + message.timesStr());
            messages.add(message);
            // The blue summary is shown only when muted is false at this point.
            if (!muted) {
                onMessageAdded(message.getSummary(), 0xff00b9ff);
            }
        }
    }

    protected void addToUserMessage(String content, Room.User to) {
        // These entries are not NTimMessage objects, which is why the time-neighbour casts
        // elsewhere are wrapped in try blocks.
        messages.add(new WxToUserMessage(to.name, to.head_img, content, false));
        postRefreshEvent(false, true);
    }

    protected void addPeerMessage(String content, Room.User from, Room.User to) {
        // Posts a refresh that asks for a sound but no scroll, unlike addToUserMessage.
        messages.add(new WxToUserMessage(from.name, from.head_img, to.name, content, true));
        postRefreshEvent(true,false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImOnLineStatusEvent(ImOfflineEvent event) {
        imStatus = ImStatusEvent.IMERROR;
        toast("讨论组出现问题,请点击重试");
        EventBus.getDefault().post(new ImStatusEvent(imStatus));
    }

    protected Room room;
    public Room getRoom() {
        return room;
    }

    public int countStudents(){
        // Returns 0 before the room or its user list is loaded.
        if(room == null || room.users == null){
            return 0;
        }
        int number = 0;
        for(Room.User user : room.users){
            if(user.isStudent()){
                number++;
            }
        }
        return number;
    }


    protected Schedule.Stage stage;
    public Schedule.Stage getStage() {
        return stage;
    }

    //是否在某个特定的环节
    public boolean isCurrentStage(String name) {
        // False while no stage is set.
        return stage != null && stage.name.equals(name);
    }

    private boolean capturing = false;
    private boolean uploadingCapture = false;
    private long lastScreenshotTime;
    public void takeScreenshot() {
        // Rejects a new capture while one is captured or uploading. The warning toast appears at
        // most once every 5 seconds: with the last warning at 0, attempts at 3 s and 5 s stay
        // silent and one at 6 s warns again. lastScreenshotTime starts at 0, so the first rejected
        // attempt always warns.
        if (capturing || uploadingCapture) {
            long now = System.currentTimeMillis();
            if (now - lastScreenshotTime > 5000) {
                lastScreenshotTime = now;
                toast("截屏太频繁了,请稍后再试");
            }
            return;
        }
        capturing = true;
        Flowable.create(new FlowableOnSubscribe<File>() {
            @Override
            public void subscribe(FlowableEmitter<File> emitter) throws Exception {
                Bitmap bitmap = captureBitmap();
                // Written to the public Downloads folder under a fixed name at JPEG quality 85, so
                // each capture replaces the previous file.
                File shotFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wx_screen.jpg");
                if (bitmap != null) {
                    ImageUtils.saveBitmap(bitmap, 85, shotFile);
                    bitmap.recycle();
                }
                // A null bitmap, which is what captureBitmap returns here, or an empty file ends
                // in the error branch, which shows a failure toast and clears capturing.
                if (bitmap != null && shotFile.length() > 0) {
                    emitter.onNext(shotFile);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception(""));
                }
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<File>() {
                    @Override
                    public void onNext(File file) {
                        showScreenshot(file);
                    }

                    @Override
                    public void onError(Throwable t) {
                        toast("获取截图失败");
                        capturing = false;
                    }

                    @Override
                    public void onComplete() {
                        capturing = false;
                    }
                });
    }

    protected Bitmap captureBitmap() {
        // Subclasses return the picture to save; returning null makes every screenshot fail.
        return null;
    }

    private View screenShotLayout;
    private ImageView screenShotImage;
    private TextView screenShotShare;
    protected void attachScreenshotLayout(View screenShotLayout) {
        // Must be overridden to put the inflated layout into the screen; showScreenshot calls it
        // once, the first time a screenshot is shown.
        throw new IllegalStateException("should add screenShotLayout to current layout");
    }

    private void showScreenshot(final File file) {
        // Inflated lazily and kept, so the views are found once and reused for later captures.
        if (screenShotLayout == null) {
            screenShotLayout = View.inflate(this, R.layout.layout_wx_screenshot, null);
            attachScreenshotLayout(screenShotLayout);
            screenShotImage = (ImageView) screenShotLayout.findViewById(R.id.screenShotImage);
            screenShotShare = (TextView) screenShotLayout.findViewById(R.id.screenShotShare);
        }

        // Caching is turned off because the file name never changes and a cached image would show
        // an older capture.
        ImageLoader.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(screenShotImage);
        long classId = getClassId();
        long lessonId = getLessonId();
        uploadCapture(file, classId, lessonId);
        screenShotShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File shareImage = ShareImageCreator.createShareImage(BaseWangXiaoActivity.this, file);
                FormatUtils.openWxShare(BaseWangXiaoActivity.this, shareImage);
                hideScreenshot();
            }
        });
        // The preview hides itself after 2 seconds; onDestroy removes this pending task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideScreenshot();
            }
        },2000);
        screenShotLayout.setVisibility(View.VISIBLE);
    }

    protected long getLessonId(){
        // Must be overridden; a screenshot would otherwise throw here.
        throw new IllegalStateException("should return lesson id");
    }

    protected long getClassId(){
        throw new IllegalStateException("should return class id");
    }

    private void hideScreenshot() {
        // Clearing capturing here lets a new capture start once the preview is gone, though
        // uploadingCapture may still block it.
        capturing = false;
        screenShotLayout.setVisibility(View.GONE);
    }

    private void uploadCapture(final File file, final long classId, final long lessonId) {
        // Gets an upload token for the vschool/capture prefix, uploads the file, then records the
        // final key with saveCapture; progress events pass nothing on. timeout fails the chain
        // when no item arrives within 5 seconds of the previous one. uploadingCapture is cleared
        // on either ending.
        uploadingCapture = true;
        ServiceFactory.create().getOssToken("vschool/capture")
                .subscribeOn(Schedulers.io())
                .map(new Function<OssToken, OssToken>() {
                    @Override
                    public OssToken apply(OssToken ossToken) throws Exception {
                        // For class 12 and lesson 34 this appends /class_12/lesson_34/ followed by
                        // the user id, an underscore, a timestamp and .jpg.
                        ossToken.objectKey += "/class_" + classId + "/lesson_" + lessonId + "/" + AppUtils.getUserId(BaseWangXiaoActivity.this) + "_" + AppUtils.getTimestamp() + ".jpg";
                        ossToken.uploadFile = file;
                        return ossToken;
                    }
                })
                .flatMap(new Function<OssToken, Flowable<OssEvent>>() {
                    @Override
                    public Flowable<OssEvent> apply(@NonNull final OssToken ossToken) throws Exception {
                        return OssUploader.upload(BaseWangXiaoActivity.this, ossToken);
                    }
                })
                .flatMap(new Function<OssEvent, Flowable<SaveCaptureResult>>() {
                    @Override
                    public Flowable<SaveCaptureResult> apply(OssEvent event) throws Exception {
                        if (event.type == OssEvent.OssEventType.RESULT) {
                            // The key is sent with a leading slash.
                            return ServiceFactory.create().saveCapture(classId, lessonId, "/" + event.objectKey);
                        }
                        return Flowable.empty();
                    }
                })
                .timeout(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<SaveCaptureResult>() {
                    @Override
                    public void onNext(SaveCaptureResult saveCaptureResult) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        uploadingCapture = false;
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        uploadingCapture = false;
                    }
                });
    }

    private CountdownTimer stageTimer;

    protected void startStageTimer(long duration) {
        // Any running timer is stopped first, so only one countdown ever posts ticks.
        log("开始stage定时：" + duration);
        stopStageTimer();
        stageTimer = new CountdownTimer();
        stageTimer.startTicking(duration, new CountdownTimer.TickListener() {
            @Override
            public void onTick(Long second) {
                // Drops a tick still queued, so a slow main thread sees only the latest remaining
                // seconds.
                handler.removeMessages(1000);
                Message message = handler.obtainMessage(1000);
                message.arg1 = second.intValue();
                handler.sendMessage(message);
            }

            @Override
            public void onFinish() {
                onStageTimeUp();
            }
        });
    }

    protected void stopStageTimer() {
        // Removes ticks already queued, so onStageTick is not called after the timer stops.
        if (this.stageTimer != null) {
            log("停止stage定时");
            handler.removeMessages(1000);
            stageTimer.cancel();
            stageTimer = null;
        }
    }

    protected void onStageTimeUp() {

    }

    /**
     * Asks for the camera before a preview camera is opened for face detection; without it the camera
     * reports camera_unopen.
     */
    protected void initPreviewCamera() {
        // Asks for the camera with request code 0 when it is not granted; the answer comes back
        // through onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 0);
        }
    }

    public boolean isKeyboardVisible() {
        // Treats the keyboard as visible when the visible frame ends more than 100 dp above the
        // decor view bottom. With density 3 the limit is 300 px, so a bottom at 2160 and a frame
        // ending at 1300 give 860 px, which counts as visible.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        DisplayMetrics dm = getWindow().getDecorView().getResources().getDisplayMetrics();
        // 屏幕高度
        int screenHeight = getWindow().getDecorView().getBottom();
        // 窗口大小和屏幕高度相差100以上认为键盘可见
        return screenHeight - rect.bottom > 100 * dm.density;
    }

    @Override
    public void onVolumeChanged2(int volumeLevel) {
    }

    @Override
    public void onResult2(EvalResult evalResult) {

    }

    @Override
    public void onError3(int code, String msg) {

    }

    @Override
    public void onCanceled() {
    }

    public void contactCustomerService() {
        // Needs a loaded room with a lesson; the order card names the assistant and lesson, and
        // the class info and log location are attached as JSON.
        Room.Lesson lesson = getRoom().lesson;
        connectKefu(new OrderMessageEntity(0, "网校问题", "助教：" + lesson.instructor_name,
                        "", lesson.lesson_name, "", ""),
                "网校直播相关问题",
                buildClassInfoJson(), false, buildLogInfo());
    }

    public void uploadEvalAudio(final EvalResult result, final int exerciseId) {
        // localpath is read as a URI. A missing path or file stops here without uploading scores.
        String path = Uri.parse(result.localpath).getPath();
        if (path == null) {
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        // No observeOn is set, so the consumers and uploadEvalResult run off the main thread.
        getOssToken().subscribeOn(Schedulers.io()).flatMap(new Function<OssToken, Flowable<OssEvent>>() {
            @Override
            public Flowable<OssEvent> apply(@NonNull OssToken ossToken) throws Exception {
                // The first token is cached for every later upload; it is cloned before its key is
                // extended, so the cached base key stays unchanged. Exercise 7 gives the base key
                // plus /7.wav.
                BaseWangXiaoActivity.this.ossToken = ossToken;
                ossToken = ossToken.clone();
                ossToken.objectKey += "/" + exerciseId + ".wav";
                ossToken.uploadFile = file;
                return OssUploader.upload(BaseWangXiaoActivity.this, ossToken);
            }
        }).subscribe(new Consumer<OssEvent>() {
            @Override
            public void accept(@NonNull OssEvent event) throws Exception {
                if (event.type == OssEvent.OssEventType.RESULT) {
                    uploadEvalResult(event, result, exerciseId);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                // A failed upload still sends the scores, with an empty OSS path.
                uploadEvalResult(null, result, exerciseId);
            }
        });
    }

    private OssToken ossToken;

    private Flowable<OssToken> getOssToken() {
        // Only the first call hits the network; afterwards the token cached by uploadEvalAudio is
        // reused.
        if (ossToken == null) {
            return ServiceFactory.create().getOssToken("vschool/evaluation_audio_path");
        } else {
            return Flowable.just(ossToken);
        }
    }

    private void uploadEvalResult(OssEvent event, EvalResult result, int exerciseId) {
        AudioDataBody audioDataBody = new AudioDataBody();
        AudioDataBody.AudioDataItem dataItem = new AudioDataBody.AudioDataItem();
        dataItem.exercise_id = exerciseId;
        // Class and lesson ids come from the room for WangXiaoActivity and from the getters for
        // ReviewActivity; any other subclass leaves them at their defaults.
        if (this instanceof WangXiaoActivity) {
            Room room = getRoom();
            if (room != null) {
                if (room.cls != null) {
                    dataItem.vs_class_id = room.cls.id;
                }
                if (room.lesson != null) {
                    dataItem.milesson_item_id = room.lesson.id;
                }
            }
        } else if (this instanceof ReviewActivity) {
            ReviewActivity activity = (ReviewActivity) this;
            dataItem.vs_class_id = activity.getClassId();
            dataItem.milesson_item_id = activity.getLessonId();
        }
        dataItem.text = result.content;
        // Scores are cut to whole numbers by the cast, so 87.9 becomes 87.
        dataItem.integrity = (int) result.integrity; //完整度
        dataItem.fluency = (int) result.fluency; //流利度
        dataItem.overall = (int) result.score; //综合总分
        dataItem.pronunciation = (int) result.pron; //发音准确度
        if (event == null) {
            dataItem.osspath = "";
        } else {
            dataItem.osspath = event.objectKey;
        }
        // The mp3 path is always empty; only the wav upload key is sent.
        dataItem.mp3path = "";
        audioDataBody.save_value = dataItem;
        ServiceFactory.create().uploadEvaluation(audioDataBody).subscribeOn(Schedulers.io()).subscribe(new Consumer<BaseNetResult>() {
            @Override
            public void accept(BaseNetResult result) throws Exception {
                Logger2.info("Oss", "中断答题音频上传数据成功: " + result.retcode + ", " + result.description);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                Logger2.info("Oss", "中断答题音频上传数据失败：" + throwable.getMessage());
            }
        });
    }

}
