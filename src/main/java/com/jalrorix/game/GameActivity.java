package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.game.model.FeedbackList;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.LotteryResult;
import com.jalrorix.game.model.SubmitScoreData;
import com.jalrorix.game.model.TaskCheckResult;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualPkInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.util.AppUtils;
import com.jalrorix.utils.Logger2;
import com.jalrorix.utils.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.othershe.nicedialog.BaseNiceDialog;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Response;

@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {

    /**
     * Indexed by digit value: entry i is the image for digit i, 0 to 9.
     */
    private static final int[] levelDigitDrawables = {ResourceIds.DrawableIds.bdc_gq_ld_0, ResourceIds.DrawableIds.bdc_gq_ld_1,
            ResourceIds.DrawableIds.bdc_gq_ld_2, ResourceIds.DrawableIds.bdc_gq_ld_3, ResourceIds.DrawableIds.bdc_gq_ld_4,
            ResourceIds.DrawableIds.bdc_gq_ld_5, ResourceIds.DrawableIds.bdc_gq_ld_6, ResourceIds.DrawableIds.bdc_gq_ld_7,
            ResourceIds.DrawableIds.bdc_gq_ld_8, ResourceIds.DrawableIds.bdc_gq_ld_9};

    private List<TaskInfo.ExercisesBean> exercises;
    private List<TaskInfo.ExercisesBean> answeredExercises = new ArrayList<>();

    private int retryCount;
    private boolean isPaused;

    private int comboCount;
    private int currentCorrectCount;
    
    private CountDownTimer countDownTimer;
    private CountDownTimer answerTimer;
    private Typeface typeface;
    /**
     * Messages posted to this handler are delivered to this activity's handleMessage.
     */
    private Handler handler = new Handler(this);
    private long startTime;
    private long lastSubmitTime;

    private TaskInfo.ExercisesBean currentExercise;
    private int doneCount;
    private int spCost;
    private int limitTime;
    private int currentIndex;
    private String webUrl;
    private String checkUrl;
    /**
     * gameMode also selects the load URL and whether the task status is checked after loading.
     */
    private int gameMode; //0：进入普通做题，1：进入pk模式
    private int answerIndex;
    private List<String> answerLog = new ArrayList<>();

    private int milessonId;
    private String unitId;
    private String cardUrl;
    private String roomId;
    private String pkRecordId;
    private LevelList.UnitsBean.TasksBean task;
    private VirtualPkInfo virtualPkInfo;
    private SubmitScoreData submitData;
    private LotteryResult lotteryResult;
    private Disposable disposable;
    private boolean isPaused2;
    private boolean isAnswering;
    private boolean isPkEnded;
    private boolean isChecking;
    private boolean isFirstShow;
    private float density;
    private float screenWidth;

    private pl.droidsonroids.gif.b gifDrawable;
    private TextInputView textInputView;
    private MathView mathView;
    private ImageView questionImageView;
    private TextView questionTextView;
    private View questionContentView;
    private ImageView answerImageView;
    private TextView answerTextView;
    private ImageView[] optionImageViews;
    private TextView[] optionTextViews;
    private ImageItemView[] imageItemViews;
    private TextItemView[] textItemViews;
    private TaskInfo.ExercisesBean.ContentBean[] optionContents;

    TextView headerTitleText;
    TextView headerSubTitleText;
    ImageView headerSelfIcon;
    TextView headerSelfName;
    ImageView headerOpIcon;
    TextView headerOpName;
    ImageView headerSelfScoreIcon;
    ImageView headerOpScoreIcon;
    ImageView headerVsIcon;
    PkProgressView selfProgressView;
    PkProgressView opProgressView;
    TextView selfScoreText;
    TextView opScoreText;
    TextView timeText;

    //ui
    @BindView(R2.id.bg)
    ImageView bgView;
    @BindView(R2.id.logo)
    ImageView logoView;
    @BindView(R2.id.progress)
    ProgressView loadingProgress;
    @BindView(R2.id.loading_text)
    TextView loadingText;
    @BindView(R2.id.progress_text)
    TextView loadingProgressText;
    @BindView(R2.id.close_loading)
    View loadingClose;
    @BindView(R2.id.loading_layout)
    View loadingLayout;

    @BindView(2131492898)
    FrameLayout answerLayout;
    @BindView(2131492947)
    View btnCheckExercise;
    @BindView(2131492953)
    View btnUnCheckExercise;
    @BindView(2131492983)
    View contentLayout;
    @BindView(2131492988)
    View correctTipsLayout;
    @BindView(2131492989)
    View correctTipsLight;
    @BindView(2131492990)
    ImageView correctTipsNum1;
    @BindView(2131492991)
    ImageView correctTipsNum2;
    @BindView(2131493431)
    View cthgView;
    @BindView(2131493028)
    View errorBlinkLeft;
    @BindView(2131493029)
    View errorBlinkRight;
    @BindView(2131493033)
    TextView exerciseIdView;
    @BindView(2131493056)
    View feedbackView;
    @BindView(2131493083)
    FrameLayout headerLayout;
    @BindView(2131493095)
    ImageView iceLayout;
    @BindView(2131493096)
    ImageView iceTimeView;
    @BindView(2131493265)
    View pkCthg;
    @BindView(2131492951)
    View pkNextExercise;
    @BindView(2131492952)
    View pkPrevExercise;
    @BindView(2131493247)
    TextItemView pkResultBtn1;
    @BindView(2131493248)
    TextItemView pkResultBtn2;
    @BindView(2131493249)
    ImageView pkResultHg1;
    @BindView(2131493250)
    ImageView pkResultHg2;
    @BindView(2131493251)
    ImageView pkResultImage;
    @BindView(2131493252)
    View pkResultLayout;
    @BindView(2131493253)
    CircleImageView pkResultOpIcon;
    @BindView(2131493254)
    ImageView pkResultOpLight;
    @BindView(2131493255)
    TextView pkResultOpName;
    @BindView(2131493256)
    StrokeTextView pkResultOpScore;
    @BindView(2131493257)
    ImageView pkResultOpScoreIcon;
    @BindView(2131493258)
    CircleImageView pkResultSelfIcon;
    @BindView(2131493259)
    ImageView pkResultSelfLight;
    @BindView(2131493260)
    TextView pkResultSelfName;
    @BindView(2131493261)
    StrokeTextView pkResultSelfScore;
    @BindView(2131493262)
    ImageView pkResultSelfScoreIcon;
    @BindView(2131493263)
    ImageView pkResultVs;
    @BindView(2131493264)
    View pkSubmitClose;
    @BindView(2131493266)
    View pkSubmitLayout;
    @BindView(2131493267)
    TextView pkSubmitText;
    @BindView(2131493280)
    View promptLayout;
    @BindView(2131493281)
    TextView promptText;
    @BindView(2131493282)
    FrameLayout questionLayout;
    @BindView(2131493424)
    View submitBgFlashView;
    @BindView(2131493425)
    ImageView submitBox;
    @BindView(2131493426)
    ImageView submitBoxFirework;
    @BindView(2131493427)
    ImageView submitBoxTitle;
    @BindView(2131493428)
    TextItemView submitBtn;
    @BindView(2131493429)
    TextItemView submitBtn2;
    @BindView(2131493430)
    View submitClose;
    @BindView(2131493432)
    ImageView submitHead;
    @BindView(2131493433)
    View submitLayout;
    @BindView(2131493434)
    View submitResultShadow;
    @BindView(2131493435)
    ImageView submitReward1;
    @BindView(2131493436)
    TextView submitReward1Text;
    @BindView(2131493437)
    ImageView submitReward2;
    @BindView(2131493439)
    TextView submitRewardScore;
    @BindView(2131493440)
    TextView submitSpCost;
    @BindView(2131493441)
    TextView submitTitle;

    private BaseNiceDialog challengeDialog;

    //-----------------pk match -----------------

    @BindView(R2.id.pk_match_layout)
    View matchingLayout;

    @BindView(R2.id.pk_match_cancel)
    TextView matchingCancelBtn;

    @BindView(R2.id.pk_match_anim_bg)
    ImageView matchingAnimBg;
    @BindView(R2.id.pk_match_anim)
    ImageView matchingAnim;
    @BindView(R2.id.pk_match_vs)
    ImageView matchingVs;
    @BindView(R2.id.pk_match_pk1)
    ImageView matchingPk1;
    @BindView(R2.id.pk_match_pk2)
    ImageView matchingPk2;
    @BindView(R2.id.pk_match_text)
    TextView matchingTextView;

    @BindView(R2.id.pk_match_self_icon)
    ImageView matchingSelfIcon;
    @BindView(R2.id.pk_match_self_name)
    TextView matchingSelfName;
    @BindView(R2.id.pk_match_op_icon)
    ImageView matchingOpIcon;
    @BindView(R2.id.pk_match_op_name)
    TextView matchingOpName;

    private VirtualRoleBean virtualRole;
    private int roomLevel;
    private String wsUrl;
    private int matchState;
    private com.h.a.a_2 socketClient;
    private Disposable socketSubscription;
    private String selfAvatar;
    private int passedCount;
    private int gameType;

    private String expText;
    private String failText;
    private String brokenText;
    private String countdownText;
    private String hintText;

    private List<FeedbackList.DataBean> errorTypes;

    /**
     * The non-greedy group captures each bracketed part on its own. "[a] and [b]" yields "a" and
     * "b" rather than "a] and [b".
     */
    private static Pattern bracketPattern = Pattern.compile("\\[(.+?)\\]");

    /**
     * Pairs an event kind with optional text for the socket stream. The subscriber treats 0 as
     * opened, 1 as a message carrying text, and 4 as a reconnect it only logs. Kinds 2 and 3 are
     * ignored.
     */
    private static class IndexedText {
        int index;
        String text;

        IndexedText(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }


    //-----------------综合 -----------------
    @Override
    protected void initSoundPool() {
        super.initSoundPool();
        // Each sound is loaded under the number given as the first argument.
        loadSound(0, ResourceIds.OpenBoxSound.key);
        loadSound(1, ResourceIds.OpenBoxSound.correct);
        loadSound(2, ResourceIds.OpenBoxSound.wrong);
        loadSound(3, ResourceIds.OpenBoxSound.countdown);
        loadSound(4, ResourceIds.OpenBoxSound.fail);
        loadSound(5, ResourceIds.OpenBoxSound.success);
        loadSound(6, ResourceIds.OpenBoxSound.openbox);
        loadSound(8, ResourceIds.OpenBoxSound.exp);
        loadSound(10, ResourceIds.OpenBoxSound.broken);
        loadSound(11, ResourceIds.OpenBoxSound.ice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes at once instead of restoring, because none of the game,
        // loading or socket state in the fields is saved across recreation.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(ResourceIds.LayoutRes2.bdc_activity_game);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Missing extras fall back to these defaults: vocab_id 0, room_level 1, mode 0,
        // passed_times 0 and game_type 0.
        milessonId = intent.getIntExtra("vocab_id", 0);
        unitId = intent.getStringExtra("unit_id");
        cardUrl = intent.getStringExtra("card_url");
        wsUrl = intent.getStringExtra("ws_url");
        roomId = intent.getStringExtra("virtual_pk_url");
        roomLevel = intent.getIntExtra("room_level", 1);
        gameMode = intent.getIntExtra("mode", 0);
        webUrl = intent.getStringExtra("url");
        checkUrl = intent.getStringExtra("checkUrl");
        passedCount = intent.getIntExtra("passed_times", 0);
        gameType = intent.getIntExtra("game_type", 0);
        String virtualJson = intent.getStringExtra("virtualRoleBean");
        // virtualRole stays null when the extra is absent or empty.
        if (!TextUtils.isEmpty(virtualJson)) {
            virtualRole = new Gson().fromJson(virtualJson, VirtualRoleBean.class);
        }
        typeface = Typeface.SANS_SERIF;
        DisplayMetrics metrics = new DisplayMetrics();
        // Density and width come from the default display and are read once here.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;

        // Only game types 1 and 2 get their own background. Any other value uses the default one.
        if (gameType == 1) {
            bgView.setImageResource(ResourceIds.DrawableIds.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(ResourceIds.DrawableIds.jyw_gq_bd);
        } else {
            bgView.setImageResource(ResourceIds.DrawableIds.bdc_pk_bj);
        }

        // Mode 1 starts matching before any loading. Mode 0 needs a TasksBean extra: Gson returns
        // null for a missing extra, and the activity then closes. Any other mode loads straight
        // from the "url" extra.
        if (gameMode == 1) {
            startPkMatching();
            pkResultBtn1.setStyle(3);
            pkResultBtn2.setStyle(4);
        } else if (gameMode == 0) {
            String taskJson = intent.getStringExtra("TasksBean");
            task = new Gson().fromJson(taskJson, LevelList.UnitsBean.TasksBean.class);
            if (task == null) {
                finish();
                return;
            }
            submitBtn.setStyle(3);
            submitBtn2.setStyle(4);
            startLoading();
        } else {
            startLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Timers and subscriptions are stopped so that no callback touches views after the
        // activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();

        if (answerTimer != null) answerTimer.cancel();

        if (disposable != null && !disposable.isDisposed()) disposable.dispose();

        if (socketSubscription != null && !socketSubscription.isDisposed()) socketSubscription.dispose();

        // The socket is shut down after its subscription is disposed, so its closing callbacks
        // find the subscription already disposed.
        if (socketClient != null) socketClient.c();

        // Pending handler messages are dropped so handleMessage does not run on a destroyed
        // activity.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.removeMessages(2);

        handler.removeMessages(5);
    }

    @OnClick(R2.id.close_loading)
    void quit() {
        finish();
    }


    //-----------------加载数据 -----------------
    private void startLoading() {
        loadingProgressText.setText("正在加载...");
        loadingText.setText(randomTip());
        // The logo and tip colour follow the same game type split as the background.
        if (gameType == 1) {
            showGif(logoView, ResourceIds.DrawableIds.sscg_logo);
            loadingText.setTextColor(0xFFFFFFFF);
        } else if (gameType == 2) {
            showGif(logoView, ResourceIds.DrawableIds.jyw_logo);
            loadingText.setTextColor(0xFF0079BF);
        } else {
            showGif(logoView, ResourceIds.DrawableIds.bdc_logo);
            loadingText.setTextColor(0xFFFFFFFF);
        }
        loadingLayout.setVisibility(View.VISIBLE);

        Flowable<TaskInfo> observable;
        // Normal mode loads from the task's exam URL. Every other mode uses the "url" extra.
        if (gameMode == 0) {
            observable = ExerciseApi.getTaskInfo(task.get_exam_url);
        } else {
            observable = ExerciseApi.getTaskInfo(webUrl);
        }

        // b(2L) retries the request up to two times
        disposable = observable
                .b(Schedulers.b()).b(2L)
                .c(new Function<TaskInfo, Flowable<Integer>>() {

                    @Override
                    public Flowable<Integer> apply(@NonNull TaskInfo taskInfo) throws Exception {
                        // This runs on the background scheduler before any resource is downloaded.
                        // It also starts a fresh, empty result list for this session.
                        setExercises(taskInfo.exercises);
                        return downloadResources();
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer percent) throws Exception {
                        // This is set once any progress has been emitted. enterGame then skips its
                        // own fill animation.
                        isPaused2 = true;
                        // The progress bar runs from 0 to 10000, so a percent is scaled by 100;
                        // 37% becomes 3700.
                        loadingProgress.animateTo(percent * 100);
                        loadingProgressText.setText("资源准备中..." + percent + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        loadingProgressText.setText("加载失败！");
                        // Choosing confirm in the failure dialog closes the activity, so a failed
                        // load cannot continue into the game.
                        showDialog("提示", "加载失败，请重试！", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quit();
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // Only the normal mode with a logged-in user checks the task status first.
                        // Every other case enters the game as soon as resources are ready.
                        if (gameMode == 0 && AppUtils.isLogin(GameActivity.this)) {
                            checkExamStatus();
                        } else {
                            enterGame();
                        }
                    }
                });
    }


    private void checkExamStatus() {
        // The timestamp makes each request URL unique, so a cached status response is not reused.
        // This assumes require_exam_url carries no query string of its own.
        String rand = String.valueOf(System.currentTimeMillis());
        ExerciseApi.checkTask(task.require_exam_url + "?ts=" + rand)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a(new io.reactivex.f.a_2<TaskCheckResult>() {
                    @Override
                    public void onNext(TaskCheckResult result) {
                        // A null result and a nonzero error_code both end in a dialog that closes
                        // the activity. Only error_code 0 continues into the game.
                        if (result == null) {
                            loadingProgressText.setText("加载失败！");
                            showDialog("提示", "加载失败，请重试！", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    quit();
                                }
                            });
                        } else {
                            if (result.error_code != 0 ) {
                                loadingProgressText.setText("加载失败！");
                                showDialog("提示", "加载失败：" + result.message, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        quit();
                                    }
                                });
                            } else {
                                // The submit URL from the check is kept in pkRecordId for later
                                // use.
                                pkRecordId = result.submit_url;
                                sendVirtualRoleBroadcast(result.virtualRole);
                                enterGame();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingProgressText.setText("加载失败！");
                        showDialog("提示", "加载失败，请重试！", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                quit();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void enterGame() {
        // If the download emitted no progress, the bar is first animated to full (10000) over 1000
        // ms, and the intro starts only when that animation finishes.
        if (!isPaused2) {
            loadingProgress.setUpdateCallback(new ProgressView.ProgressUpdateCallback() {
                @Override
                public void onFinished() {
                    startGameIntro();
                }
            });
            loadingProgress.animateTo(10000, 1000);
        } else {
            startGameIntro();
        }
    }

    /**
     * Replaces the exercise list and discards any earlier submit data, so results never carry over
     * between loads.
     */
    private void setExercises(List<TaskInfo.ExercisesBean> exercises) {
        this.exercises = exercises;
        submitData = new SubmitScoreData();
        submitData.results = new ArrayList<>();
    }


    //------------------pk模式 -----------------
    private void startPkMatching() {
        matchingLayout.setVisibility(View.VISIBLE);
        matchingCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once matching has moved to state 3, 4 or 5, cancelling is ignored and the screen
                // stays.
                if (matchState == 3 || matchState == 4 || matchState == 5) return;
                // finish() does not stop this method, so the quit time is still stored under
                // "bdc_quit_pk_time".
                quit();
                PrefUtils.putLong(GameActivity.this, "bdc_quit_pk_time", System.currentTimeMillis());
            }
        });

        // 设置旋转动画，无限循环
        ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(matchingAnim,
                PropertyValuesHolder.ofFloat(View.ROTATION, 360));
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setInterpolator(GameUtils.linearInterpolator);
        rotateAnimator.setDuration(4000);

        // 显示自己的头像
        matchingSelfIcon.setScaleX(0f);
        matchingSelfIcon.setScaleY(0f);
        ObjectAnimator selfIconAnim = ObjectAnimator.ofPropertyValuesHolder(matchingSelfIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        selfIconAnim.setInterpolator(GameUtils.linearInterpolator);

        // 显示对手的头像
        matchingOpIcon.setScaleX(0f);
        matchingOpIcon.setScaleY(0f);
        ObjectAnimator opIconAnim = ObjectAnimator.ofPropertyValuesHolder(matchingOpIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        opIconAnim.setInterpolator(GameUtils.linearInterpolator);
        opIconAnim.removeAllListeners();
        // The socket connects when the opponent icon animation ends, not when the set ends. The
        // rotation repeats forever, so the set itself never finishes.
        opIconAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                connectSocket();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rotateAnimator).with(selfIconAnim).with(opIconAnim);
        animatorSet.start();
    }

    private void connectSocket() {
        // Each callback is wrapped as an IndexedText and moved to the main thread. BUFFER keeps
        // every event when the main thread falls behind, so no message is dropped.
        socketSubscription = Flowable.create(new FlowableOnSubscribe<IndexedText>() {
                    @Override
                    public void subscribe(@NonNull final FlowableEmitter<IndexedText> emitter) throws Exception {
                        // The client is built only once. A later subscription reuses it and only
                        // repeats the call below.
                        if (socketClient == null ) {
                            OkHttpClient client = ServerConfig.ApiClient.getInstance().newClientBuilder(false, false).build();
                            socketClient = new com.h.a.a_2.a_3(getApplicationContext()).a(wsUrl)
                                    .a(false).a(client)
                                    .a();
                            socketClient.a(new com.h.a.a.a_2() {
                                @Override
                                public void a(Response response) {
                                    emitter.onNext(new IndexedText(0, null));
                                }

                                @Override
                                public void a(String text) {
                                    emitter.onNext(new IndexedText(1, text));
                                }

                                @Override
                                public void a() {
                                    emitter.onNext(new IndexedText(4, null));
                                }

                                @Override
                                public void a(int code, String reason) {
                                    emitter.onNext(new IndexedText(2, null));
                                }

                                @Override
                                public void b(int code, String reason) {
                                    emitter.onNext(new IndexedText(3, null));
                                }

                                @Override
                                public void a(Throwable t, Response response) {
                                    // Failures reach the subscriber's error handler only while the
                                    // subscription is still live; after disposal they are only
                                    // logged.
                                    if (!socketSubscription.isDisposed()) {
                                        emitter.a(t);
                                    } else {
                                        Logger2.e("onFailure: " + t.toString());
                                    }
                                }
                            });
                        }
                        socketClient.b();
                    }
                }, BackpressureStrategy.BUFFER)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IndexedText>() {
                    @Override
                    public void accept(IndexedText msg) throws Exception {
                        switch (msg.index) {
                            case 0:
                                // Once the socket has opened, a later error no longer falls back
                                // to a virtual match; it shows the error dialog instead.
                                matchState = 1;
                                break;
                            case 1:
                                handleSocketMessage(msg.text);
                                break;
                            case 4:
                                Logger2.e("reconnect...");
                                break;
                            default:
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        error.printStackTrace();
                        if (!GameActivity.this.isFinishing()) {
                            if (matchState == 0) {
                                createVirtualPk();
                            } else if (matchState != 5) {
                                showDialog("提示", "出现异常，请重试！", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        quit();
                                    }
                                });
                            }
                        }
                    }
                });

    }
}
