/*
 * Runs one scheduled online class screen. It opens a WebSocket to the class server and waits until
 * a pong, the room and the schedule have all arrived. It then walks through the schedule's stages,
 * swapping fragments into the live, video, fullscreen and result frames as each stage begins. A
 * stage timer measured against a calibrated server clock moves to the next stage when a stage's
 * max_duration runs out, and "enter_stage" messages from the server can also move it. Incoming
 * socket messages update the shared Room model and are rebroadcast over EventBus so fragments can
 * refresh, while user actions go out as {"type","data"} JSON frames; a main-thread handler
 * sequences start-up, the connection watchdog, back presses and timed hides.
 */
package com.jalrorix.wangxiao;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.valtaro.library.view.AspectRatioFrameLayout;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.jalrorix.commonlib.view.emojicon.EmojiconSpan;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.ChangeLine;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.PkResult;
import com.jalrorix.wangxiao.bean.Room;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.bean.WxSystemMessage;
import com.jalrorix.wangxiao.danmaku.JsonDanmakuParser;
import com.jalrorix.wangxiao.event.AbuseEvent;
import com.jalrorix.wangxiao.event.AsignGroupEvent;
import com.jalrorix.wangxiao.event.FavorEvent;
import com.jalrorix.wangxiao.event.FinishExerciseEvent;
import com.jalrorix.wangxiao.event.ForceFullScreenEvent;
import com.jalrorix.wangxiao.event.HongBaoAccessEvent;
import com.jalrorix.wangxiao.event.HongBaoContentEvent;
import com.jalrorix.wangxiao.event.HongBaoResultEvent;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.event.QueryUserStatusEvent;
import com.jalrorix.wangxiao.event.ReceiveFlowerEvent;
import com.jalrorix.wangxiao.event.RoomEvent;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.SendHongbaoEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.TriggerPrivateMessageEvent;
import com.jalrorix.wangxiao.event.UserLeaveEvent;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import com.jalrorix.wangxiao.util.CountdownTimer;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.util.guide.GuidePopup;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.qcloud.timchat.api.ApiHandler;
import com.tencent.qcloud.timchat.bean.FriendResult;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.AbuseListener;
import com.tencent.qcloud.timchat.utils.TimUtils;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Opened by router path, with its launch extras read in handleIntent. Most fragment fields below
 * also act as "is attached" flags: a null reference means that fragment is not in the layout, and
 * the show and hide paths check them before acting. The screen has three layout statuses held in
 * currentIndex: 0 for portrait, 1 for the tablet landscape layout with content and camera side by
 * side, and 2 for content filling the screen.
 */
@Route(path = "/jalrorixWangXiao/openClass")
public class WangXiaoActivity extends BaseWangXiaoActivity {

    /**
     * Stage list from the last full "schedule" message; partial messages patch it in place through
     * applySchedule. closeWebSocket clears it, so after a reconnect tryStartClass waits for a
     * fresh schedule before anything restarts.
     */
    private Schedule schedule;
    /**
     * Fragment shown in the live frame for the current stage. It is replaced for most stages and
     * removed for the video stages, and stage ticks and player callbacks are forwarded to it while
     * it is set.
     */
    private BaseFragment stageFragment;
    /**
     * Player for the video stage. It is created either ahead of time by scheduleVideo or on entry
     * by switchStage, and it is kept across later video stages, where only its start position
     * changes. The branch for "抢红包准备"/"抢红包中" removes it, and reloadVideo replaces it when the
     * route changes.
     */
    private ExoVideoFragment videoFragment;
    private MainFragment mainFragment;
    private InteruptFragment interruptFragment;
    private HongBaoFragment hongBaoFragment;
    private InteruptResultFragment interruptResultFragment;
    private CameraFragment cameraFragment;
    private SelectUserFragment selectUserFragment;
    private ViewGroup rootLayout;
    private ViewGroup contentLayout;
    private AspectRatioFrameLayout aspectRatioLayout;
    private ViewGroup liveFrame;
    private ViewGroup cameraFrame;
    private ViewGroup userSelectFrame;
    private TextView delayText;
    private TextView debugBtn;
    private boolean allowBackStage;
    /**
     * Set by the first pong; tryStartClass will not start until it is true, because stage timing
     * needs delayTime, which only a pong calibrates.
     */
    private boolean pongReceived;
    /**
     * Handle for the 10-second ping interval, kept so a new connection or an error can stop the
     * previous interval before starting another.
     */
    private Disposable pingDisposable;
    /**
     * Held so onDestroy can cancel the exercise media preload that may still be running on the io
     * scheduler.
     */
    private Subscription preloadSubscription;
    /**
     * One-shot flag read by applyOrientation. When it is set before a rotation to landscape, even
     * a tablet takes the status-2 layout instead of the side-by-side camera layout.
     * applyOrientation clears it on every call, so it affects exactly one orientation change.
     */
    private boolean pendingFullScreen;

    private View userDetailLayout;
    private View userDetailInfoFrame;
    private TextView userNameText;
    private TextView userScoreText;
    private CircleImageView userHeadImage;
    private ImageView userCloseImage;

    private View instructorLayout;
    private View instructorFrame;
    private TextView instructorName;
    private ImageView instructorHeadImage;
    private TextView instructorTitle;
    private TextView instructorInfoText;
    private TextView flowerCountText;
    private TextView favorRateText;
    private ImageView instructorBgImage;
    private ImageView instructorCloseImage;
    /**
     * Start time, in server-relative milliseconds, of the first video stage. It is set once, the
     * first time a video stage is entered, and getStageElapsed measures from it; zero means it is
     * not yet known.
     */
    private long stageStartAt;
    /**
     * Keeps showExitDialog from stacking dialogs: set when the confirm dialog opens and cleared
     * only when the user chooses to stay. Choosing to leave finishes the activity, so it never
     * needs resetting on that path.
     */
    private boolean exiting;
    /**
     * First-in, first-out queue of raw "flower_to_user" payloads. FlowerQueueRunnable takes one
     * every 500 ms, so a burst of gifts is shown one after another instead of all at once.
     */
    private List<JsonObject> flowerQueue = new ArrayList<>();
    /**
     * Posted two or three seconds after a forced rotation. It lifts the suppression that was set
     * at the same moment, unless the class is now in one of the two interrupt stages; switchStage
     * manages suppression itself for those stages.
     */
    private Runnable interruptCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Both interrupt stages call setMainFragmentState(true), which suppresses on its own,
            // so releasing here would undo that.
            if (!isCurrentStage("中断答题中") &&
                    !isCurrentStage("中断答题结果公示")) {
                setSuppressed(false);
            }
        }
    };
    /**
     * One runnable instance is reused so scheduleFlowerPlay can cancel a pending run before
     * posting a new one.
     */
    private FlowerQueueRunnable flowerRunnable = new FlowerQueueRunnable();
    private TextView tipsText;
    /**
     * Set by checkLaterNotice when the late-arrival check happens during an interrupt stage. The
     * next video or rest stage consumes it and runs checkLaterNotice again, so the notice appears
     * once the class is back on the video.
     */
    private boolean pendingInterruptResume;
    private int tabPosition;
    /**
     * Copied from the "im_banned" extra and only read through imBanned; nothing here changes it
     * during the class.
     */
    private boolean banned;
    /**
     * Pending 3-second delayed guide display started by refreshStage. It is disposed on each new
     * refresh and in onDestroy, so only the most recent layout change shows the guide.
     */
    private Disposable scheduleDisposable;
    /**
     * Becomes true once tryStartClass has entered the first stage. Before that, refreshStage skips
     * the guide timer, because the guide needs a connected room and lesson.
     */
    private boolean scheduleStarted;
    private DanmakuContext danmakuContext;
    private JsonDanmakuParser danmakuAdapter;
    private DanmakuView danmakuView;
    /**
     * Group results from the last "pk_summary" message, accepted only while an interrupt stage is
     * current. Entering "中断答题中" or a video stage resets it to null, and the result stage opens its
     * fragment only once it is non-null, so a summary arriving late opens the fragment from the
     * message handler instead.
     */
    List<PkResult> pkResults;

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * Read by showInterruptResult when it fills the result fragment; it may be null if no summary
     * has arrived in the current interrupt round.
     */
    public List<PkResult> getPkResults() {
        return pkResults;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Reads the launch extras. The socket URL is also saved under "wx_ws_url", and
        // classStartTime becomes the origin of every server-relative time here: getServerTime
        // subtracts it from the calibrated clock.
        banned = intent.getBooleanExtra("im_banned", false);
        serverUrl = intent.getStringExtra("ws_url");
        PrefUtils.putString(this, "wx_ws_url", serverUrl);
        classStartTime = FormatUtils.parseDateTime(intent.getStringExtra("start_at"));
        imGroupId = intent.getStringExtra("im_group_id");
        // http_urls is a JSON object of named URLs copied into extraParams key by key. If the
        // extra is missing or any of the seven keys is absent, the exception is caught and logged;
        // keys copied before the failure stay set and the later ones are left out.
        String http_urls = intent.getStringExtra("http_urls");
        try {
            JsonObject jsonObject = new JsonParser().parse(http_urls).getAsJsonObject();
            extraParams.put("pk_info", jsonObject.get("pk_info").getAsString());
            extraParams.put("class_score", jsonObject.get("class_score").getAsString());
            extraParams.put("exercises_review", jsonObject.get("exercises_review").getAsString());
            extraParams.put("next_lesson", jsonObject.get("next_lesson").getAsString());
            extraParams.put("exercise", jsonObject.get("exercise").getAsString());
            extraParams.put("survey", jsonObject.get("survey").getAsString());
            extraParams.put("reward_task", jsonObject.get("reward_task").getAsString());
        } catch (Exception e) {
            e.printStackTrace();
            log("解析http_urls出错:" + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the fragment manager from
        // restoring old fragments after a process restart. Every fragment here is rebuilt from the
        // socket state instead, and restored copies would not be held by these fields.
        if (savedInstanceState != null)
            savedInstanceState.putParcelable("android:support:fragments", null);
        super.onCreate(savedInstanceState);
        // The screen stays on for the whole class, and the hardware volume keys adjust the media
        // stream that the video and music play on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setDarkStatusIcon(true);
        setContentView(R.layout.activity_wang_xiao);
        liveFrame = (ViewGroup) findViewById(R.id.live_frame);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        aspectRatioLayout = (AspectRatioFrameLayout) findViewById(R.id.aspectRatioFrameLayout);
        cameraFrame = (ViewGroup) findViewById(R.id.camera_frame);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        userSelectFrame = (ViewGroup) findViewById(R.id.user_select_frame);
        danmakuView = (DanmakuView) findViewById(R.id.wx_danmakuView);
        tipsText = (TextView) findViewById(R.id.tips_text);
        scoreExplainText = (TextView) findViewById(R.id.tvScoreExplain);
        log(">>>>>网校进入");
        // startInit begins the delayed start-up chain; views used by that chain must already be
        // bound, so it runs after every findViewById above.
        startInit();
        initEngine();
    }

    /**
     * Runs only below API 23 (Marshmallow). It probes the audio device on an io thread and sets
     * soundEnabled when testAudio returns a positive value; a RuntimeException from the probe
     * counts as no sound. The Observable never emits or completes; it is used only to run the
     * probe off the main thread.
     */
    private void checkAudioDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Observable.create(new ObservableOnSubscribe<Void>() {
                @Override
                public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                    try {
                        initAudioUtil(null);
                        soundEnabled = testAudio() > 0;
                    } catch (RuntimeException e) {
                        soundEnabled = false;
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        }
    }

    /**
     * Shows the loading dialog, binds debug views, lays out for the current orientation and queues
     * step 1 after 200 ms. Each step is posted to the handler as message 102 with the step number
     * in arg1, and handleInitStep chains 1 → 2 after 500 ms → 3 after 1000 ms.
     */
    private void startInit() {
        showLoading("正在初始化...");
        bindViews();
        applyOrientation(isPortrait());
        adjustAspectRatio();
        sendStepDelayed(1, 200);
    }

    private void sendStepDelayed(int step, long delay) {
        // arg1 carries the step; handleMessage routes what=102 to handleInitStep with it.
        Message message = handler.obtainMessage(102, step, 0);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Step 1 attaches MainFragment, and it must run before step 2, because initDanmaku and
     * setStatus call into mainFragment. Step 2 checks the network, connects and sets up danmaku.
     * Step 3 attaches the user picker and starts IM.
     */
    private void handleInitStep(int step) {
        if (step == 1) {
            showMainFragment();
            sendStepDelayed(2, 500);
        } else if (step == 2) {
            // With no network only an exit dialog appears, and the return skips setStatus,
            // initDanmaku and step 3 entirely, so the screen stays idle until the user leaves.
            if (!NetworkUtils.isConnected(this)) {
                showDialog("提示", "没有网络，请检查网络连接", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                return;
            } else if (!NetworkUtils.isWifi(this)) {
                // On a non-WiFi connection the socket waits for the user's consent, but the rest
                // of step 2 and the queued step 3 still run while the dialog is open.
                showDialog("提示", "当前非WIFI网络，观看直播将会消耗流量，请确认是否继续？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading("正在开启网课...");
                        connectWebSocket();
                    }
                }, "退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                showLoading("正在开启网课...");
                connectWebSocket();
            }
            // Re-applies the current layout status, which also runs refreshStage now that
            // MainFragment exists.
            setStatus(currentIndex);
            initDanmaku();
            sendStepDelayed(3, 1000);
        } else if (step == 3) {
            showSelectUserFragment();
            startIm();
        }
    }

    /**
     * Reuses an open loading dialog and only changes its text; otherwise it opens a cancelable one
     * whose cancel finishes the activity, so backing out of any loading state leaves the class.
     */
    private void showLoading(String message) {
        if (getLoadingDialog() != null) {
            updateProgress(message);
        } else {
            showCancelableProgress(message, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    private void bindViews() {
        delayText = (TextView) findViewById(R.id.delay_text);
        debugBtn = (TextView) findViewById(R.id.debug_btn);
    }

    /**
     * Also records the screen density used elsewhere in the base class. In status 2 the content
     * fills the screen, so the ratio is the long side over the short side whatever the rotation:
     * 2340×1080 gives 2340/1080 ≈ 2.17. Every other status uses 16/9 ≈ 1.78.
     */
    private void adjustAspectRatio() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (currentIndex == 2) {
            if (height > width) {
                aspectRatioLayout.setAspectRatio(height * 1.f / width);
            } else {
                aspectRatioLayout.setAspectRatio(width * 1.f / height);
            }
        } else {
            aspectRatioLayout.setAspectRatio(16 * 1.f / 9);
        }
    }

    private void showMainFragment() {
        mainFragment = MainFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, mainFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Idempotent: a second call while a camera fragment exists does nothing. The face-detecting
     * flag handed to the new fragment comes from whether the current stage is "视频授课";
     * updateCameraMode changes it later on stage switches.
     */
    private void showCamera() {
        if (cameraFragment != null) {
            return;
        }
        Logger2.error("WangXiaoActivity", "初始化相机");
        cameraFragment = CameraFragment.newInstance(isCurrentStage("视频授课"));
        getSupportFragmentManager().beginTransaction().replace(R.id.camera_frame, cameraFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Removes the camera fragment and clears the field so a later showCamera can create a new one;
     * it does nothing when no camera is attached.
     */
    private void destroyCamera() {
        if (cameraFragment == null) {
            return;
        }
        Logger2.error("WangXiaoActivity", "销毁相机");
        getSupportFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
        cameraFragment = null;
    }

    /**
     * Stops the camera without removing its fragment; onPause uses it, and startCameraDelayed
     * starts it again.
     */
    public void stopCamera() {
        if (cameraFragment != null) {
            cameraFragment.stopCamera(true);
        }
    }

    /**
     * The 500 ms delay lets the resume finish before the camera restarts. The field is checked
     * again inside the runnable because destroyCamera may run during the wait.
     */
    public void startCameraDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraFragment != null) {
                    cameraFragment.startCamera();
                }
            }
        }, 500);
    }

    /**
     * Face detection is on only in "视频授课"; every other stage, "课间休息" included, turns it off.
     */
    private void updateCameraMode(String stageName) {
        if (cameraFragment == null) {
            return;
        }
        cameraFragment.setFaceDetecting(TextUtils.equals(stageName, "视频授课"));
    }

    /**
     * Besides stopping the stage and ping timers and the route request, it removes every pending
     * handler message and runnable. That stops the delayed start-up steps, the watchdog, the tip
     * and flower runnables and the rotation checks from touching views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopStageTimer();
        cancelPingTimer();
        if (preloadSubscription != null) {
            preloadSubscription.cancel();
        }
        if (changeLineDisposable != null && !changeLineDisposable.isDisposed()) {
            changeLineDisposable.dispose();
        }
        log("<<<<<网校退出");
        handler.removeCallbacksAndMessages(null);
        if (scheduleDisposable != null) {
            scheduleDisposable.dispose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The route dialog's width is chosen from the orientation when it opens (480 in landscape
        // in the tablet version), so it is closed rather than left in the wrong size.
        if (changeLineDialog != null) {
            changeLineDialog.dismissAllowingStateLoss();
        }
        // Rotation is handled here by switching layout status instead of rebuilding the activity.
        applyOrientation(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * The text changes every time, but the slide-in runs only when the tip is hidden. Message 105
     * is removed and posted again, so the tip hides 2 seconds after the most recent call, not the
     * first.
     */
    public void showTips(String tips) {
        tipsText.setText(tips);
        if (tipsText.getVisibility() != View.VISIBLE) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new Slide(Gravity.LEFT).addTarget(tipsText));
            TransitionManager.beginDelayedTransition((ViewGroup) tipsText.getParent(), transition);
            tipsText.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(105);
        handler.sendEmptyMessageDelayed(105, 2000);
    }

    /**
     * Slides the tip out to the right over 2 seconds; calling it while the tip is already gone
     * does nothing.
     */
    private void hideTips() {
        if (tipsText.getVisibility() == View.GONE) {
            return;
        }
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new Slide(Gravity.RIGHT).addTarget(tipsText).setDuration(2000));
        TransitionManager.beginDelayedTransition((ViewGroup) tipsText.getParent(), transition);
        tipsText.setVisibility(View.GONE);
    }

    /**
     * Runs on every layout status change: closes the user picker, recomputes the aspect ratio and
     * posts ScreenChangedEvent with the new index. Once the class has started it also dismisses
     * the guide and restarts a 3-second timer to show it again in the new layout.
     */
    private void refreshStage() {
        hideUserSelect();
        adjustAspectRatio();
        postScreenChanged();
        if (scheduleStarted) {
            GuidePopup.dismissGuide();
            if (scheduleDisposable != null) {
                scheduleDisposable.dispose();
            }
            scheduleDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            showGuide();
                        }
                    });
        }
    }

    private void postScreenChanged() {
        EventBus.getDefault().post(new ScreenChangedEvent(currentIndex));
    }

    /**
     * Besides the base fullscreen change, the root layout's top padding is adjusted to match.
     */
    @Override
    public void setFullscreen(boolean fullscreen) {
        super.setFullscreen(fullscreen);
        applyTopPadding(fullscreen);
    }

    /**
     * In fullscreen the root is padded by the status bar height so content starts below it;
     * otherwise the padding is removed.
     */
    private void applyTopPadding(boolean fullscreen) {
        if (fullscreen) {
            rootLayout.setPadding(0, AppUtils.getStatusBarHeight(this), 0, 0);
        } else {
            rootLayout.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Maps the orientation to a status. Portrait gives status 0 with content pinned to the top.
     * Landscape on a phone, or on a tablet with pendingFullScreen set, gives status 2 with content
     * filling the screen. Otherwise tablet landscape gives status 1 with content and camera side
     * by side, and it attaches the camera. Layouts here use noAnim=true because the rotation
     * itself is the visible change.
     */
    private void applyOrientation(boolean portrait) {
        if (portrait) {
            setStatus(0);
            setFullscreen(true);
            setFullScreenLayout();
        } else {
            if (pendingFullScreen || !FormatUtils.isTablet(this)) {
                setFullscreen(false);
                setStatus(2);
                setPortraitLayout(true);
            } else {
                setFullscreen(true);
                setStatus(1);
                setLandscapeLayout(true);
                showCamera();
            }
        }
        pendingFullScreen = false;
    }

    /**
     * Switches layout in response to the page UI. From status 2 a tablet moves to status 1 with an
     * animated layout change, while a phone rotates back through setPortrait. From status 0 it
     * rotates; on a phone pendingFullScreen makes the landscape result status 2. From status 1 it
     * moves to status 2 without rotating. Every rotating path suppresses and schedules
     * interruptCheckRunnable to lift it.
     */
    @Override
    public void onPageEnter() {
        if (currentIndex == 2) {
            if (FormatUtils.isTablet(this)) {
                setFullscreen(true);
                setStatus(1);
                setLandscapeLayout(false);
            } else {
                setPortrait();
                setSuppressed(true);
                // Removing the runnable before posting keeps a single pending check, so repeated
                // switches lift suppression 2 seconds after the last one.
                handler.removeCallbacks(interruptCheckRunnable);
                handler.postDelayed(interruptCheckRunnable, 2000);
            }
        } else if (currentIndex == 0) {
            if (FormatUtils.isTablet(this)) {
                toggleOrientation();
                setSuppressed(true);
                handler.removeCallbacks(interruptCheckRunnable);
                handler.postDelayed(interruptCheckRunnable, 2000);
            } else {
                pendingFullScreen = true;
                toggleOrientation();
                setSuppressed(true);
                handler.removeCallbacks(interruptCheckRunnable);
                handler.postDelayed(interruptCheckRunnable, 2000);
            }
        } else {
            setFullscreen(false);
            setStatus(2);
            setPortraitLayout(false);
        }
    }

    /**
     * Used for portrait (status 0) despite its name: content is pinned to the top of the parent at
     * 16:9 with no bottom constraint, and the camera is a 4:3 box anchored at a guideline and at
     * the content's bottom edge.
     */
    private void setFullScreenLayout() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.dimensionRatio = "16:9";
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams cameraFrameLP = (ConstraintLayout.LayoutParams) cameraFrame.getLayoutParams();
        cameraFrameLP.dimensionRatio = "4:3";
        cameraFrameLP.topToTop = ConstraintLayout.LayoutParams.UNSET;
        cameraFrameLP.leftToLeft = R.id.v_guideline_camera1;
        cameraFrameLP.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        cameraFrameLP.bottomToBottom = R.id.content_layout;
        cameraFrame.setLayoutParams(cameraFrameLP);
    }

    /**
     * Status 1 layout: content is held within two guidelines at 16:9, and the camera sits to the
     * right of the content, aligned with its top, also at 16:9. When noAnim is false, each change
     * is animated by a ChangeBounds transition on the view being changed.
     */
    private void setLandscapeLayout(boolean noAnim) {
        if (!noAnim) {
            TransitionManager.beginDelayedTransition(contentLayout,
                    new TransitionSet().addTransition(new com.transitionseverywhere.ChangeBounds()));
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.dimensionRatio = "16:9";
        layoutParams.topToTop = R.id.h_guideline1;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.rightToRight = R.id.v_guideline1;
        contentLayout.setLayoutParams(layoutParams);

        if (!noAnim) {
            TransitionManager.beginDelayedTransition(cameraFrame,
                    new TransitionSet().addTransition(new com.transitionseverywhere.ChangeBounds()));
        }
        ConstraintLayout.LayoutParams cameraFrameLP = (ConstraintLayout.LayoutParams) cameraFrame.getLayoutParams();
        cameraFrameLP.dimensionRatio = "16:9";
        cameraFrameLP.topToTop = R.id.content_layout;
        cameraFrameLP.leftToRight = R.id.content_layout;
        cameraFrameLP.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        cameraFrameLP.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        cameraFrame.setLayoutParams(cameraFrameLP);
    }

    /**
     * Status 2 layout: the null ratio removes the aspect constraint, so content stretches to all
     * four parent edges; the camera keeps the same 4:3 placement as in portrait.
     */
    private void setPortraitLayout(boolean noAnim) {
        if (!noAnim) {
            TransitionManager.beginDelayedTransition(contentLayout,
                    new TransitionSet().addTransition(new com.transitionseverywhere.ChangeBounds()));
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.dimensionRatio = null;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        contentLayout.setLayoutParams(layoutParams);

        if (!noAnim) {
            TransitionManager.beginDelayedTransition(cameraFrame,
                    new TransitionSet().addTransition(new com.transitionseverywhere.ChangeBounds()));
        }
        ConstraintLayout.LayoutParams cameraFrameLP = (ConstraintLayout.LayoutParams) cameraFrame.getLayoutParams();
        cameraFrameLP.dimensionRatio = "4:3";
        cameraFrameLP.topToTop = ConstraintLayout.LayoutParams.UNSET;
        cameraFrameLP.leftToLeft = R.id.v_guideline_camera1;
        cameraFrameLP.leftToRight = ConstraintLayout.LayoutParams.UNSET;
        cameraFrameLP.bottomToBottom = R.id.content_layout;
        cameraFrame.setLayoutParams(cameraFrameLP);
    }

    /**
     * Closes MainFragment's input panel before switching, so a keyboard or emoji panel opened in
     * one layout does not carry over; refreshStage then applies the new status.
     */
    private void setStatus(int index) {
        if (mainFragment != null) {
            mainFragment.closeInputPanel();
        }
        currentIndex = index;
        refreshStage();
    }

    /**
     * Back is deferred to message 104 after 100 ms, and any pending 104 is removed first, so fast
     * repeated presses lead to a single showExitDialog. super is not called, so back never
     * finishes the activity by itself.
     */
    @Override
    public void onBackPressed() {
        GuidePopup.dismissGuide();
        handler.removeMessages(104);
        Message message = handler.obtainMessage(104);
        handler.sendMessageDelayed(message, 100);
    }

    /**
     * After sending, a 5-second countdown calls setImEnabled(false) on each tick with the
     * remaining seconds in the hint, then setImEnabled(true) at the end.
     */
    @Override
    public void sendMessage(TIMElem message) {
        // After the base send, the input is closed through dispatchBack and a refresh event is
        // posted before the cooldown starts.
        super.sendMessage(message);
        dispatchBack();
        postRefreshEvent(true, false);
        new CountdownTimer().startTicking(5000, new CountdownTimer.TickListener() {
            @Override
            public void onTick(Long times) {
                setImEnabled(false);
                setInputHints("还有" + times + "秒才能发言");
            }

            @Override
            public void onFinish() {
                setImEnabled(true);
                setInputHints("发个弹幕呗~");
            }
        });
    }

    /**
     * Assumes step 1 has attached MainFragment; returns true when the fragment consumed the back
     * action, for example by closing its input.
     */
    protected boolean dispatchBack() {
        return mainFragment.dispatchBack();
    }

    protected void setImEnabled(boolean enabled) {
        mainFragment.setImEnabled(enabled);
    }

    protected void setInputHints(String hint) {
        mainFragment.setInputHints(hint);
    }

    /**
     * Handles the handler codes this screen posts: 102 start-up step, 104 exit dialog, 101
     * connection watchdog, 105 hide tip, 106 hide score text. Anything else goes to the base
     * class, and true is returned for the codes handled here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 102) {
            handleInitStep(msg.arg1);
        } else if (msg.what == 104) {
            showExitDialog();
        } else if (msg.what == 101) {
            // The watchdog fires only after 30 seconds with no socket message, because every
            // incoming message re-arms it. It is treated as a drop with an immediate reconnect.
            handleConnectionError("长时间未收到服务器响应，正在重新连接...", false, true, 0);
        } else if (msg.what == 105) {
            hideTips();
        } else if (msg.what == 106) {
            hideScoreExplain();
        } else {
            return super.handleMessage(msg);
        }
        return true;
    }

    /**
     * Early exits come in a fixed order: an exit dialog already open; the main fragment consumed
     * back; status 2 outside the interrupt stages and not busy, which leaves full content mode
     * through onPageEnter instead; the user picker is open and gets closed; no stage yet, so back
     * does nothing. Only after all of these does the confirm dialog open.
     */
    private void showExitDialog() {
        if (exiting) {
            return;
        }
        if (dispatchBack()) {
            return;
        }
        if (currentIndex == 2 && !isBusy() &&
                !isCurrentStage("中断答题中") &&
                !isCurrentStage("中断答题结果公示")) {
            onPageEnter();
            return;
        }
        if (userSelectShown) {
            hideUserSelect();
            return;
        }
        if (stage == null) {
            return;
        }
        exiting = true;
        String content;
        String cancelText;
        String okText;
        String stageName = stage.name;
        // The stage name is mapped to a local code and the code picks the wording; names not
        // listed, including the lecture and interrupt stages, use the default in-class text.
        final int STAGE_PREVIEW = 0;
        final int STAGE_REST = 1;
        final int STAGE_HONGBAO_UPCOMING = 2;
        final int STAGE_HONGBAO_GRAB = 3;
        final int STAGE_HONGBAO_RESULT = 4;
        final int STAGE_OSS_SYNC = 5;
        int stageNo;
        switch (stageName) {
            case "课前预习":
                stageNo = STAGE_PREVIEW;
                break;
            case "课间休息":
                stageNo = STAGE_REST;
                break;
            case "抢红包准备":
                stageNo = STAGE_HONGBAO_UPCOMING;
                break;
            case "抢红包中":
                stageNo = STAGE_HONGBAO_GRAB;
                break;
            case "抢红包结果":
                stageNo = STAGE_HONGBAO_RESULT;
                break;
            case "回放制作中":
                stageNo = STAGE_OSS_SYNC;
                break;
            default:
                stageNo = -1;
                break;
        }
        switch (stageNo) {
            case STAGE_PREVIEW:
                content = "课程即将开始，现在退出可能会迟到，建议再耐心等待下哦！";
                cancelText = "仍要退出";
                okText = "继续预习";
                break;
            case STAGE_REST:
                content = "休息时间很短，不建议退出教室哦！";
                cancelText = "去去就回";
                okText = "留在教室";
                break;
            case STAGE_HONGBAO_UPCOMING:
            case STAGE_HONGBAO_GRAB:
                content = "当前正在抢红包，退出将错过现金红包哦！";
                cancelText = "仍要退出";
                okText = "继续抢红包";
                break;
            case STAGE_OSS_SYNC:
                content = "课程已经结束，别忘了查看PK结果、答题解析等内容哦~";
                cancelText = "确认";
                okText = "取消";
                break;
            case STAGE_HONGBAO_RESULT:
                content = "当前正在抢红包，退出将错过现金红包哦！";
                cancelText = "仍要退出";
                okText = "继续抢红包";
                break;
            default:
                content = "当前正在上课中，退出将无法获得全勤学分，请不要退出教室哦！";
                cancelText = "仍要退出";
                okText = "继续上课";
                break;
        }
        // The first button keeps the user in class and clears exiting; the second finishes the
        // activity. The labels change per stage, but the actions stay the same.
        showDialog("是否确认退出教室", content, okText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exiting = false;
            }
        }, cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Clearing stage and schedule means the next connection must receive a new schedule, and
     * tryStartClass, seeing stage == null, starts again at the server's current stage.
     */
    @Override
    protected void closeWebSocket() {
        super.closeWebSocket();
        stage = null;
        schedule = null;
    }

    /**
     * Marks the socket usable, starts the 10-second pings with one sent right away, arms the
     * 30-second watchdog, and asks for schedule and room. The class starts in tryStartClass once
     * the pong, schedule and room replies have all arrived, in whatever order they come.
     */
    @Override
    protected void onSocketOpen() {
        super.onSocketOpen();
        wsConnected = true;
        startPingTimer();
        sendPing();
        Message message = handler.obtainMessage(101);
        handler.sendMessageDelayed(message, 30 * 1000); // 30秒没有收到服务器消息，则断开重连
        requestSchedule();
        requestRoom();
    }

    /**
     * Frames are dropped silently while disconnected. data must already be JSON text and is
     * inserted unquoted, with null becoming {}; for example type "ping" with {"timestamp":5}
     * becomes {"type":"ping","data":{"timestamp":5}}. type is not escaped, so callers pass fixed
     * identifiers only.
     */
    private void sendWsMessage(String type, String data) {
        if (!wsConnected) {
            return;
        }
        sendSocketMessage("{\"type\":\"" + type + "\",\"data\":" + (data == null ? "{}" : data) + "}");
    }

    /**
     * Cancels any earlier interval first so reconnections do not stack timers. Ticks run on a new
     * thread every 10 seconds, and the first tick comes only after 10 seconds, which is why
     * onSocketOpen sends one ping itself.
     */
    private void startPingTimer() {
        cancelPingTimer();
        Observable.interval(10000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                pingDisposable = d;
            }

            @Override
            public void onNext(@NonNull Long value) {
                sendPing();
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void cancelPingTimer() {
        if (pingDisposable != null && !pingDisposable.isDisposed()) {
            pingDisposable.dispose();
        }
    }

    /**
     * True from onSocketOpen until the next connection error; it gates every outgoing frame and
     * showGuide.
     */
    boolean wsConnected;
    /**
     * Stops handleConnectionError from running twice when a close, an error and the watchdog
     * arrive together. Automatic reconnects clear it at once, and the retry dialog clears it on
     * retry; after an exit-only dialog it stays set, so later failures are ignored while that
     * dialog is open.
     */
    boolean reconnecting;

    /**
     * Every path first stops the sampling subscription, the stage timer, the pings and the
     * watchdog, and posts WsErrorEvent so fragments can react. After that, reconnect closes the
     * socket and reconnects, either at once or after a countdown; showCancel offers retry or exit;
     * otherwise only exit is offered.
     */
    private void handleConnectionError(final String message, boolean showCancel, boolean reconnect, final long delay) {
        if (reconnecting) {
            return;
        }
        reconnecting = true;
        wsConnected = false;
        disposeSampleSubscription();
        stopStageTimer();
        cancelPingTimer();
        handler.removeMessages(101);
        EventBus.getDefault().post(new WsErrorEvent());
        if (reconnect) {
            reconnecting = false;
            closeWebSocket();
            // A positive delay shows a countdown whose remaining value is appended to the message
            // before reconnecting; zero reconnects at once behind the loading dialog.
            if (delay > 0) {
                showRetryCountdown(delay, message);
            } else {
                showLoading(message);
                connectWebSocket();
            }
        } else if (showCancel) {
            showDialog("提示", message, "重试", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reconnecting = false;
                    closeWebSocket();
                    showLoading("正在开启网课...");
                    connectWebSocket();
                }
            }, "退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            showDialog("提示", message, "退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Each tick rewrites the loading text with the remaining count appended. When it ends, it
     * reconnects if a network is present; otherwise it starts the whole countdown again with the
     * same delay, repeating until the network returns or the user cancels the loading dialog.
     */
    private void showRetryCountdown(final long delay, final String message) {
        new CountdownTimer().startTicking(delay, new CountdownTimer.TickListener() {
            @Override
            public void onTick(Long aLong) {
                showLoading(message + aLong);
            }

            @Override
            public void onFinish() {
                showLoading(message);
                if (NetworkUtils.isConnected(WangXiaoActivity.this)) {
                    connectWebSocket();
                } else {
                    showRetryCountdown(delay, message);
                }
            }
        });
    }

    /**
     * Only codes 3008, 3009 and 3010 reconnect. Every other code, including unknown ones, ends in
     * an exit-only dialog. The code is appended to the message shown.
     */
    @Override
    protected void onSocketClosing(int errorCode, String reason) {
        super.onSocketClosing(errorCode, reason);
        hideProgress();
        String message;
        boolean reconnect = false;
        switch (errorCode) {
            case 3001:
                message = "网课不存在\n错误码：" + errorCode;
                break;
            case 3002:
                message = "网课没有开始\n错误码：" + errorCode;
                break;
            case 3003:
                message = "网课已经结束了\n错误码：" + errorCode;
                break;
            case 3004:
                message = "没权限进入教室\n错误码：" + errorCode;
                break;
            case 3005:
                message = "需要登录\n错误码：" + errorCode;
                break;
            case 3006:
                message = "已在其它设备登录\n错误码：" + errorCode;
                break;
            case 3007:
                message = "课程已重置\n错误码：" + errorCode;
                break;
            case 3008:
            case 3009:
            case 3010:
                message = "正在为您重新连接...\n错误码：" + errorCode;
                reconnect = true;
                break;
            default:
                message = "未知错误\n错误码：" + errorCode;
                break;
        }
        handleConnectionError(message, false, reconnect, 0);
    }

    @Override
    protected void onSocketClosed(int errorCode, String reason) {
        super.onSocketClosed(errorCode, reason);
        hideProgress();
        // Always asks for a reconnect. If onSocketClosing already showed an exit-only dialog for
        // the same close, reconnecting is still true, so this call returns early and the exit
        // dialog stays up.
        handleConnectionError("正在为您重新连接...\n错误码：" + errorCode, false, true, 0);
    }

    @Override
    protected void onSocketError(Throwable throwable) {
        super.onSocketError(throwable);
        hideProgress();
        // Transport errors reconnect after a 5-second countdown instead of at once.
        handleConnectionError("连接异常，正在重新连接...", false, true, 5 * 1000);
    }

    /**
     * A frame may be a single JSON object or an array of them; array items are handled in order
     * and items that are not objects are skipped. Any exception during parsing or handling is
     * logged, and the rest of that array is dropped.
     */
    @Override
    protected void onStatusText(String text) {
        super.onStatusText(text);
        try {
            JsonParser p = new JsonParser();
            JsonElement e = p.parse(text);
            if (e instanceof JsonObject) {
                handleWsMessage((JsonObject) e);
            } else if (e instanceof JsonArray) {
                JsonArray array = (JsonArray) e;
                for (JsonElement o : array) {
                    if (o instanceof JsonObject) {
                        handleWsMessage((JsonObject) o);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("socket消息处理出错");
        }
    }

    private void handleWsMessage(JsonObject data) {
        // A message without "type" throws here, and onStatusText's catch drops it.
        String type = data.get("type").getAsString();
        log("处理Message: type=" + type);
        // Any message re-arms the watchdog, whatever its type, and pongs arrive about every 10
        // seconds, so a healthy connection never reaches the 30-second limit.
        handler.removeMessages(101);
        Message message = handler.obtainMessage(101);
        // 30秒没收到消息，自动切断连接，重新连接
        handler.sendMessageDelayed(message, 30 * 1000);
        switch (type) {
            case "room":
                // Replaces the whole Room, discarding any class, lesson, group or user updates
                // merged into the previous one.
                JsonObject roomJson = data.get("data").getAsJsonObject();
                room = new Gson().fromJson(roomJson, Room.class);
                EventBus.getDefault().post(new RoomEvent());
                tryStartClass();
                break;
            case "schedule":
                JsonObject scheduleJson = data.get("data").getAsJsonObject();
                // A partial schedule only patches an existing one; see applySchedule for how.
                Schedule newSchedule = new Gson().fromJson(scheduleJson, Schedule.class);
                applySchedule(newSchedule);
                tryStartClass();
                break;
            case "pk_summary":
                JsonObject dataJson = data.get("data").getAsJsonObject();
                Type pkListType = new TypeToken<List<PkResult>>() {
                }.getType();
                // The summary is stored only during an interrupt stage. In the result stage it is
                // shown at once; in "中断答题中" it waits until switchStage enters the result stage,
                // which then finds pkResults set.
                JsonArray groupResults = dataJson.get("groups_results").getAsJsonArray();
                if (isCurrentStage("中断答题结果公示") || isCurrentStage("中断答题中")) {
                    pkResults = new Gson().fromJson(groupResults, pkListType);
                }
                if (isCurrentStage("中断答题结果公示")) {
                    showInterruptResult();
                }
                break;
            case "enter_stage":
                // The server's start_at is written into the stored stage so the timer in
                // switchStage measures from the server's value. An index beyond the known stages
                // is ignored, and the switch is not marked manual.
                int stageIndex = data.get("data").getAsJsonObject().get("stage_index").getAsInt();
                long startAt = data.get("data").getAsJsonObject().get("start_at").getAsLong();
                if (schedule != null && schedule.stages.size() > stageIndex) {
                    Schedule.Stage stage = schedule.stages.get(stageIndex);
                    stage.start_at = startAt;
                    switchStage(stage, false, false);
                }
                break;
            case "pong":
                // pong data carries the server timestamp and a delay figure; both feed the clock
                // offset below.
                pongReceived = true;
                long serverTime = data.get("data").getAsJsonObject().get("timestamp").getAsLong();
                long lastDelay = data.get("data").getAsJsonObject().get("delay").getAsLong();
                // Half the gap between the local server-relative clock and (serverTime -
                // lastDelay) is taken as the one-way delay. Example: getServerTime() = 10,000,
                // serverTime = 9,900 and lastDelay = 100 give (10,000 - 9,800) / 2 = 100 ms.
                long networkDelay = (getServerTime() - (serverTime - lastDelay)) / 2;
                // The offset is set on the first pong, and again when lastDelay is negative or
                // more than twice the new networkDelay. delayTime is chosen so getServerTime()
                // equals serverTime + networkDelay right now; with the numbers above the clock
                // reads 10,000 afterwards.
                if (lastDelay < 0 || lastDelay > 2 * networkDelay || !delayCalibrated) {
                    delayTime = serverTime + networkDelay + classStartTime - System.currentTimeMillis();
                    delayCalibrated = true;
                }
                // Buffer percentage is read only for the log line.
                int cache = videoFragment == null ? 0 : videoFragment.getCachePercent();
                log(FormatUtils.format("delay: %d 网络延迟: %d 时钟延迟: %d 视频缓存：%d%%", lastDelay, networkDelay, delayTime, cache));
                // A lastDelay above 2,000 ms shows the poor-network tip, re-shown on every such
                // pong.
                if (lastDelay > 2000) {
                    showTips("当前网络较差，建议您移至网络良好的位置上课。");
                }
                // The pong may be the last missing piece, so a start is attempted here as well.
                tryStartClass();
                break;
            case "class":
                JsonObject classJson = data.get("data").getAsJsonObject();
                // "class", "lesson" and "groups" updates are kept only when a room already exists;
                // ones that arrive before the room are dropped, and the later room message carries
                // the state.
                Room.Class cls = new Gson().fromJson(classJson, Room.Class.class);
                if (room != null) {
                    room.cls = cls;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "lesson":
                JsonObject lessonJson = data.get("data").getAsJsonObject();
                Room.Lesson lesson = new Gson().fromJson(lessonJson, Room.Lesson.class);
                if (room != null) {
                    room.lesson = lesson;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "groups":
                JsonObject groupJson = data.get("data").getAsJsonObject();
                // The payload is parsed as a whole Room, but only its groups are copied into the
                // current room.
                Room newRoom = new Gson().fromJson(groupJson, Room.class);
                if (room != null) {
                    room.groups = newRoom.groups;
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "users":
                // Partial user statistics: each stored user is matched by id against every entry,
                // and only fields present in an entry are overwritten. Entries for users not in
                // the room are ignored, and one RoomEvent is posted after the whole merge.
                JsonArray array = data.get("data").getAsJsonObject().get("users").getAsJsonArray();
                if (room != null && array != null) {
                    for (Room.User user : room.users) {
                        for (JsonElement user_json : array) {
                            JsonObject json_object = user_json.getAsJsonObject();
                            long json_id = json_object.get("id").getAsLong();
                            if (json_id == user.id) {
                                if (json_object.has("correct_exercises_count")) {
                                    user.correct_exercises_count = json_object.get("correct_exercises_count").getAsInt();
                                }
                                if (json_object.has("correct_rate")) {
                                    user.correct_rate = json_object.get("correct_rate").getAsFloat();
                                }
                                if (json_object.has("exercises_correct_rate")) {
                                    user.exercises_correct_rate = json_object.get("exercises_correct_rate").getAsFloat();
                                }
                                if (json_object.has("current_score")) {
                                    user.current_score = json_object.get("current_score").getAsLong();
                                }
                                if (json_object.has("finished_exercises_count")) {
                                    user.finished_exercises_count = json_object.get("finished_exercises_count").getAsInt();
                                }
                                if (json_object.has("rank_in_class")) {
                                    user.rank_in_class = json_object.get("rank_in_class").getAsInt();
                                }
                                if (json_object.has("rank_in_group")) {
                                    user.rank_in_group = json_object.get("rank_in_group").getAsInt();
                                }
                                if (json_object.has("exercises_results")) {
                                    user.exercises_results = new Gson().fromJson(json_object.get("exercises_results"), new TypeToken<List<Long>>() {
                                    }.getType());
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new RoomEvent());
                }
                break;
            case "assign_group":
                JsonObject assignJson = data.get("data").getAsJsonObject();
                // Adds the user id to the group only once, and sets the user's group.
                // AsignGroupEvent is posted even when no room exists yet.
                long user_id = assignJson.get("user_id").getAsLong();
                long group_id = assignJson.get("group_id").getAsLong();
                if (room != null) {
                    Room.Group group = room.getGroup(group_id);
                    if (group != null && !group.user_id_list.contains(user_id)) {
                        group.user_id_list.add(user_id);
                    }
                    Room.User user = room.getUser(user_id);
                    if (user != null) {
                        user.group = group_id;
                    }
                }
                EventBus.getDefault().post(new AsignGroupEvent(user_id, group_id));
                break;
            case "new_user_enter":
                JsonObject newUserJson = data.get("data").getAsJsonObject();
                // The new user is matched against stored users with contains and indexOf, so
                // matching follows Room.User's equals. An unknown user is appended and counts as a
                // change; for a known one, only group and living are copied, and a change is
                // whether living differed.
                Room.User newUser = new Gson().fromJson(newUserJson, Room.User.class);
                boolean userLiveChanged = false;
                if (room != null) {
                    if (room.users != null) {
                        if (!room.users.contains(newUser)) {
                            userLiveChanged = true;
                            room.users.add(newUser);
                        } else {
                            int index = room.users.indexOf(newUser);
                            Room.User oldUser = room.users.get(index);
                            userLiveChanged = oldUser.living != newUser.living;
                            oldUser.group = newUser.group;
                            oldUser.living = newUser.living;
                        }
                        // Enter notices in chat and danmaku appear only when presence changed and
                        // the user is not this client, so repeated enters of a present user stay
                        // quiet.
                        if (userLiveChanged && newUser.id != AppUtils.getUid(this)) {
                            showEnterMessage(newUser);
                            showEnterChat(newUser);
                        }
                    }
                    // Students are added to the id list of the first or second group whose id
                    // matches their group, and only once; groups after the second are not checked.
                    if (room.groups != null && newUser.isStudent()) {
                        Room.Group group1 = room.groups.get(0);
                        Room.Group group2 = room.groups.get(1);
                        if (newUser.group == group1.id && group1.user_id_list != null) {
                            if (!group1.user_id_list.contains(newUser.id)) {
                                group1.user_id_list.add(newUser.id);
                            }
                        } else if (newUser.group == group2.id) {
                            if (group2.user_id_list != null && !group2.user_id_list.contains(newUser.id)) {
                                group2.user_id_list.add(newUser.id);
                            }
                        }
                    }
                }
                EventBus.getDefault().post(new NewEnterEvent(newUser));
                break;
            case "user_leave":
                JsonObject leaveUserJson = data.get("data").getAsJsonObject();
                Room.User leaveUser = new Gson().fromJson(leaveUserJson, Room.User.class);
                // Starts as true so the leave of a user unknown to the room is still announced.
                boolean userLeaveLiveChanged = true;
                if (room != null && room.users != null) {
                    if (room.users.contains(leaveUser)) {
                        int index = room.users.indexOf(leaveUser);
                        Room.User oldUser = room.users.get(index);
                        userLeaveLiveChanged = oldUser.living != leaveUser.living;
                        // The stored user is replaced by the leaving one, so all of its fields now
                        // follow the server's copy; an unknown user is appended.
                        room.users.set(index, leaveUser);
                    } else {
                        room.users.add(leaveUser);
                    }
                    if (userLeaveLiveChanged && leaveUser.id != AppUtils.getUid(this)) {
                        showLeaveMessage(leaveUser);
                        showLeaveChat(leaveUser);
                    }
                }
                EventBus.getDefault().post(new UserLeaveEvent(leaveUser.id));
                break;
            case "error":
                JsonObject json = data.get("data").getAsJsonObject();
                // A server error with a message opens the retry-or-exit dialog without
                // reconnecting; one without a message is ignored.
                if (json.get("message") != null) {
                    handleConnectionError(json.get("message").getAsString(), true, false, 0);
                }
                break;
            case "finished_exercise":
                JsonObject finishJson = data.get("data").getAsJsonObject();
                long finishUserId = finishJson.get("user_id").getAsLong();
                int finishStageIndex = finishJson.get("stage_index").getAsInt();
                long finishScore = finishJson.get("score").getAsLong();
                long timeConsume = finishJson.get("time_consume").getAsLong();
                float correctRate = finishJson.get("correct_rate").getAsFloat();
                EventBus.getDefault().post(new FinishExerciseEvent(finishUserId, finishStageIndex, finishScore, timeConsume, correctRate));
                break;
            case "prepare_hong_bao_falling":
                // Sets allowed_to_hong_bao for the matching stored users; no event is posted, so
                // listeners read it when they next need it.
                JsonArray hongbaoArray = data.get("data").getAsJsonObject().get("users").getAsJsonArray();
                if (room != null && hongbaoArray != null) {
                    for (Room.User user : room.users) {
                        for (JsonElement json_user : hongbaoArray) {
                            JsonObject json_object = json_user.getAsJsonObject();
                            long json_id = json_object.get("id").getAsLong();
                            if (json_id == user.id) {
                                if (json_object.has("allowed_to_hong_bao")) {
                                    user.allowed_to_hong_bao = json_object.get("allowed_to_hong_bao").getAsBoolean();
                                }
                            }
                        }
                    }
                }
                break;
            case "hong_bao_stop_falling":
                // Merges count and title fields per user in the same way as "users", then posts
                // HongBaoResultEvent for the result view.
                JsonArray hongbaoUsersArray = data.get("data").getAsJsonObject().get("users").getAsJsonArray();
                if (room != null && hongbaoUsersArray != null) {
                    for (Room.User user : room.users) {
                        for (JsonElement json_user : hongbaoUsersArray) {
                            JsonObject json_object = json_user.getAsJsonObject();
                            long json_id = json_object.get("id").getAsLong();
                            if (json_id == user.id) {
                                if (json_object.has("hong_bao_count")) {
                                    user.hong_bao_count = json_object.get("hong_bao_count").getAsInt();
                                }
                                if (json_object.has("hong_bao_title")) {
                                    user.hong_bao_title = json_object.get("hong_bao_title").getAsString();
                                }
                                if (json_object.has("total_hong_bao_count")) {
                                    user.total_hong_bao_count = json_object.get("total_hong_bao_count").getAsInt();
                                }
                            }
                        }
                    }
                    EventBus.getDefault().post(new HongBaoResultEvent());
                }
                break;
            case "hong_bao_access":
                String access = data.get("data").getAsJsonObject().get("access").getAsString();
                EventBus.getDefault().post(new HongBaoAccessEvent(access));
                break;
            case "hong_bao_content":
                JsonObject hongBaoContent = data.get("data").getAsJsonObject();
                long id = hongBaoContent.get("id").getAsLong();
                String contentType = hongBaoContent.get("content_type").getAsString();
                long count = hongBaoContent.get("count").getAsLong();
                EventBus.getDefault().post(new HongBaoContentEvent(id, contentType, count));
                break;
            case "send_hong_bao":
                JsonObject send_hong_bao = data.get("data").getAsJsonObject();
                long userId = send_hong_bao.get("user_id").getAsLong();
                long hongBaoCount = send_hong_bao.get("count").getAsLong();
                String contentTypeSend = send_hong_bao.get("content_type").getAsString();
                EventBus.getDefault().post(new SendHongbaoEvent(userId, hongBaoCount, contentTypeSend));
                break;
            case "message_to_user":
                JsonObject userMsg = data.get("data").getAsJsonObject();
                long fromUserId = userMsg.get("from_user_id").getAsLong();
                // The text goes into the direct-message list and is also shown as red danmaku.
                String text = userMsg.get("message").getAsString();
                addToUserMessage(text, room.getUser(fromUserId));
                onMessageAdded(text, Color.RED);
                break;
            case "flower_to_user":
                JsonObject flowerMsg = data.get("data").getAsJsonObject();
                long targetUserId = flowerMsg.get("target_user_id").getAsLong();
                long fromUserId2 = flowerMsg.get("from_user_id").getAsLong();
                // remaincount is the sender's remaining flower count after this gift.
                int remainCount = flowerMsg.get("remaincount").getAsInt();
                if (room == null) {
                    return;
                }
                Room.User user = room.getUser(targetUserId);
                Room.User fromUser = room.getUser(fromUserId2);
                if (user == null || fromUser == null) {
                    return;
                }
                // The target's count rises by one per message, whatever the payload's count. Only
                // when this client is the sender is the sender's count replaced by the server's
                // remaining value. If the room or either user is unknown, the early return skips
                // the queue as well.
                user.flower_count += 1;
                EventBus.getDefault().post(new ReceiveFlowerEvent());
                if (fromUserId2 == AppUtils.getUid(this)) {
                    fromUser.flower_count = remainCount;
                }
                flowerQueue.add(flowerMsg);
                scheduleFlowerPlay();
                break;
            case "report_abuse":
                JsonObject abuseObj = data.get("data").getAsJsonObject();
                long abuseUserId = abuseObj.get("target_user_id").getAsLong();
                long abuseFromUserId = abuseObj.get("from_user_id").getAsLong();
                String abuseMsg = abuseObj.get("message").getAsString();
                EventBus.getDefault().post(new AbuseEvent(abuseUserId, abuseFromUserId, abuseMsg));
                break;
            case "forbid_user_talk":
                JsonObject forbidObj = data.get("data").getAsJsonObject();
                long forbidUserId = forbidObj.get("target_user_id").getAsLong();
                long forbidTime = forbidObj.get("duration").getAsLong();
                if (forbidUserId == AppUtils.getUid(this)) {
                    // duration is in seconds; for example 600 sets muteUntil to now + 600,000 ms.
                    // Only a ban aimed at this client's id takes effect here.
                    muteUntil = System.currentTimeMillis() + forbidTime * 1000;
                }
                break;
            case "unblock_user_talk":
                // Clears muteUntil without reading the target id in the payload.
                muteUntil = 0;
                break;
            case "query_user_state":
                EventBus.getDefault().post(new QueryUserStatusEvent());
                break;
            case "dian_zan":
                JsonObject favor = data.get("data").getAsJsonObject();
                long userId1 = favor.get("target_user_id").getAsLong();
                long fromUserId1 = favor.get("from_user_id").getAsLong();
                EventBus.getDefault().post(new FavorEvent(userId1, fromUserId1));
                break;
        }
    }

    public void addSystemMessage(String msg, int color) {
        // The whole text takes one color and is attributed to the lesson's AI instructor name and
        // avatar; it is dropped while the lesson is unknown.
        if (room == null || room.lesson == null) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(msg);
        builder.setSpan(new ForegroundColorSpan(color), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messages.add(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, builder));
        postRefreshEvent(false, true);
    }

    private void showLeaveMessage(Room.User user) {
        if (room == null || room.lesson == null) {
            return;
        }
        // Only the user's name is colored; the fixed suffix keeps the default color.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(user.name);
        builder.setSpan(new ForegroundColorSpan(0xff00b9ff), 0, user.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("离开教室");
        messages.add(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, builder));
        postRefreshEvent(false, true);
    }

    private void showEnterMessage(Room.User user) {
        if (room == null || room.lesson == null) {
            return;
        }
        SpannableStringBuilder builder;
        // During "课前预习", an instructor entering gets a welcome line instead of the plain enter
        // notice.
        if (isCurrentStage("课前预习") && user.isInstructor()) {
            builder = new SpanBuilder().append("欢迎助教老师").append(user.name, new ForegroundColorSpan(0xff00b9ff)).append("进入教室！大家可以在讨论区沟通哦！");
        } else {
            builder = new SpannableStringBuilder();
            builder.append(user.name);
            builder.setSpan(new ForegroundColorSpan(0xff00b9ff), 0, user.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("进入教室");
        }
        messages.add(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, builder));
        postRefreshEvent(false, true);
    }

    @Override
    public void log(String msg) {
        super.log(msg);
    }

    private void sendPing() {
        // Sends the local server-relative time; the server's pong answers with its own timestamp
        // and a delay used for calibration.
        JsonObject data = new JsonObject();
        data.addProperty("timestamp", getServerTime());
        sendWsMessage("ping", data.toString());
    }

    private void requestSchedule() {
        // The reply arrives as a "schedule" message.
        sendWsMessage("get_schedule", null);
    }

    public void requestRoom() {
        // The reply arrives as a "room" message and replaces the whole Room.
        sendWsMessage("get_room", null);
    }

    public boolean imBanned() {
        return banned;
    }

    @Override
    public long getLessonId() {
        // -1 stands for "not known yet" while the room or lesson is missing; getClassId below
        // follows the same rule.
        return room != null && room.lesson != null ? room.lesson.id : -1;
    }

    @Override
    public long getClassId() {
        return room != null && room.cls != null ? room.cls.id : -1;
    }

    void chooseGroup() {
        // The server's answer arrives later as an "assign_group" message.
        sendWsMessage("choose_group", null);
    }

    void sendLike(long userId, long fromUserId) {
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", userId);
        data.addProperty("from_user_id", fromUserId);
        sendWsMessage("dian_zan", data.toString());
    }

    void openHongBao(long id) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        sendWsMessage("open_hong_bao", data.toString());
    }

    void sendVideoBuffered(long bufferedAt) {
        JsonObject data = new JsonObject();
        data.addProperty("buffered_at", bufferedAt);
        sendWsMessage("video_buffered", data.toString());
    }

    void sendVideoLoading(long startAt, long endAt, boolean dataBuffered) {
        JsonObject data = new JsonObject();
        data.addProperty("start_at", startAt);
        data.addProperty("end_at", endAt);
        data.addProperty("data_buffered", dataBuffered);
        sendWsMessage("video_loading", data.toString());
    }

    @Override
    public void onExerciseFinished(Exercise exercise, boolean correct, String submission, int score, long duration) {
        if (getStage() == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("exercise_id", exercise.id);
        data.addProperty("stage_index", getStage().index);
        data.addProperty("is_correct", correct);
        data.addProperty("user_answer", submission);
        data.addProperty("score", score);
        data.addProperty("speed", duration);
        sendWsMessage("submit_exercise", data.toString());
    }

    public void sendMessageToUser(long targetUserId, String text) {
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", targetUserId);
        data.addProperty("message", text);
        // The socket send happens regardless; the local copy in the conversation is added only
        // when both sender and receiver are known room users.
        sendWsMessage("message_to_user", data.toString());
        Room.User sendUser = room.getUser(AppUtils.getLoginUserId(this));
        Room.User receiveUser = room.getUser(targetUserId);
        if (sendUser != null && receiveUser != null) {
            addPeerMessage(text, sendUser, receiveUser);
        }
    }

    public void sendFlower(int count, long receiverId) {
        // Only the request is sent here; counts change when the server echoes a "flower_to_user"
        // message.
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", receiverId);
        data.addProperty("count", count);
        sendWsMessage("flower_to_user", data.toString());
    }

    public void forbidUserTalk(long targetUserId, long timeInSecond) {
        // duration is in seconds; the user menu sends 600 or 7,200.
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", targetUserId);
        data.addProperty("group_id", imGroupId);
        data.addProperty("duration", timeInSecond);
        sendWsMessage("forbid_user_talk", data.toString());
    }

    public void unblockUserTalk(long targetUserId) {
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", targetUserId);
        data.addProperty("group_id", imGroupId);
        sendWsMessage("unblock_user_talk", data.toString());
    }

    public void reportAbuse(String targetUserId, String messageId, String content, String reason) {
        // All ids are sent as strings together with the IM group id, so the server can find the
        // reported message.
        JsonObject data = new JsonObject();
        data.addProperty("target_user_id", targetUserId);
        data.addProperty("msg_seq", messageId);
        data.addProperty("msg_content", content);
        data.addProperty("grp_id", imGroupId);
        data.addProperty("reason", reason);
        sendWsMessage("report_abuse", data.toString());
    }

    public void addFriend(Room.User user) {
        // Sends a friend request through the IM API on an io thread and toasts the server's
        // description; failures are only printed.
        ApiHandler.getBaseApi().addFriend(String.valueOf(user.id), "req", "请加我为好友吧！")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<FriendResult>() {
                    @Override
                    public void accept(FriendResult result) throws Exception {
                        toast(result.description);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public void uploadUserState() {
        // userPresent and focus start from this user's face_detect_state in tryStartClass;
        // "switchon" is always true here.
        JsonObject data = new JsonObject();
        data.addProperty("switchon", true);
        data.addProperty("userpresent", userPresent);
        data.addProperty("focus", focus);
        sendWsMessage("upload_user_state", data.toString());
    }

    public void reportClassEnd(String video) {
        // A result of "SUCC" opens a dialog whose button finishes the activity; any other result
        // opens a dialog whose button only closes it. A missing description shows as empty text,
        // and a null result or an error does nothing.
        ServiceFactory.create().fireToken("vschool_pc",
                video, AppUtils.getLoginUserId(this), AppUtils.parseUrl(serverUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JsonObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JsonObject success) {
                        if (success != null) {
                            String retcode = success.get("retcode").getAsString();
                            String description;
                            if (success.has("description")) {
                                description = success.get("description").getAsString();
                            } else {
                                description = "";
                            }
                            if ("SUCC".equals(retcode)) {
                                showDialog("提示", description, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                            } else {
                                showDialog("提示", description, "确定", null);
                            }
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

    /**
     * Becomes true after the first pong calibration; later pongs re-calibrate only under the
     * conditions in the "pong" case.
     */
    boolean delayCalibrated;
    /**
     * Presence and focus values reported by uploadUserState; they start from the server's
     * face_detect_state and are public so other code can update them.
     */
    public long userPresent;
    public long focus;

    private void applySchedule(Schedule newSchedule) {
        // A full schedule replaces the stored one. A partial one is ignored until a full one
        // exists, then patches stages by index: only positive duration and start_at values and
        // object content are copied. For example, a partial stage 3 with duration 0 and start_at
        // 120,000 changes only start_at, and indexes past the stored list are skipped.
        if (!newSchedule.partial) {
            schedule = newSchedule;
            return;
        }
        if (schedule == null) {
            return;
        }
        for (Schedule.Stage newStage : newSchedule.stages) {
            if (newStage.index < schedule.stages.size()) {
                Schedule.Stage oldStage = schedule.stages.get(newStage.index);
                if (newStage.duration > 0) {
                    oldStage.duration = newStage.duration;
                }
                if (newStage.start_at > 0) {
                    oldStage.start_at = newStage.start_at;
                }
                if (newStage.content != null && newStage.content instanceof JsonObject) {
                    oldStage.content = newStage.content;
                }
            }
        }
    }

    private void preloadExercises() {
        // For every "中断答题中" stage, it parses the exercises, downloads missing audio attachments
        // and reference files into the cache on the io thread, and gathers image URLs, which Glide
        // preloads on the main thread. An exception anywhere ends the whole stream and is only
        // logged.
        Flowable.fromIterable(schedule.stages)
                .filter(new Predicate<Schedule.Stage>() {
                    @Override
                    public boolean test(Schedule.Stage stage) throws Exception {
                        return stage.name.equals("中断答题中");
                    }
                })
                .map(new Function<Schedule.Stage, List<Exercise>>() {
                    @Override
                    public List<Exercise> apply(Schedule.Stage stage) throws Exception {
                        Type type = new TypeToken<List<Exercise>>() {
                        }.getType();
                        JsonArray content = ((JsonObject) stage.content).get("exercises").getAsJsonArray();
                        return new Gson().fromJson(content, type);
                    }
                })
                .flatMap(new Function<List<Exercise>, Flowable<Exercise>>() {
                    @Override
                    public Flowable<Exercise> apply(List<Exercise> exercises) throws Exception {
                        return Flowable.fromIterable(exercises);
                    }
                })
                .map(new Function<Exercise, List<String>>() {
                    @Override
                    public List<String> apply(Exercise exercise) throws Exception {
                        Context context = getApplicationContext();
                        List<String> list = new ArrayList<>();
                        if (exercise.question != null) {
                            if ("图片".equals(exercise.question.attach_type)) {
                                list.add(exercise.question.attach);
                            } else if ("语音".equals(exercise.question.attach_type)) {
                                File file = FileUtils.getCacheFile(context, exercise.question.attach);
                                if (!file.exists()) {
                                    Logger2.info("downloadFile:" + exercise.question.attach);
                                    NetworkUtils.downloadFile(getOkHttpClient(), exercise.question.attach, file);
                                }
                            }
                            if (!TextUtils.isEmpty(exercise.question.reference)) {
                                File file = FileUtils.getCacheFile(context, exercise.question.reference);
                                if (!file.exists()) {
                                    Logger2.info("downloadFile:" + exercise.question.reference);
                                    NetworkUtils.downloadFile(getOkHttpClient(), exercise.question.reference, file);
                                }
                            }
                        }
                        if (exercise.options != null) {
                            for (Exercise.OptionsBean option : exercise.options) {
                                if (option.content_type.equals("图片")) {
                                    list.add(option.content);
                                }
                            }
                        }
                        if (exercise.source_sequence != null) {
                            for (Exercise.ContentBean content : exercise.source_sequence) {
                                if (content.content_type.equals("图片")) {
                                    list.add(content.content);
                                }
                            }
                        }
                        if (exercise.destination_sequence != null) {
                            for (Exercise.ContentBean content : exercise.destination_sequence) {
                                if (content.content_type.equals("图片")) {
                                    list.add(content.content);
                                }
                            }
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<String>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests every item without backpressure limits; the subscription is
                        // stored so onDestroy can cancel it.
                        s.request(Long.MAX_VALUE);
                        preloadSubscription = s;
                    }

                    @Override
                    public void onNext(List<String> list) {
                        for (String url : list) {
                            Logger2.info("preload:" + url);
                            Glide.with(getApplicationContext()).load(url).preload();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Logger2.error("onError:" + t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Offset such that System.currentTimeMillis() + delayTime - classStartTime approximates the
     * server's clock; the "pong" handler calibrates it.
     */
    private long delayTime;

    /**
     * 开始上课
     */
    private void tryStartClass() {
        // The four checks make this safe to call after every pong, room and schedule message. It
        // proceeds only once all three have arrived and no stage has been entered, so a repeat
        // message never restarts the class. After a reconnect, closeWebSocket has cleared stage,
        // so this runs again.
        if (!pongReceived) {
            return;
        }
        if (schedule == null) {
            return;
        }
        if (room == null) {
            return;
        }
        if (stage != null) {
            return;
        }
        Room.User self = room.getUser(AppUtils.getLoginUserId(this));
        // Presence and focus start from the server's record for this user, when it has one.
        if (self != null && self.face_detect_state != null) {
            focus = self.face_detect_state.focus;
            userPresent = self.face_detect_state.userpresent;
        }
        hideProgress();
        log("网课成功开启");
        Schedule.Stage currentStage = findCurrentStage();
        // The first stage is entered with manual=true, which KeHouFragment receives when the class
        // is joined during "回放制作中".
        switchStage(currentStage, true, false);
        scheduleStarted = true;
        showGuide();
        preloadExercises();
        if (mainFragment != null) {
            mainFragment.updateInstructorControls();
        }
        // The late notice waits 500 ms so the first stage's fragments are in place first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLaterNotice();
            }
        }, 500);
        // Joining after the preview rotates the screen and suppresses for 3 seconds, the rotation
        // case with the longest delay.
        if (!isCurrentStage("课前预习")) {
            toggleOrientation();
            setSuppressed(true);
            handler.removeCallbacks(interruptCheckRunnable);
            handler.postDelayed(interruptCheckRunnable, 3000);
        }
        // Tablets attach the camera in every stage except the preview; phones attach it only in
        // the video and rest stages.
        if (!isCurrentStage("课前预习") && FormatUtils.isTablet(this)) {
            showCamera();
        }
        if (!FormatUtils.isTablet(this) &&
                (isCurrentStage("视频授课") || isCurrentStage("课间休息"))) {
            showCamera();
        }
        // The orientation subscription and the audio probe start only once the class is running.
        subscribeOrientation();
        checkAudioDevice();
    }

    private Schedule.Stage findCurrentStage() {
        // Example with 8 stages: current_stage -1 returns stage 0, 9 returns stage 7, and 4
        // returns stage 4.
        Logger2.debug("findCurrentStage：" + schedule.current_stage);
        if (schedule.current_stage == -1) {
            return schedule.stages.get(0);
        } else if (schedule.current_stage >= schedule.stages.size()) {
            return schedule.stages.get(schedule.stages.size() - 1);
        } else {
            return schedule.stages.get(schedule.current_stage);
        }
    }

    /**
     * Returns the first stage named "视频授课" or "课间休息"; its content describes the video, and its
     * start_at seeds stageStartAt.
     */
    private Schedule.Stage findVideoStage() {
        if (schedule == null || schedule.stages == null) {
            return null;
        }
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("视频授课") || stage.name.equals("课间休息")) {
                return stage;
            }
        }
        return null;
    }

    /**
     * Sum of max_duration for interrupt stages still ahead; added to the player's delay in
     * getVideoRemaining.
     */
    private long remainingExerciseTime;

    /**
     * Only stages with a higher index than the current one count. Example: interrupt stages at
     * indexes 4 and 5 with 60,000 and 30,000 give 90,000 at index 3, and 30,000 at index 4, since
     * the current stage itself is not counted.
     */
    private void computeRemainingTime() {
        remainingExerciseTime = 0;
        for (Schedule.Stage stage : schedule.stages) {
            if (stage.name.equals("中断答题中") || stage.name.equals("中断答题结果公示")) {
                if (this.stage == null || this.stage.index < stage.index) {
                    remainingExerciseTime += stage.max_duration;
                }
            }
        }
        log("计算剩余答题时间: " + remainingExerciseTime);
    }

    public long getServerTime() {
        // Milliseconds since class start on the server's clock, using the calibrated offset.
        return System.currentTimeMillis() + delayTime - classStartTime;
    }

    public long getStageElapsed() {
        // Time since the first video stage began, or 0 before that start is known.
        if (stageStartAt != 0) {
            return getServerTime() - stageStartAt;
        }
        return 0;
    }

    public long getVideoRemaining() {
        // Player delay plus the remaining interrupt time; 0 when no player exists.
        if (videoFragment != null) {
            long delay = videoFragment.getDelay();
            log("视频剩余时间：" + delay);
            return delay + remainingExerciseTime;
        }
        return 0;
    }

    @Override
    protected void onStageTick(int count) {
        Logger2.debug("onStageTimerTick: " + count);
        updateStageTimer(count);
        if (isCurrentStage("课前预习")) {
            if (count <= 10) {
                setCountdownImage(count);
            }
        } else if (isCurrentStage("抢红包准备")) {
            if (count <= 5) {
                setCountdownImage(count);
            }
        } else if (countdownLayout != null) {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStageTimeUp() {
        Logger2.debug("onStageTimerFinished");
        if (schedule == null) {
            return;
        }
        Schedule.Stage nextStage = null;
        if (stage != null && stage.index < schedule.stages.size() - 1) {
            nextStage = schedule.stages.get(stage.index + 1);
        } else {
            nextStage = findCurrentStage();
        }
        switchStage(nextStage, false, true);
    }

    /**
     * Sends the current stage and count to each attached fragment; fragments that are not attached
     * are skipped.
     */
    private void updateStageTimer(int count) {
        if (stage == null) {
            return;
        }
        if (stageFragment != null) {
            stageFragment.onStageChanged2(stage, count);
        }
        if (videoFragment != null) {
            videoFragment.onStageChanged2(stage, count);
        }
        if (mainFragment != null) {
            mainFragment.onStageChanged2(stage, count);
        }
        if (interruptFragment != null) {
            interruptFragment.onStageChanged2(stage, count);
        }
        if (hongBaoFragment != null) {
            hongBaoFragment.onStageChanged2(stage, count);
        }
        if (interruptResultFragment != null) {
            interruptResultFragment.onStageChanged2(stage, count);
        }
    }

    private void postForceFullScreen() {
        // Fragments that listen for ForceFullScreenEvent change their own layout for the interrupt
        // stages.
        EventBus.getDefault().post(new ForceFullScreenEvent());
    }

    /**
     * Creates the player ahead of the video stage, 10 seconds into the preview or 2 seconds into
     * grouping, so it is buffering by the time the video stage begins. Inside the runnable it does
     * nothing if a player already exists or the schedule has no video stage.
     */
    private void scheduleVideo(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoFragment == null) {
                    Schedule.Stage videoStage = findVideoStage();
                    if (videoStage != null) {
                        Video video = new Gson().fromJson(videoStage.content, Video.class);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        videoFragment = ExoVideoFragment.newInstance(buildVideoUrl(video.url), video.video_start_at);
                        ft.replace(R.id.video_frame, videoFragment);
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        }, delay);
    }

    private void showInterruptFragment() {
        Type exercisesType = new TypeToken<List<Exercise>>() {
        }.getType();
        // The current stage's content must be a JSON object with an "exercises" array; the
        // fragment receives the parsed list before it is committed.
        JsonArray content = ((JsonObject) stage.content).get("exercises").getAsJsonArray();
        List<Exercise> exercises = new Gson().fromJson(content, exercisesType);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        interruptFragment = new InteruptFragment();
        interruptFragment.setExercises(exercises);
        ft.replace(R.id.fullscreen_frame, interruptFragment, "中断答题中");
        // The result fragment is hidden rather than removed, so the next result stage can reuse
        // it.
        if (interruptResultFragment != null) {
            ft.hide(interruptResultFragment);
        }
        ft.commitAllowingStateLoss();
    }

    private void showInterruptResult() {
        Logger2.info("showInterruptResult");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The result stage's content holds is_prepare_interrupt, which is passed on together with
        // pkResults.
        boolean isPrepare = ((JsonObject) stage.content).get("is_prepare_interrupt").getAsBoolean();
        if (interruptResultFragment == null) {
            interruptResultFragment = InteruptResultFragment.newInstance(isPrepare);
            interruptResultFragment.setData(isPrepare, getPkResults());
            ft.replace(R.id.interrupt_result_frame, interruptResultFragment, "中断答题结果公示");
        } else {
            interruptResultFragment.setData(isPrepare, getPkResults());
            ft.show(interruptResultFragment);
        }
        // The exercise fragment is hidden and its field cleared; the next replace into the
        // fullscreen frame removes it from the layout.
        if (interruptFragment != null) {
            ft.hide(interruptFragment);
            interruptFragment = null;
        }
        ft.commitAllowingStateLoss();
    }

    private void switchStage(Schedule.Stage newStage, boolean manual, boolean fromTimer) {
        // Called with the new stage, whether the entry was manual (first start), and whether the
        // stage timer triggered it; null stages are ignored after logging.
        String from = fromTimer ? "定时器" : "websocket";
        log("场景切换: " + stage + " -> " + newStage + ", 原因：" + from);
        if (newStage == null) {
            return;
        }
        // Unless allowBackStage is set, a stage with a lower index than the current one is
        // refused, so a late message cannot move the class back.
        if (!allowBackStage && stage != null && newStage.index < stage.index) {
            Logger2.info("不允许场景后退，直接返回");
            return;
        }
        // Time already spent in the new stage, clamped to [0, max_duration]. Example: max_duration
        // 60,000, start_at 5,000 and server time 20,000 give 15,000 passed and a 45,000 ms timer.
        // A server time of 3,000 gives -2,000, which resets to 0, a full 60,000 ms timer. Small
        // negatives down to -1,000 are kept, so -500 gives a 60,500 ms timer.
        long passTime = getServerTime() - newStage.start_at;
        log("max_duration:" + newStage.max_duration
                + ", start_at:" + newStage.start_at
                + ", delayTime:" + delayTime
                + ", passTime:" + passTime);
        if (passTime < -1000) {
            Logger2.error("wrong stage passed time: " + passTime);
            passTime = 0;
        }
        if (passTime > newStage.max_duration) {
            Logger2.error("wrong stage passed time: " + passTime);
            passTime = newStage.max_duration;
        }
        long timeRemain = newStage.max_duration - passTime;
        // No timer is started when the time is used up, so the class then waits for an
        // "enter_stage" message.
        if (timeRemain > 0) {
            log("设置定时：" + timeRemain);
            startStageTimer(timeRemain);
        }
        // The timer is re-armed before this check, so a repeated "enter_stage" for the current
        // stage only corrects its timing with the new start_at.
        if (newStage.equals(stage)) {
            Logger2.info("同一场景不切换，更新定时器");
            return;
        }
        // stage is set before the branches, because computeRemainingTime and the stage checks
        // inside them read it.
        stage = newStage;
        computeRemainingTime();
        switch (newStage.name) {
            case "课前预习": {
                // The preview stage leaves any attached player alone and schedules one in 10
                // seconds, so the video is ready when the lecture begins.
                setMainFragmentState(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                stageFragment = PreviewFragment.newInstance();
                ft.replace(R.id.live_frame, stageFragment, "课前预习");
                refreshBgMusic();
                if (interruptFragment != null) {
                    ft.remove(interruptFragment);
                    interruptFragment = null;
                }
                if (hongBaoFragment != null) {
                    ft.remove(hongBaoFragment);
                    hongBaoFragment = null;
                }
                if (interruptResultFragment != null) {
                    ft.hide(interruptResultFragment);
                }
                ft.commitAllowingStateLoss();
                scheduleVideo(10000);
            }
            break;
            case "抢红包准备":
            case "抢红包中": {
                setMainFragmentState(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Both hong-bao stages share one live fragment, which is created only when another
                // type is showing. The player is removed, and phones also drop the camera here.
                if (stageFragment == null || !(stageFragment instanceof HongBaoPrepareFragment)) {
                    stageFragment = HongBaoPrepareFragment.newInstance();
                    ft.replace(R.id.live_frame, stageFragment, "抢红包准备");
                }
                stopAudio();
                refreshBgMusic();
                if (hongBaoFragment == null) {
                    hongBaoFragment = HongBaoFragment.newInstance();
                    ft.replace(R.id.fullscreen_frame, hongBaoFragment, "抢红包中");
                }
                if (videoFragment != null) {
                    ft.remove(videoFragment);
                    videoFragment = null;
                }
                if (interruptResultFragment != null) {
                    ft.hide(interruptResultFragment);
                }
                ft.commitAllowingStateLoss();
                hideUserSelect();
                if (!FormatUtils.isTablet(this)) {
                    destroyCamera();
                }
            }
            break;
            // The result stage always creates a new live fragment, even when the previous stage
            // showed the same type.
            case "抢红包结果": {
                setMainFragmentState(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (interruptFragment != null) {
                    ft.remove(interruptFragment);
                    interruptFragment = null;
                }
                if (hongBaoFragment != null) {
                    ft.remove(hongBaoFragment);
                    hongBaoFragment = null;
                }
                if (interruptResultFragment != null) {
                    ft.hide(interruptResultFragment);
                }
                stageFragment = HongBaoPrepareFragment.newInstance();
                ft.replace(R.id.live_frame, stageFragment, "抢红包准备");
                ft.commitAllowingStateLoss();
            }
            break;
            case "中断答题中":
                setMainFragmentState(true);
                GuidePopup.dismissGuide();
                // 强制全屏
                if (isPortrait()) {
                    toggleOrientation();
                }
                hideBottomDialog();
                stopAudio();
                postForceFullScreen();
                hideUserSelect();
                // Results from an earlier round are cleared, so the result stage waits for this
                // round's "pk_summary".
                pkResults = null;
                showInterruptFragment();
                if (videoFragment != null) {
                    // The running player skips ahead to the next stage position while the exercise
                    // covers it.
                    videoFragment.seekToNextStage();
                }
                hideUserDetail();
                hideInstructorCard();
                hideScoreExplain();
                break;
            case "中断答题结果公示":
                setMainFragmentState(true);
                GuidePopup.dismissGuide();
                // 强制全屏
                if (isPortrait()) {
                    toggleOrientation();
                }
                stopAudio();
                postForceFullScreen();
                hideUserSelect();
                if (pkResults != null) {
                    showInterruptResult();
                }
                if (videoFragment != null) {
                    videoFragment.seekToNextStage();
                }
                break;
            case "视频授课":
            case "课间休息": {
                showGuide();
                // stageStartAt comes from the first video stage, not from the one being entered,
                // so getStageElapsed counts from the lecture's start.
                if (stageStartAt == 0) {
                    Schedule.Stage videoStage = findVideoStage();
                    if (videoStage != null) {
                        stageStartAt = videoStage.start_at;
                    }
                }
                stopAudio();
                pkResults = null;
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (stageFragment != null) {
                    ft.remove(stageFragment);
                    stageFragment = null;
                }
                if (interruptFragment != null) {
                    ft.remove(interruptFragment);
                    interruptFragment = null;
                }
                if (hongBaoFragment != null) {
                    ft.remove(hongBaoFragment);
                    hongBaoFragment = null;
                }
                if (interruptResultFragment != null) {
                    ft.hide(interruptResultFragment);
                    setDanmakuPausedState(true);
                }
                // An existing player keeps its URL and only moves to the new start position; a new
                // one uses the current route and quality through buildVideoUrl.
                Video video = new Gson().fromJson(newStage.content, Video.class);
                if (video != null) {
                    if (videoFragment == null) {
                        videoFragment = ExoVideoFragment.newInstance(buildVideoUrl(video.url), video.video_start_at);
                        ft.replace(R.id.video_frame, videoFragment);
                    } else {
                        videoFragment.setVideoStartAt(video.video_start_at);
                    }
                }
                ft.commitAllowingStateLoss();
                // Runs the late notice postponed by an interrupt stage, then clears the flag.
                if (pendingInterruptResume) {
                    checkLaterNotice();
                    pendingInterruptResume = false;
                }
                setMainFragmentState(false);
                showCamera();
            }
            break;
            case "布置作业": {
                setMainFragmentState(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                stopAudio();
                refreshBgMusic();
                stageFragment = ZuoYeFragment.newInstance();
                ft.replace(R.id.live_frame, stageFragment, "布置作业");
                if (interruptFragment != null) {
                    ft.remove(interruptFragment);
                    interruptFragment = null;
                }
                if (hongBaoFragment != null) {
                    ft.remove(hongBaoFragment);
                    hongBaoFragment = null;
                }
                if (interruptResultFragment != null) {
                    ft.hide(interruptResultFragment);
                }
                ft.commitAllowingStateLoss();
            }
            break;
            case "学员翻牌中":
            case "学员翻牌结果":
            case "分组结果公示": {
                setMainFragmentState(false);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The three grouping stages share one FenZuFragment, and music restarts only when
                // that fragment is created, so moving between them does not restart the track.
                if (stageFragment == null || !(stageFragment instanceof FenZuFragment)) {
                    stageFragment = FenZuFragment.newInstance();
                    ft.replace(R.id.live_frame, stageFragment, "学员翻牌中");
                    stopAudio();
                    refreshBgMusic();
                }
                if (interruptFragment != null) {
                    ft.remove(interruptFragment);
                    interruptFragment = null;
                }
                if (hongBaoFragment != null) {
                    ft.remove(hongBaoFragment);
                    hongBaoFragment = null;
                }
                if (interruptResultFragment != null) {
                    ft.hide(interruptResultFragment);
                }
                ft.commitAllowingStateLoss();
                scheduleVideo(2000);
            }
            break;
            case "回放制作中": {
                setMainFragmentState(false);
                stopAudio();
                refreshBgMusic();
                // Unlike the other branches, this one leaves a hidden result fragment as it is.
                stageFragment = KeHouFragment.newInstance(manual);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.live_frame, stageFragment, "回放制作中");
                if (interruptFragment != null) {
                    ft.remove(interruptFragment);
                    interruptFragment = null;
                }
                if (hongBaoFragment != null) {
                    ft.remove(hongBaoFragment);
                    hongBaoFragment = null;
                }
                ft.commitAllowingStateLoss();
            }
            break;
        }
        // The camera mode follows every real stage switch, and StageChangeEvent is posted after
        // the fragment changes are committed.
        updateCameraMode(newStage.name);
        EventBus.getDefault().post(new StageChangeEvent(newStage));
    }

    public boolean isReplayMode() {
        return isCurrentStage("回放制作中");
    }

    private void checkLaterNotice() {
        // is_later comes from this user's entry in the room (0 when not found). Lateness is
        // reported only in video and rest stages; interrupt stages postpone the check; the
        // finishing stages always show the end notice, late or not.
        int isLater = 0;
        if (room != null && room.users != null) {
            for (int i = 0; i < room.users.size(); i++) {
                Room.User user = room.users.get(i);
                if (user.id == AppUtils.getUid(this)) {
                    isLater = user.is_later;
                    break;
                }
            }
        }
        String content = null;
        if (isCurrentStage("课间休息") && isLater != 0) {
            content = "当前处在课间休息，下半场即将开始，下次不要迟到了！";
        } else if (isCurrentStage("视频授课") && isLater != 0) {
            content = "当前处在上课中，下次不要迟到了哦！";
        } else if (isCurrentStage("中断答题中") ||
                isCurrentStage("中断答题结果公示")) {
            pendingInterruptResume = true;
        } else if (isCurrentStage("抢红包准备") ||
                isCurrentStage("抢红包中") ||
                isCurrentStage("抢红包结果") ||
                isCurrentStage("回放制作中") ||
                isCurrentStage("数据保存中")) {
            content = "当前课程已经结束，稍后可以观看回放！";
        }
        if (content != null) {
            showTips(content);
        }
    }

    private void setMainFragmentState(boolean full) {
        // true is used by the interrupt stages: the fullscreen flag is cleared, the input is
        // closed, and suppression is set. false sets fullscreen except in status 2 and lifts
        // suppression.
        if (full) {
            setFullscreen(false);
            dispatchBack();
            setSuppressed(true);
        } else {
            if (currentIndex != 2) {
                setFullscreen(true);
            }
            setSuppressed(false);
        }
    }

    public void refreshBgMusic() {
        // Does nothing before the first stage; otherwise it plays the track for the current stage.
        if (stage == null) {
            return;
        }
        setBgMusicEnabled(stage.name);
    }

    public void setBgMusicEnabled(String stageName) {
        // Stages without a case start nothing, so whatever audio is playing continues.
        switch (stageName) {
            case "课前预习":
                playAudioFile("wx_bg_music/01课前预习-背景音乐.mp3");
                break;
            case "学员翻牌中":
            case "学员翻牌结果":
            case "分组结果公示":
                playAudioFile("wx_bg_music/02分组-背景音乐.mp3");
                break;
            case "布置作业":
                playAudioFile("wx_bg_music/04布置作业-背景音乐.mp3");
                break;
            case "抢红包准备":
            case "抢红包中":
                playAudioFile("wx_bg_music/05抢红包-背景音乐.mp3");
                break;
            case "回放制作中":
                playAudioFile("wx_bg_music/08公布结果-背景音乐.mp3");
                break;
        }
    }

    private void showSelectUserFragment() {
        // Only the first call attaches the fragment; later calls just reset its search.
        if (selectUserFragment != null) {
            selectUserFragment.resetSearch();
        } else {
            selectUserFragment = SelectUserFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.user_select_frame, selectUserFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        // Player state is forwarded to the exercise and stage fragments before the volume
        // decision.
        if (interruptFragment != null) {
            interruptFragment.onStatusChanged(playWhenReady, playbackState);
        }
        if (stageFragment != null) {
            stageFragment.onStatusChanged(playWhenReady, playbackState);
        }
        // While the video plays, the audio player is muted. Volume comes back only when
        // not paused.
        if (playWhenReady && playbackState == Player.STATE_READY) {
            setAudioVolume(0.0f);
        } else {
            if (!paused) {
                setAudioVolume(1.0f);
            }
        }
    }

    @Override
    public void playUpdate(long cur, long duration, long update) {
        super.playUpdate(cur, duration, update);
        // Only the live-frame stage fragment receives playback progress.
        if (stageFragment != null) {
            stageFragment.onProgress(cur, duration, update);
        }
    }

    /**
     * Checked by showExitDialog so back closes the picker first.
     */
    private boolean userSelectShown = false;

    public void showUserSelect() {
        // The input panel is closed before the picker opens over it.
        resetMainFragment();
        userSelectShown = true;
        userSelectFrame.setVisibility(View.VISIBLE);
        showSelectUserFragment();
    }

    public void hideUserSelect() {
        // The picker's keyboard is hidden before the frame disappears.
        if (selectUserFragment != null) {
            selectUserFragment.hideKeyboard();
        }
        userSelectShown = false;
        userSelectFrame.setVisibility(View.GONE);
    }

    private void initDanmaku() {
        // The style, speed, text scale, line limit (5 for key 1) and overlap settings (keys 1 and
        // 5) apply to every danmaku added later. SpannedCacheStuffer lets span-carrying text, such
        // as emoji images, be drawn.
        danmakuView.setVisibility(View.VISIBLE);
        danmakuContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 5);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);

        BaseCacheStuffer.Proxy onDanmakuClickListener = new BaseCacheStuffer.Proxy() {
            @Override
            public void releaseResource(BaseDanmaku danmaku) {
            }

            @Override
            public void prepareDrawing(BaseDanmaku danmaku, boolean fromLongPress) {
            }
        };
        danmakuContext.setDanmakuStyle(2, new float[]{2.0f})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2.f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SpannedCacheStuffer(), onDanmakuClickListener)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        danmakuAdapter = new JsonDanmakuParser();
        if (danmakuView != null) {
            danmakuView.setCallback(new DrawHandler.Callback() {
                @Override
                public void prepared() {
                    // Drawing starts only once the view reports it is prepared.
                    danmakuView.start();
                }

                @Override
                public void danmakuShown(BaseDanmaku baseDanmaku) {
                }

                @Override
                public void drawingFinished() {
                }

                @Override
                public void updateTimer(DanmakuTimer danmakus) {
                }
            });
            danmakuView.prepare(danmakuAdapter, danmakuContext);
            danmakuView.enableDanmakuDrawingCache(true);
            // mainFragment must already exist, which step 1 of the start-up chain guarantees.
            mainFragment.disableDanmuIfNeeded();
            mainFragment.updateLiveMode();
        }
    }

    @Override
    public void onPageExit() {
        if (mainFragment != null) {
            // Leaving the page switches MainFragment's layout back.
            mainFragment.toggleLandLayout();
        }
    }

    private void setDanmakuPausedState(boolean isForceFullscreen) {
        if (mainFragment != null) {
            // true is used when a result fragment is hidden on entering a video stage; false
            // closes the input panel and then updates it through onInputShown.
            if (isForceFullscreen) {
                mainFragment.onMentionInserted();
            } else {
                mainFragment.closeInputPanel();
                mainFragment.onInputShown();
            }
        }
    }

    private void resetMainFragment() {
        // Closes the input panel and then calls onInputShown, the same sequence as
        // setDanmakuPausedState(false).
        if (mainFragment != null) {
            mainFragment.closeInputPanel();
            mainFragment.onInputShown();
        }
    }

    @Override
    public boolean isBusy() {
        // While MainFragment's lockScreen is set, showExitDialog does not move out of status 2.
        return mainFragment != null && mainFragment.lockScreen;
    }

    public void setDanmakuPaused(boolean paused) {
        // Pausing keeps queued danmaku; resume continues from the paused state.
        if (paused) {
            danmakuView.pause();
        } else {
            danmakuView.resume();
        }
    }

    public void setDanmakuVisible(boolean visible) {
        if (visible) {
            danmakuView.setVisibility(View.VISIBLE);
        } else {
            danmakuView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Bitmap captureBitmap() {
        Bitmap bitmap;
        if (isCurrentStage("中断答题中") && interruptFragment != null) {
            bitmap = interruptFragment.captureBitmap();
        } else if (stageFragment != null) {
            // The drawing cache is enabled only for this copy, and createBitmap copies it so the
            // result outlives the cache once it is disabled.
            liveFrame.setDrawingCacheEnabled(true);
            bitmap = Bitmap.createBitmap(liveFrame.getDrawingCache());
            liveFrame.setDrawingCacheEnabled(false);
        } else {
            bitmap = videoFragment.captureBitmap();
        }
        return bitmap;
    }

    @Override
    protected void attachScreenshotLayout(View content) {
        // The screenshot preview is 200 dp wide, at the bottom-left of the content area with 8 dp
        // margins.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(AppUtils.dp2px(this, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = AppUtils.dp2px(this, 8);
        params.bottomMargin = AppUtils.dp2px(this, 8);
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = R.id.content_layout;
        rootLayout.addView(content, params);
    }

    protected void showFlowerAnimation(Room.User target, Room.User from, int count) {
        // Adds a chat system line with a flower emoji; count is not used in the text. It is
        // dropped while the lesson is unknown.
        if (room == null || room.lesson == null) {
            return;
        }
        SpanBuilder builder = new SpanBuilder();
        builder.append(from.name, new ForegroundColorSpan(0xff00b9ff))
                .append("赠送给")
                .append(target.name, new ForegroundColorSpan(0xff00b9ff))
                .append("鲜花", new ForegroundColorSpan(0xff00b9ff))
                .append("[鲜花]", new EmojiconSpan(this, R.drawable.wx_send_flower));
        messages.add(new WxSystemMessage(room.lesson.AI_instructor_name, room.lesson.AI_instructor_head_img, builder));
        postRefreshEvent(false, true);
    }

    @Override
    protected void onPause() {
        // Going to the background stops the camera, mutes, and stops background audio; onResume
        // reverses these, restarting the camera after 500 ms and the stage's music.
        super.onPause();
        log("退到后台");
        stopCamera();
        setAudioVolume(0.0f);
        stopAudio();
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("回到前台");
        startCameraDelayed();
        setAudioVolume(1.0f);
        refreshBgMusic();
    }

    protected void scheduleFlowerPlay() {
        // Removing the runnable before posting keeps a single pending run, so a flower arriving
        // during playback does not double the pace.
        handler.removeCallbacks(flowerRunnable);
        handler.postDelayed(flowerRunnable, 500);
    }

    /**
     * Takes the oldest payload, shows its chat line and danmaku, then schedules the next run 500
     * ms later. If the room or either user is unknown, the item is dropped and no further run is
     * posted, so the queue pauses until the next flower message reschedules it.
     */
    private class FlowerQueueRunnable implements Runnable {
        @Override
        public void run() {
            if (flowerQueue.size() > 0) {
                JsonObject flowerMsg = flowerQueue.get(0);
                flowerQueue.remove(0);
                long abuseUserId = flowerMsg.get("target_user_id").getAsLong();
                long abuseFromUserId = flowerMsg.get("from_user_id").getAsLong();
                int count = flowerMsg.get("count").getAsInt();
                if (room == null) {
                    return;
                }
                Room.User targetUser = room.getUser(abuseUserId);
                Room.User fromUser = room.getUser(abuseFromUserId);
                if (targetUser == null || fromUser == null) {
                    return;
                }
                showFlowerAnimation(targetUser, fromUser, count);
                showGiftMessage(targetUser, fromUser, count);
                scheduleFlowerPlay();
            }
        }
    }

    public void showGuide() {
        // The guide is shown only while connected, with a known lesson, and never during "中断答题中";
        // it is keyed by lesson id.
        if (wsConnected && room != null && room.lesson != null && !isCurrentStage("中断答题中")) {
            GuidePopup.showGuide(this, room.lesson.id);
        }
    }

    public MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * The bottom menu currently open, if any; hideBottomDialog closes it before another opens.
     */
    private BaseNiceDialog bottomDialog;


    /*-----------------------------切换线路相关-----------------------------------------*/
    private ChangeLine changeLine;
    /**
     * Blocks a second route request while the first is still loading.
     */
    private boolean changeLineLoading;
    private JalrorixNiceDialog changeLineDialog;
    /**
     * Set only when reloadVideo actually replaces the player; switchLine refuses another switch
     * within 10 seconds of it.
     */
    private long lastRouteSwitchTime;
    /**
     * Held so onDestroy can dispose of a route request still in flight.
     */
    private Disposable changeLineDisposable;

    public void switchLine() {
        // The throttle comes first, so even opening the dialog is refused within 10 seconds of a
        // real switch.
        if (System.currentTimeMillis() - lastRouteSwitchTime < 10 * 1000) {
            toast("请不要频繁切换线路");
            return;
        }
        // The route list is fetched once per activity and reused for later dialogs.
        if (changeLine != null) {
            showLineDialog();
            return;
        }
        if (changeLineLoading) {
            return;
        }
        changeLineLoading = true;
        ServiceFactory.create().getVideoRoute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChangeLine>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        changeLineDisposable = d;
                    }

                    @Override
                    public void onNext(ChangeLine changeLine) {
                        changeLineLoading = false;
                        // A null response or a missing route list counts as failure and is not
                        // cached, so the next call fetches again.
                        if (changeLine == null || changeLine.route == null) {
                            toast("获取数据失败请重试");
                        } else {
                            WangXiaoActivity.this.changeLine = changeLine;
                            showLineDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        changeLineLoading = false;
                        e.printStackTrace();
                        toast("获取数据失败请重试");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void saveRoute(String route) {
        // Route and quality choices are stored in preferences, so they carry over to later
        // classes; buildVideoUrl reads them on every call.
        PrefUtils.putString(this, "wx_currentRoute", route);
    }

    private String getCurrentRoute() {
        return PrefUtils.getString(this, "wx_currentRoute", null);
    }

    private void saveVga(String vga) {
        PrefUtils.putString(this, "wx_currentVga", vga);
    }

    private String getCurrentVga() {
        return PrefUtils.getString(this, "wx_currentVga", null);
    }

    private void showChangeLineDialog() {
        // Phone version: up to five route buttons. The saved route, or the first route when none
        // is saved, starts checked.
        changeLineDialog = (JalrorixNiceDialog) JalrorixNiceDialog.newInstance()
                .setLayoutId(R.layout.layout_wx_change_line)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        holder.getView(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        RadioButton[] radioButtons = new RadioButton[]{
                                (RadioButton) holder.getView(R.id.radio_button1),
                                (RadioButton) holder.getView(R.id.radio_button2),
                                (RadioButton) holder.getView(R.id.radio_button3),
                                (RadioButton) holder.getView(R.id.radio_button4),
                                (RadioButton) holder.getView(R.id.radio_button5)
                        };
                        String key = getCurrentRoute();
                        if (key == null) {
                            key = changeLine.route.get(0).key;
                        }
                        int index = 0;
                        for (ChangeLine.RouteBean route : changeLine.route) {
                            // Routes after the fifth are not shown, since the layout has five
                            // buttons.
                            if (index < 5) {
                                radioButtons[index].setVisibility(View.VISIBLE);
                                radioButtons[index].setText(route.name);
                                radioButtons[index].setChecked(route.key.equals(key));
                                index++;
                            }
                        }
                        final RadioGroup group = (RadioGroup) holder.getView(R.id.radio_group);
                        View button = holder.getView(R.id.button1);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The checked button maps by position to a route key, which is
                                // saved before the player reloads.
                                dialog.dismissAllowingStateLoss();
                                String key = null;
                                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                                if (checkedRadioButtonId == R.id.radio_button1) {
                                    key = changeLine.route.get(0).key;
                                } else if (checkedRadioButtonId == R.id.radio_button2) {
                                    key = changeLine.route.get(1).key;
                                } else if (checkedRadioButtonId == R.id.radio_button3) {
                                    key = changeLine.route.get(2).key;
                                } else if (checkedRadioButtonId == R.id.radio_button4) {
                                    key = changeLine.route.get(3).key;
                                } else if (checkedRadioButtonId == R.id.radio_button5) {
                                    key = changeLine.route.get(4).key;
                                }
                                saveRoute(key);
                                reloadVideo();
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(0)
                .setMargin(18)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    private void showChangeLineVgaDialog() {
        // Tablet version: up to five route buttons and three quality buttons. Without a saved
        // quality, "HD" is checked on tablets and the first quality elsewhere; routes default as
        // in the phone dialog.
        changeLineDialog = (JalrorixNiceDialog) JalrorixNiceDialog.newInstance()
                .setLayoutId(R.layout.layout_wx_change_line2)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
                        holder.getView(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                            }
                        });
                        RadioButton[] radioButtons = new RadioButton[]{
                                (RadioButton) holder.getView(R.id.radio_button1),
                                (RadioButton) holder.getView(R.id.radio_button2),
                                (RadioButton) holder.getView(R.id.radio_button3),
                                (RadioButton) holder.getView(R.id.radio_button4),
                                (RadioButton) holder.getView(R.id.radio_button5)
                        };
                        String key = getCurrentRoute();
                        if (key == null) {
                            key = changeLine.route.get(0).key;
                        }
                        int index = 0;
                        for (ChangeLine.RouteBean route : changeLine.route) {
                            if (index < 5) {
                                radioButtons[index].setVisibility(View.VISIBLE);
                                radioButtons[index].setText(route.name);
                                radioButtons[index].setChecked(route.key.equals(key));
                                index++;
                            }
                        }
                        final RadioGroup group = (RadioGroup) holder.getView(R.id.radio_group);
                        RadioButton[] vgaRadios = new RadioButton[]{
                                (RadioButton) holder.getView(R.id.vga_radio_button1),
                                (RadioButton) holder.getView(R.id.vga_radio_button2),
                                (RadioButton) holder.getView(R.id.vga_radio_button3)
                        };
                        String currentVga = getCurrentVga();
                        if (currentVga == null) {
                            if (FormatUtils.isTablet(WangXiaoActivity.this)) {
                                currentVga = "HD";
                            } else {
                                currentVga = changeLine.vga.get(0).key;
                            }
                        }
                        index = 0;
                        for (ChangeLine.VgaBean vga : changeLine.vga) {
                            if (index < 3) {
                                vgaRadios[index].setVisibility(View.VISIBLE);
                                vgaRadios[index].setText(vga.name);
                                vgaRadios[index].setChecked(vga.key.equals(currentVga));
                                index++;
                            }
                        }
                        final RadioGroup group2 = (RadioGroup) holder.getView(R.id.radio_group2);

                        View button = holder.getView(R.id.button1);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismissAllowingStateLoss();
                                String newRoute = null;
                                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                                int vgaId = group2.getCheckedRadioButtonId();
                                if (checkedRadioButtonId == R.id.radio_button1) {
                                    newRoute = changeLine.route.get(0).key;
                                } else if (checkedRadioButtonId == R.id.radio_button2) {
                                    newRoute = changeLine.route.get(1).key;
                                } else if (checkedRadioButtonId == R.id.radio_button3) {
                                    newRoute = changeLine.route.get(2).key;
                                } else if (checkedRadioButtonId == R.id.radio_button4) {
                                    newRoute = changeLine.route.get(3).key;
                                } else if (checkedRadioButtonId == R.id.radio_button5) {
                                    newRoute = changeLine.route.get(4).key;
                                }
                                // The route and the quality are both saved before the reload, so
                                // buildVideoUrl sees both new values.
                                saveRoute(newRoute);
                                String newVga = null;
                                if (vgaId == R.id.vga_radio_button1) {
                                    newVga = changeLine.vga.get(0).key;
                                } else if (vgaId == R.id.vga_radio_button2) {
                                    newVga = changeLine.vga.get(1).key;
                                } else if (vgaId == R.id.vga_radio_button3) {
                                    newVga = changeLine.vga.get(2).key;
                                }
                                saveVga(newVga);
                                reloadVideo();
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(isPortrait() ? 0 : 480)
                .setMargin(32)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }

    private void showLineDialog() {
        // Tablets get the dialog with quality choices, and phones the route-only dialog.
        if (FormatUtils.isTablet(this)) {
            showChangeLineVgaDialog();
        } else {
            showChangeLineDialog();
        }
    }

    private void reloadVideo() {
        // Applies only in the video and rest stages. If the rebuilt URL matches the playing one,
        // nothing changes and the throttle time is not updated. Otherwise a new player replaces
        // the old one at the stage's start position, with a loading message for the switch.
        if (isCurrentStage("视频授课") || isCurrentStage("课间休息")) {
            Video video = new Gson().fromJson(stage.content, Video.class);
            String url = buildVideoUrl(video.url);
            if (videoFragment != null && url.equals(videoFragment.getUrl())) {
                Logger2.info("url未改变，不需要切换: " + url);
                return;
            }
            lastRouteSwitchTime = System.currentTimeMillis();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            videoFragment = ExoVideoFragment.newInstance(url, video.video_start_at);
            videoFragment.setLoadingMessage("直播线路切换中...");
            ft.replace(R.id.video_frame, videoFragment);
            ft.commitAllowingStateLoss();
        }
    }

    public String buildVideoUrl(String url) {
        // Adds the saved route, and on tablets the saved quality ("HD" when none is saved),
        // choosing ? or & by whether a query already exists. Example: "a/live" with route "r2" on
        // a tablet becomes "a/live?route=r2&vga=HD". The result is also kept in videoLineUrl.
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        String route = getCurrentRoute();
        if (!TextUtils.isEmpty(route)) {
            if (url.contains("?")) {
                builder.append("&route=");
            } else {
                builder.append("?route=");
            }
            builder.append(route);
        }
        if (FormatUtils.isTablet(this)) {
            String vga = getCurrentVga();
            if (vga == null) {
                vga = "HD";
            }
            if (!TextUtils.isEmpty(vga)) {
                if (builder.indexOf("?") >= 0) {
                    builder.append("&vga=");
                } else {
                    builder.append("?vga=");
                }
                builder.append(vga);
            }
        }
        Logger2.info("getRealVideoUrl=" + builder);
        videoLineUrl = builder.toString();
        return videoLineUrl;
    }

    public void showUserDetail(Room.User user) {
        // Views are looked up once, on first use. Tapping the dim overlay or the close icon hides
        // the card.
        if (userDetailLayout == null) {
            userDetailLayout = findViewById(R.id.userDetailLayout);
            userDetailInfoFrame = userDetailLayout.findViewById(R.id.infoFrame);
            userNameText = (TextView) userDetailLayout.findViewById(R.id.user_name);
            userScoreText = (TextView) userDetailLayout.findViewById(R.id.user_score);
            userHeadImage = (CircleImageView) userDetailLayout.findViewById(R.id.user_head);
            userCloseImage = (ImageView) userDetailLayout.findViewById(R.id.ivClose);
            userCard = (CardView) userDetailLayout.findViewById(R.id.cardView);
            currentScoreText = (TextView) userDetailLayout.findViewById(R.id.tvCurrentScore);
            currentRankText = (TextView) userDetailLayout.findViewById(R.id.tvCurrentRank);
            userCard.setRadius(12);
            userCard.setCardElevation(8);

            userDetailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideUserDetail();
                }
            });
            userCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideUserDetail();
                }
            });
        }
        userDetailLayout.setVisibility(View.VISIBLE);
        TransitionSet transition = new TransitionSet();
        transition.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(userDetailInfoFrame));
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        // Making the info frame visible inside the scale transition is what plays the pop-in.
        userDetailInfoFrame.setVisibility(View.VISIBLE);
        userNameText.setSelected(true);
        userNameText.setText(user.name);
        userScoreText.setText(FormatUtils.format("勋章 %d枚    学分 %d分", user.achieve_count, user.class_score));
        currentScoreText.setText(FormatUtils.format("%d分", user.current_score));
        // 组排名用rank_in_group
        currentRankText.setText(user.rank_in_group == -1 ? "--" :
                FormatUtils.format("第%s", FormatUtils.toChineseNumber(user.rank_in_group + 1)));

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.wx_default_icon)
                .error(R.drawable.wx_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(this).load(user.head_img)
                .apply(options)
                .into(userHeadImage);
    }

    private TextView currentScoreText;
    private TextView currentRankText;
    private CardView userCard;

    private void hideUserDetail() {
        // The info frame scales out first, and the whole overlay is hidden only in
        // onTransitionEnd, so the backdrop stays until the animation finishes.
        if (userDetailLayout != null) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(userDetailInfoFrame)).addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    userDetailLayout.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            TransitionManager.beginDelayedTransition(rootLayout, transition);
            userDetailInfoFrame.setVisibility(View.GONE);
        }
    }

    private CardView instructorCard;

    /**
     * type 0 shows the lesson's AI instructor, 1 the instructor, and any other value the teacher,
     * each with the flower count from that person's room user (0 if absent). The good rate is
     * rounded half-up to one decimal, so 97.25 becomes "97.3%".
     */
    public void showInstructorCard(int type) {
        if (instructorLayout == null) {
            instructorLayout = findViewById(R.id.zhuJiaoLayout);
            instructorFrame = instructorLayout.findViewById(R.id.zhuJiaoFrame);
            instructorName = (TextView) instructorLayout.findViewById(R.id.zhujiao_name);
            instructorHeadImage = (ImageView) instructorLayout.findViewById(R.id.zhujiao_head);
            instructorTitle = (TextView) instructorLayout.findViewById(R.id.zhujiao_title);
            instructorInfoText = (TextView) instructorLayout.findViewById(R.id.tvZhuJiaoInfo);
            instructorInfoText.setMovementMethod(new ScrollingMovementMethod());
            instructorBgImage = (ImageView) instructorLayout.findViewById(R.id.ivZhuJiaoBg);
            favorRateText = (TextView) instructorLayout.findViewById(R.id.tvFavorRate);
            flowerCountText = (TextView) instructorLayout.findViewById(R.id.tvFlowerCount);
            instructorCloseImage = (ImageView) instructorLayout.findViewById(R.id.ivZhuJiaoClose);
            instructorCard = (CardView) instructorLayout.findViewById(R.id.cardView);
            instructorCard.setRadius(12);
            instructorCard.setCardElevation(8);

            instructorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInstructorCard();
                }
            });
            instructorCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInstructorCard();
                }
            });
        }
        Room rooml = getRoom();
        // When the room or lesson is unknown nothing is shown, although the views are still
        // prepared.
        if (rooml != null && rooml.lesson != null) {
            instructorLayout.setVisibility(View.VISIBLE);
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(instructorFrame));
            TransitionManager.beginDelayedTransition(rootLayout, transition);
            instructorFrame.setVisibility(View.VISIBLE);
            if (type == 0) {
                Room.User user = room.getUser(room.lesson.AI_instructor_id);
                int flower = 0;
                if (user != null) {
                    flower = user.flower_count;
                }

                RequestOptions options = new RequestOptions()
                        .error(R.drawable.wx_zhujiao_alert_ai_bg)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(this).load(rooml.lesson.AI_instructor_full_body_shot)
                        .apply(options)
                        .into(instructorBgImage);
                instructorName.setText(rooml.lesson.AI_instructor_name);
                flowerCountText.setText(FormatUtils.format("%s%s", AppUtils.formatCount(this, flower), "朵"));
                BigDecimal big = new BigDecimal(rooml.lesson.AI_instructor_favorable_good_rate).setScale(1, BigDecimal.ROUND_HALF_UP);
                float rate = big.floatValue();
                favorRateText.setText(FormatUtils.format("%s%s", String.valueOf(rate), "%"));
                instructorInfoText.setText(rooml.lesson.AI_instructor_introduction);
                instructorTitle.setText(rooml.lesson.AI_instructor_sign);

                RequestOptions options2 = new RequestOptions()
                        .placeholder(R.drawable.wx_default_icon)
                        .error(R.drawable.wx_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(this).load(rooml.lesson.AI_instructor_head_img)
                        .apply(options2)
                        .into(instructorHeadImage);
            } else if (type == 1) {
                Room.User user = room.getUser(room.lesson.instructor_id);
                int flower = 0;
                if (user != null) {
                    flower = user.flower_count;
                }

                RequestOptions options = new RequestOptions()
                        .error(R.drawable.wx_zhujiao_alert_ai_bg)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(this).load(rooml.lesson.instructor_full_body_shot)
                        .apply(options)
                        .into(instructorBgImage);
                instructorName.setText(rooml.lesson.instructor_name);
                flowerCountText.setText(FormatUtils.format("%s%s", AppUtils.formatCount(this, flower), "朵"));
                BigDecimal big = new BigDecimal(rooml.lesson.instructor_favorable_good_rate).setScale(1, BigDecimal.ROUND_HALF_UP);
                float rate = big.floatValue();
                favorRateText.setText(FormatUtils.format("%s%s", String.valueOf(rate), "%"));
                instructorInfoText.setText(rooml.lesson.instructor_introduction);
                instructorTitle.setText(rooml.lesson.instructor_sign);

                RequestOptions options2 = new RequestOptions()
                        .placeholder(R.drawable.wx_default_icon)
                        .error(R.drawable.wx_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(this).load(rooml.lesson.instructor_head_img)
                        .apply(options2)
                        .into(instructorHeadImage);
            } else {
                Room.User user = room.getUser(room.lesson.teacher_id);
                int flower = 0;
                if (user != null) {
                    flower = user.flower_count;
                }

                RequestOptions options = new RequestOptions()
                        .error(R.drawable.wx_zhujiao_alert_teacher_bg)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate();
                Glide.with(this).load(rooml.lesson.teacher_full_body_shot)
                        .apply(options)
                        .into(instructorBgImage);
                instructorName.setText(rooml.lesson.teacher_name);
                flowerCountText.setText(FormatUtils.format("%s%s", AppUtils.formatCount(this, flower), "朵"));
                BigDecimal big = new BigDecimal(rooml.lesson.teacher_favorable_good_rate).setScale(1, BigDecimal.ROUND_HALF_UP);
                float rate = big.floatValue();
                favorRateText.setText(FormatUtils.format("%s%s", String.valueOf(rate), "%"));
                instructorInfoText.setText(rooml.lesson.teacher_introduction);
                instructorTitle.setText(rooml.lesson.teacher_sign);

                RequestOptions options2 = new RequestOptions()
                        .placeholder(R.drawable.wx_default_icon)
                        .error(R.drawable.wx_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                Glide.with(this).load(rooml.lesson.teacher_head_img)
                        .apply(options2)
                        .into(instructorHeadImage);
            }
        }
    }

    private void hideInstructorCard() {
        // Same exit animation as hideUserDetail: the frame scales out, then the overlay is hidden
        // at the end of the transition.
        if (instructorLayout != null) {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new com.transitionseverywhere.extra.Scale().addTarget(instructorFrame)).addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    instructorLayout.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionStart(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            TransitionManager.beginDelayedTransition(rootLayout, transition);
            instructorFrame.setVisibility(View.GONE);
        }
    }

    /*-----------------------------举报相关-----------------------------------------*/
    public void showMessageMenu(final String messageId, final String content, final Room.User user, final boolean self) {
        // Works only when getImStatus() returns 2. Another student's message gets add-friend and
        // report; this user's own message as a student gets report only, with the first slot left
        // null. A non-student gets add-friend from others and no menu for their own message.
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener addFriendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        };
        View.OnClickListener reportListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason chosen in the abuse dialog is sent with the message id and content
                // through reportAbuse.
                bottomDialog = TimUtils.showChooseAbuseReasonDialog(WangXiaoActivity.this, new AbuseListener() {
                    @Override
                    public void onReportAbuse(String reason) {
                        reportAbuse(String.valueOf(user.id), messageId, content, reason);
                    }
                });
            }
        };
        String[] menuTitle;
        View.OnClickListener[] menuListeners;
        boolean students = user.isStudent();
        if (self && students) {
            menuTitle = new String[]{null, "举报"};
            menuListeners = new View.OnClickListener[]{null, reportListener};
        } else if (!self && students) {
            menuTitle = new String[]{"加好友", "举报"};
            menuListeners = new View.OnClickListener[]{addFriendListener, reportListener};
        } else if (self) {
            return;
        } else {
            menuTitle = new String[]{"加好友"};
            menuListeners = new View.OnClickListener[]{addFriendListener};
        }
        hideBottomDialog();
        bottomDialog = DialogUtil.showBottomMenu(this, user.name, "", menuTitle, menuListeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    public void showUserMenu(final String messageId, final String content, final Room.User user, boolean showRetract, boolean isStudent) {
        // Moderation menu shown by the caller; it works only when getImStatus() returns 2.
        // showRetract and isStudent together pick one of four item lists.
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener retractListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 撤除消息
                TimCustomInfo info = new TimCustomInfo();
                // Retracting sends a custom IM element whose JSON carries type 5, the message
                // sequence and a notice naming the assistant; it goes out through sendMessage, so
                // the 5-second send cooldown applies.
                info.customeType = 5;
                info.message_seq = messageId;
                info.remind_message = "助教 " + user.name + " 撤除了一条消息";
                String data = new Gson().toJson(info);
                TIMCustomElem elem = new TIMCustomElem();
                elem.setData(data.getBytes());
                sendMessage(elem);
            }
        };
        View.OnClickListener forbidListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A 10-minute ban (600 s); the next item bans for 7,200 s.
                forbidUserTalk(user.id, 10 * 60);
            }
        };
        View.OnClickListener forbidAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forbidUserTalk(user.id, 120 * 60);
            }
        };
        View.OnClickListener whisperListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 私信
                EventBus.getDefault().post(new TriggerPrivateMessageEvent(user));
            }
        };
        View.OnClickListener addFriendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(user);
            }
        };
        View.OnClickListener unblockListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockUserTalk(user.id);
            }
        };
        String[] menuTitle;
        View.OnClickListener[] menuListeners;
        if (showRetract) {
            if (isStudent) {
                menuTitle = new String[]{"私信", "禁言十分钟", "禁言整节课", "解除禁言"};
                menuListeners = new View.OnClickListener[]{whisperListener, forbidListener, forbidAllListener, unblockListener};
            } else {
                menuTitle = new String[]{"私信", "撤除消息", "禁言十分钟", "禁言整节课", "解除禁言"};
                menuListeners = new View.OnClickListener[]{whisperListener, retractListener, forbidListener, forbidAllListener, unblockListener};
            }
        } else {
            if (isStudent) {
                menuTitle = new String[]{"私信", "加好友", "禁言十分钟", "禁言整节课", "解除禁言"};
                menuListeners = new View.OnClickListener[]{whisperListener, addFriendListener, forbidListener, forbidAllListener, unblockListener};
            } else {
                menuTitle = new String[]{"私信", "加好友", "禁言十分钟", "撤除消息", "禁言整节课", "解除禁言"};
                menuListeners = new View.OnClickListener[]{whisperListener, addFriendListener, forbidListener, retractListener, forbidAllListener, unblockListener};
            }
        }
        hideBottomDialog();
        bottomDialog = DialogUtil.showBottomMenu(this, user.name, "", menuTitle, menuListeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    public void showRetractMenu(final String messageId, final Room.User user) {
        // Shows a one-item menu for retracting the given message, under the same IM status check
        // as the other menus.
        if (user == null) {
            return;
        }
        if (getImStatus() != 2) {
            return;
        }
        View.OnClickListener retractListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送系统消息
                TimCustomInfo info = new TimCustomInfo();
                info.customeType = 5;
                info.message_seq = messageId;
                info.remind_message = "助教 " + user.name + " 撤除了一条消息";
                String data = new Gson().toJson(info);
                TIMCustomElem elem = new TIMCustomElem();
                elem.setData(data.getBytes());
                sendMessage(elem);
            }
        };
        String[] menuTitle = {"撤除消息"};
        View.OnClickListener[] menuListeners = {retractListener};
        hideBottomDialog();
        bottomDialog = DialogUtil.showBottomMenu(this, user.name, "", menuTitle, menuListeners, true, user.head_img, R.drawable.wx_default_icon);
    }

    protected void hideBottomDialog() {
        // The reference is cleared only after a dialog that was actually showing is closed.
        if (bottomDialog != null && bottomDialog.getDialog() != null && bottomDialog.getDialog().isShowing()) {
            bottomDialog.dismissAllowingStateLoss();
            bottomDialog = null;
        }
    }


    private FrameLayout countdownLayout;
    private ImageView countdownImage;

    /**
     * 0 hides the countdown. Other values play the tick sound and pop in the matching digit with a
     * 3.5× scale and a fade; values outside 1–10 keep the previous image.
     */
    private void setCountdownImage(int second) {
        if (countdownLayout == null) {
            countdownLayout = (FrameLayout) findViewById(R.id.viewCountdownLayout);
            countdownImage = (ImageView) countdownLayout.findViewById(R.id.wx_iv_count_down);

        }
        countdownLayout.setVisibility(View.VISIBLE);
        if (second == 0) {
            countdownLayout.setVisibility(View.GONE);
        } else {
            // Hiding the image and showing it again inside the delayed transition is what makes
            // each number animate.
            countdownImage.setVisibility(View.GONE);
            playSound("05抢红包-倒计时.mp3");
            switch (second) {
                case 1:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_1);
                    break;
                case 2:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_2);
                    break;
                case 3:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_3);
                    break;
                case 4:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_4);
                    break;
                case 5:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_5);
                    break;
                case 6:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_6);
                    break;
                case 7:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_7);
                    break;
                case 8:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_8);
                    break;
                case 9:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_9);
                    break;
                case 10:
                    countdownImage.setImageResource(R.drawable.wx_hongbao_count_down_10);
                    break;
            }
            TransitionSet scale = new TransitionSet().addTransition(new com.transitionseverywhere.extra.Scale(3.5f))
                    .addTransition(new com.transitionseverywhere.Fade())
                    .setInterpolator(new FastOutLinearInInterpolator());
            TransitionManager.beginDelayedTransition(countdownLayout, scale);
            countdownImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAtMessage(List<AtInfo> list, int type) {
        // Text parts (type 0) get emoji image spans; mention parts (type 1) become "@name ",
        // colored when they name this user as "nmb_" plus the login id. Spans are kept only when
        // an emoji or a self-mention is present.
        boolean hasEmoji = false;
        boolean hasSelfAt = false;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (AtInfo info : list) {
            if (info.type == 0) {
                Spannable span = Spannable.Factory.getInstance().newSpannable(info.content);
                if (EmojiconHandler.addImageSpans(this, span)) {
                    hasEmoji = true;
                }
                builder.append(span);
            }
            if (info.type == 1) {
                if (info.userId != null && info.userId.equals("nmb_" + AppUtils.getLoginUserId(this))) {
                    hasSelfAt = true;
                    SpannableString span = new SpannableString("@" + info.nickName + " ");
                    span.setSpan(new ForegroundColorSpan(0xff00b9ff), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(span);
                } else {
                    builder.append("@").append(info.nickName).append(" ");
                }
            }
        }
        showDanmaku(builder, type, hasEmoji || hasSelfAt);
    }

    public void showGiftMessage(Room.User target, Room.User from, int count) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // "[鲜花]" is four characters long, so the last four characters of the built text are
        // replaced by the flower image.
        builder.append(from.name)
                .append("送给")
                .append(target.name)
                .append("鲜花")
                .append("[鲜花]")
                .setSpan(new EmojiconSpan(this, R.drawable.wx_send_flower), builder.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        showDanmaku(builder, Color.RED, true);
    }

    private void showEnterChat(Room.User user) {
        // Uses the same colored name as showEnterMessage, shown as danmaku instead of a chat line;
        // showLeaveChat does the same for leaving.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(user.name);
        builder.setSpan(new ForegroundColorSpan(0xff00b9ff), 0, user.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("进入教室");
        showDanmaku(builder, 0xff00b9ff, true);
    }

    private void showLeaveChat(Room.User user) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(user.name);
        builder.setSpan(new ForegroundColorSpan(0xff00b9ff), 0, user.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("离开教室");
        showDanmaku(builder, 0xff00b9ff, true);
    }

    @Override
    public void onMessageAdded(String content, int color) {
        // Emoji codes become image spans; the span text is kept only when at least one was found.
        Spannable span = Spannable.Factory.getInstance().newSpannable(content);
        boolean hasEmoji = EmojiconHandler.addImageSpans(this, span);
        showDanmaku(span, color, hasEmoji);
    }

    public void showDanmaku(CharSequence content, int color, boolean hasEmoji) {
        // Does nothing until initDanmaku has created the context.
        if (content == null || danmakuContext == null) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null) {
            return;
        }
        // Span-carrying text keeps its spans with no shadow; plain text is drawn as a string with
        // a black shadow.
        if (hasEmoji) {
            danmaku.text = content;
            danmaku.textShadowColor = Color.TRANSPARENT;
        } else {
            danmaku.text = content.toString();
            danmaku.textShadowColor = Color.BLACK;
        }
        danmaku.priority = 1;
        danmaku.isLive = false;
        // Each item is scheduled 1,200 ms ahead of the view's current time, so it enters shortly
        // after being added.
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        // Text size scales with display density: density 3.0 gives (3.0 - 0.6) × 17 = 40.8.
        danmaku.textSize = (danmakuAdapter.getDisplayer().getDensity() - 0.6f) * 17;
        danmaku.textColor = color;
        danmaku.underlineColor = 0;
        danmakuView.addDanmaku(danmaku);
    }

    private TextView scoreExplainText;

    public void showScoreExplain() {
        // Calling it again while visible pushes the 2-second auto-hide (message 106) back.
        handler.removeMessages(106);
        scoreExplainText.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(106, 2000);
    }

    /**
     * A popup counts as open while the message menu, the user card or the instructor card is shown.
     */
    public boolean isPopupShowing() {
        return (bottomDialog != null && bottomDialog.getDialog() != null && bottomDialog.getDialog().isShowing())
                || (userDetailLayout != null && userDetailLayout.getVisibility() == View.VISIBLE)
                || (instructorLayout != null && instructorLayout.getVisibility() == View.VISIBLE);
    }

    private void hideScoreExplain() {
        scoreExplainText.setVisibility(View.GONE);
    }

    public CameraFragment getCameraFragment() {
        return cameraFragment;
    }

    @Override
    public void onInitFinished(boolean success, int error_code, String error) {
        super.onInitFinished(success, error_code, error);
        // Initialization results go only to a visible exercise fragment while the activity is not
        // finishing; the volume and result callbacks below use the same check.
        if (interruptFragment != null) {
            if (interruptFragment.isVisible()) {
                if (!isFinishing()) {
                    interruptFragment.updateRecordButton(success);
                }
            }
        }
    }

    @Override
    public void onVolumeChanged2(int volume) {
        super.onVolumeChanged2(volume);
        if (interruptFragment != null) {
            if (interruptFragment.isVisible()) {
                if (!isFinishing()) {
                    interruptFragment.setVolume2(volume);
                }
            }
        }
    }

    @Override
    public void onResult2(EvalResult result) {
        super.onResult2(result);
        if (interruptFragment != null) {
            if (interruptFragment.isVisible()) {
                if (!isFinishing()) {
                    interruptFragment.onEvalResult(result);
                }
            }
        }
    }
}
