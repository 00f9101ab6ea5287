/*
 * Runs the quiz game screen. It loads an exercise list, downloads the images and audio those
 * exercises need into the cache, then shows one exercise at a time and records each answer in
 * submitData. At the end it submits the score and offers a reward box, or in a PK match it shows a
 * result panel. gameMode decides which path is taken. In PK mode, WebSocket events are turned into
 * an RxJava stream and handled in handleSocketMessage, and matchState tracks the phase of the
 * match. If matching fails or times out, createVirtualPk replays a simulated opponent's recorded
 * results through delayed handler messages. Per-exercise state (exerciseIndex, currentExercise,
 * busy, sortSlots, answerIndex and the view fields) is cleared by resetState before each exercise
 * is built by loadCurrentExercise.
 */
package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.animation.DynamicAnimation;
import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.game.model.CheckResult;
import com.jalrorix.game.model.FeedbackList;
import com.jalrorix.game.model.FeedbackResult;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.LotteryResult;
import com.jalrorix.game.model.RequirePkData;
import com.jalrorix.game.model.RewardsBean;
import com.jalrorix.game.model.SocketMessage;
import com.jalrorix.game.model.SortAnswer;
import com.jalrorix.game.model.SubmitPkResult;
import com.jalrorix.game.model.SubmitScoreData;
import com.jalrorix.game.model.SubmitScoreResult;
import com.jalrorix.game.model.TaskCheckResult;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualPkInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig;
import com.jalrorix.util.SpanBuilder;
import com.othershe.nicedialog.BaseNiceDialog;
import com.rabtman.wsmanager.WsManager;
import com.rabtman.wsmanager.listener.WsStatusListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The router opens this screen by this path string, so callers that use the string break if it
 * changes.
 *
 * 闯关主Activity
 *
 * Game screen for practice and PK matches. The handler is built with this activity as its
 * callback, so delayed messages such as the one posted by startRematch are delivered to this
 * class's handleMessage.
 *
 * Shows one exercise at a time inside questionLayout. Each show method inflates its own layout
 * into it and keeps the views that later steps need in fields; resetState clears those fields
 * between exercises.
 */
@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {

    /**
     * Indexed by a single digit from 0 to 9. showCorrectTips and the ice countdown pick the number
     * image straight from this array, so every index they compute must stay within 0..9.
     */
    private static final int[] levelDigitDrawables = {R.drawable.bdc_gq_ld_0, R.drawable.bdc_gq_ld_1,
            R.drawable.bdc_gq_ld_2, R.drawable.bdc_gq_ld_3, R.drawable.bdc_gq_ld_4,
            R.drawable.bdc_gq_ld_5, R.drawable.bdc_gq_ld_6, R.drawable.bdc_gq_ld_7,
            R.drawable.bdc_gq_ld_8, R.drawable.bdc_gq_ld_9};

    /**
     * The list being played right now. setExercises replaces it after loading, and startRound
     * points it at answeredExercises for the review round.
     */
    private List<TaskInfo.ExercisesBean> exercises;//所有题目
    /**
     * Holds each exercise answered wrong at least once. recordAnswer adds an exercise only if the
     * list does not already contain it. The review buttons are shown only when this list is
     * non-empty, and startRound plays it as the new exercise list.
     */
    private List<TaskInfo.ExercisesBean> answeredExercises = new ArrayList<>();

    /**
     * In PK mode this holds the opponent's running score total. updateProgress adds each reported
     * score to it and shows it in the header. setupExercise resets it to 0 when a PK round starts.
     */
    private int retryCount;
    /**
     * Set by usePrompt so only one prompt can be used per exercise. resetState clears it when the
     * next exercise is built.
     */
    private boolean isPaused;

    private int comboCount;
    private int currentCorrectCount;

    /**
     * The whole-round time limit timer. It is created in startCountDown and cancelled in endGame,
     * showSubmittingState and onDestroy, so it cannot fire after the round has ended.
     */
    private CountDownTimer countDownTimer;
    /**
     * Drives the ice-freeze countdown after repeated wrong answers in PK mode. It is cancelled
     * whenever the round ends or the screen is destroyed.
     */
    private CountDownTimer answerTimer;
    private Typeface typeface;
    /**
     * Messages posted to this handler are delivered to this activity's handleMessage.
     *
     * The handler is built with the activity, so every delayed message below is handled in
     * handleMessage on the looper of that thread.
     *
     * This activity handles the handler's messages itself. MESSAGE_START_EXERCISE drives the
     * opponent replay scheduled in setupExercise().
     *
     * Built with this activity as its Callback, so delayed messages posted here reach this class's
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    /**
     * Time at which the current exercise was loaded. recordAnswer subtracts it from the current
     * time to get the answer speed in seconds.
     */
    private long startTime;
    private long lastSubmitTime;

    /** 当前的题目 */
    private TaskInfo.ExercisesBean currentExercise;//当前题目
    private int doneCount;
    private int spCost;
    /**
     * Time limit in seconds. It comes from task.limit_time in mode 0, from the socket "start_game"
     * timeout or from pkInfo.limit_time in PK mode. startCountDown multiplies it by 1000, and a
     * value of 0 or less means no countdown.
     */
    private int limitTime;//闯关时间限制
    /**
     * Used only during the simulated-opponent replay: it is the index of the exercise the
     * simulated opponent is working on. It advances on each MESSAGE_START_EXERCISE.
     */
    private int currentIndex;
    /**
     * Task-info URL for every mode except 0. Mode 0 uses task.get_exam_url instead.
     */
    private String webUrl;
    /**
     * Endpoint used by submitCheck in mode 2 to post a check or uncheck verdict for the current
     * exercise.
     */
    private String checkUrl;
    /**
     * gameMode also selects the load URL and whether the task status is checked after loading.
     *
     * With value 3, onSortImageClick ignores taps, and onSortTextClick toggles a slot's text
     * instead of emptying the slot.
     *
     * Modes change behaviour throughout this class. Mode 0 counts lives against task.chance. Mode
     * 1 deducts punish_score, shows the ice freeze and may send steps over the socket. Modes 2 and
     * 3 release busy right after a correct answer and show no streak badge. Mode 3 also ignores
     * the keyboard and plays no sound for choices.
     */
    private int gameMode; //0：进入普通做题，1：进入pk模式
    /**
     * Slot that the next chosen sort item goes into. The slot tap handlers set it, findEmptySlot
     * moves it to the first empty slot after each placement, and resetState puts it back to 0. The
     * refresh methods highlight the slot at this index.
     */
    private int answerIndex;//答案的索引
    /** 待播放的语音列表 */
    private List<String> answerLog = new ArrayList<>();

    /**
     * Sent as milesson_id in feedback reports.
     */
    private int milessonId;
    private String unitId;
    /**
     * Opened when the player taps a card reward in showRewards.
     */
    private String cardUrl;
    /**
     * Read from the "virtual_pk_url" extra and passed to requirePk when a simulated PK is created.
     */
    private String roomId;
    /**
     * Score-submit URL taken from the task check result. submitScore posts submitData to it with a
     * timestamp query.
     */
    private String pkRecordId;
    /**
     * Practice task parsed from the intent in mode 0. Its chance, prompt and limit_time fields
     * drive lives, hints and the timer, and usePrompt decrements prompt in place.
     */
    private LevelList.UnitsBean.TasksBean task;
    private VirtualPkInfo virtualPkInfo;
    /**
     * Accumulates per-exercise results, earned_score and wrong_exercise_count. setExercises
     * creates it anew, so it always belongs to the most recently loaded list.
     */
    private SubmitScoreData submitData;
    /**
     * Set on the IO thread inside the lottery flatMap, then read by prepareRewardsTask and by the
     * main-thread onNext that follows it in the same chain.
     */
    private LotteryResult lotteryResult;
    /**
     * Holds the most recent loading subscription. Each new load overwrites it, and onDestroy
     * disposes whatever it holds at that time.
     */
    private Disposable disposable;
    /**
     * Becomes true once any download progress value reaches the main thread. enterGame then starts
     * the intro at once instead of first animating the bar to full.
     */
    private boolean isPaused2;
    private boolean isAnswering;
    private boolean isPkEnded;
    private boolean isChecking;
    private boolean isFirstShow;
    /**
     * Screen density, used to convert the 250 dp box drop offset into pixels.
     */
    private float density;
    /**
     * Screen width in pixels. It is the slide distance for exercise transitions and for the streak
     * badge.
     */
    private float screenWidth;

    /** 播放gif动画 */
    private GifDrawable gifDrawable;
    private TextInputView textInputView;
    /**
     * Math exercise input view. It is set by addMathQuestion and cleared by resetState, so
     * prepareAnswerInput skips it when the current exercise is not a math exercise.
     */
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
    @BindView(R2.id.bdc_logo_view)
    ImageView logoView;
    @BindView(R2.id.loading_progress)
    ProgressView loadingProgress;
    @BindView(R2.id.loading_text)
    TextView loadingText;
    @BindView(R2.id.loading_progress_text)
    TextView loadingProgressText;
    @BindView(R2.id.loading_close)
    View loadingClose;
    @BindView(R2.id.loading_layout)
    View loadingLayout;

    /**
     * Holds the answer widgets (choices, keyboard, sort items) that each add method inflates for
     * the current exercise. It is emptied before every new exercise.
     */
    @BindView(R2.id.answer)
    FrameLayout answerLayout;//答案层
    @BindView(R2.id.btn_check_exercise)
    View btnCheckExercise;//提交"check"并进入下一题
    @BindView(R2.id.btn_uncheck_exercise)
    View btnUnCheckExercise;//提交"uncheck"并进入下一题
    @BindView(R2.id.content_layout)
    View contentLayout;
    @BindView(R2.id.correct_tips_layout)
    View correctTipsLayout;
    @BindView(R2.id.correct_tips_light)
    View correctTipsLight;
    @BindView(R2.id.correct_tips_num1)
    ImageView correctTipsNum1;
    @BindView(R2.id.correct_tips_num2)
    ImageView correctTipsNum2;
    /**
     * Button that starts the review round of wrongly answered exercises from the practice result
     * panel. showResultPanel shows it only when answeredExercises is non-empty.
     */
    @BindView(R2.id.submit_cthg)
    View cthgView;
    @BindView(R2.id.error_blink_left)
    View errorBlinkLeft;
    @BindView(R2.id.error_blink_right)
    View errorBlinkRight;
    @BindView(R2.id.exercise_id)
    TextView exerciseIdView;
    @BindView(R2.id.feedback)
    View feedbackView;//反馈问题按钮
    @BindView(R2.id.header)
    FrameLayout headerLayout;
    /**
     * Freeze overlay for PK mode. showIceLayer makes it clickable while it is visible, so it takes
     * the taps that would otherwise reach the answer widgets beneath it.
     */
    @BindView(R2.id.ice_layout)
    ImageView iceLayout;
    /**
     * Shows the remaining freeze seconds as one digit image from levelDigitDrawables.
     */
    @BindView(R2.id.ice_timer)
    ImageView iceTimeView;
    /**
     * Review-round button on the PK result panel. It is shown only when there are wrongly answered
     * exercises.
     */
    @BindView(R2.id.pk_submit_cthg)
    View pkCthg;
    @BindView(R2.id.btn_next_exercise)
    View pkNextExercise;//下一题按钮
    @BindView(R2.id.btn_prev_exercise)
    View pkPrevExercise;//上一题按钮
    @BindView(R2.id.pk_result_btn1)
    TextItemView pkResultBtn1;
    @BindView(R2.id.pk_result_btn2)
    TextItemView pkResultBtn2;
    @BindView(R2.id.pk_result_hg1)
    ImageView pkResultHg1;
    @BindView(R2.id.pk_result_hg2)
    ImageView pkResultHg2;
    @BindView(R2.id.pk_result_image)
    ImageView pkResultImage;
    @BindView(R2.id.pk_result_layout)
    View pkResultLayout;
    @BindView(R2.id.pk_result_op_icon)
    CircleImageView pkResultOpIcon;
    @BindView(R2.id.pk_result_op_light)
    ImageView pkResultOpLight;
    @BindView(R2.id.pk_result_op_name)
    TextView pkResultOpName;
    @BindView(R2.id.pk_result_op_score)
    StrokeTextView pkResultOpScore;
    @BindView(R2.id.pk_result_op_score_icon)
    ImageView pkResultOpScoreIcon;
    @BindView(R2.id.pk_result_self_icon)
    CircleImageView pkResultSelfIcon;
    @BindView(R2.id.pk_result_self_light)
    ImageView pkResultSelfLight;
    @BindView(R2.id.pk_result_self_name)
    TextView pkResultSelfName;
    @BindView(R2.id.pk_result_self_score)
    StrokeTextView pkResultSelfScore;
    @BindView(R2.id.pk_result_self_score_icon)
    ImageView pkResultSelfScoreIcon;
    @BindView(R2.id.pk_result_vs)
    ImageView pkResultVs;
    @BindView(R2.id.pk_submit_close)
    View pkSubmitClose;
    @BindView(R2.id.pk_submit_layout)
    View pkSubmitLayout;
    @BindView(R2.id.pk_submit_text)
    TextView pkSubmitText;
    @BindView(R2.id.prompt_layout)
    View promptLayout;
    @BindView(R2.id.prompt_text)
    TextView promptText;
    /**
     * Container that each show method inflates the question view into. nextExercise and
     * previousExercise slide it out and clear it before the next exercise loads.
     */
    @BindView(R2.id.question)
    FrameLayout questionLayout;
    @BindView(R2.id.submit_bg_flash)
    View submitBgFlashView;
    @BindView(R2.id.submit_box)
    ImageView submitBox;
    @BindView(R2.id.submit_box_f)
    ImageView submitBoxFirework;
    @BindView(R2.id.submit_box_title)
    ImageView submitBoxTitle;
    @BindView(R2.id.submit_btn)
    TextItemView submitBtn;
    @BindView(R2.id.submit_btn2)
    TextItemView submitBtn2;
    @BindView(R2.id.submit_close)
    View submitClose;
    @BindView(R2.id.submit_head)
    ImageView submitHead;
    @BindView(R2.id.submit_layout)
    View submitLayout;
    @BindView(R2.id.submit_result_shadow)
    View submitResultShadow;
    @BindView(R2.id.submit_reward1)
    ImageView submitReward1;
    @BindView(R2.id.submit_reward1_text)
    TextView submitReward1Text;
    @BindView(R2.id.submit_reward2)
    ImageView submitReward2;
    @BindView(R2.id.submit_reward_text)
    TextView submitRewardScore;
    @BindView(R2.id.submit_sp_cost)
    TextView submitSpCost;
    @BindView(R2.id.submit_title)
    TextView submitTitle;

    /**
     * Kept so that the be-challenged timeout can dismiss the accept/refuse dialog if the player
     * never answers it.
     */
    private BaseNiceDialog challengeDialog;

    //-----------------pk match -----------------
    @BindView(R2.id.matching_layout)
    View matchingLayout;

    @BindView(R2.id.matching_cancel)
    TextView matchingCancelBtn;

    @BindView(R2.id.matching_anim_bg)
    ImageView matchingAnimBg;
    @BindView(R2.id.matching_anim)
    ImageView matchingAnim;
    @BindView(R2.id.matching_vs)
    ImageView matchingVs;
    @BindView(R2.id.matching_pk1)
    ImageView matchingPk1;
    @BindView(R2.id.matching_pk2)
    ImageView matchingPk2;
    @BindView(R2.id.matching_text)
    TextView matchingTextView;

    @BindView(R2.id.matching_self_icon)
    ImageView matchingSelfIcon;
    @BindView(R2.id.matching_self_name)
    TextView matchingSelfName;
    @BindView(R2.id.matching_op_icon)
    ImageView matchingOpIcon;
    @BindView(R2.id.matching_op_name)
    TextView matchingOpName;

    /**
     * Player role and configuration, parsed from the intent JSON only when that extra is
     * non-empty. Stamina costs, share settings and the champion avatar are read from it.
     */
    private VirtualRoleBean virtualRole;
    /**
     * Room level of the match. Defaults to 1 and is sent both in start_match and in the simulated
     * PK request.
     */
    private int roomLevel;
    /**
     * WebSocket address used when the socket client is first built in connectSocket.
     */
    private String wsUrl;
    //答题状态
    private int matchState;
    /**
     * Built once, on the first subscribe in connectSocket. It is told not to reconnect, and it is
     * stopped on a match timeout and in onDestroy.
     */
    private WsManager socketClient;
    /**
     * Endless spin of the matching ring. It is kept only so onDestroy can cancel it.
     */
    private ObjectAnimator matchingRotateAnimator;
    /**
     * Subscription to the socket event stream. The socket's failure callback checks whether it is
     * disposed to decide between reporting an error and only logging.
     */
    private Disposable socketSubscription;
    /**
     * Own avatar URL. Filled from the socket "entered" data or from the simulated PK info.
     */
    private String selfAvatar;
    /**
     * Times the task was passed before, read from the intent. It is passed to ScoreCalculator for
     * every correct answer.
     */
    private int passedCount;
    /**
     * With value 2, the sort questions take their order clips from questionSoundPaths instead of
     * numberSoundPaths.
     */
    private int gameType;

    /**
     * Opponent profile fields. They are filled from the socket "matched" data or from the
     * simulated PK info, and used on the matching screen, in the PK header and on the result
     * panel.
     */
    private String opponentAvatar;
    private String selfUrl;
    private String opponentUrl;
    private String opponentNickName;
    /**
     * Own nickname, shown on the matching screen and on the PK result panel.
     */
    private String selfNickName;

    /**
     * Cached list of feedback error types. After the first successful fetch, later feedback taps
     * open the dialog without another request.
     */
    private List<FeedbackList.DataBean> errorTypes;

    /**
     * The non-greedy group captures each bracketed part on its own. "[a] and [b]" yields "a" and
     * "b" rather than "a] and [b".
     *
     * Non-greedy, so each [ pairs with the nearest ]. Group 1 is the text inside. Empty brackets
     * need at least one character, so they do not match.
     */
    private static Pattern bracketPattern = Pattern.compile("\\[(.+?)\\]");

    /**
     * Pairs an event kind with optional text for the socket stream. The subscriber treats 0 as
     * opened, 1 as a message carrying text, and 4 as a reconnect it only logs. Kinds 2 and 3 are
     * ignored.
     *
     * This pairs a text with its position index.
     *
     * Pairs a text with its integer index.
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
        // Each slot number here is the id that playSoundDefault receives elsewhere: 0 key tap, 1
        // correct, 2 wrong, 3 countdown tick, 4 fail, 5 success, 6 open box, 8 score count-up, 10
        // ice break, 11 ice freeze.
        loadSound(0, R.raw.key);
        loadSound(1, R.raw.correct);
        loadSound(2, R.raw.wrong);
        loadSound(3, R.raw.countdown);
        loadSound(4, R.raw.fail);
        loadSound(5, R.raw.success);
        loadSound(6, R.raw.openbox);
        loadSound(8, R.raw.exp);
        loadSound(10, R.raw.broken);
        loadSound(11, R.raw.ice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is closed instead of resumed. Nothing in this class restores the
        // round (timers, socket, exercise list) from the bundle.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        // Lets the volume keys adjust the music stream while this screen is open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.bdc_activity_game);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Every launch parameter is read from the intent. Integer extras fall back to the defaults
        // given, and the string extras stay null when they are absent.
        milessonId = intent.getIntExtra("vocab_id", 0);
        unitId = intent.getStringExtra("unit_id");
        cardUrl = intent.getStringExtra("card_url");
        wsUrl = intent.getStringExtra("ws_url");
        roomId = intent.getStringExtra("virtual_pk_url");
        // Room level falls back to 1 and game mode falls back to 0 (practice) when the extra is
        // missing.
        roomLevel = intent.getIntExtra("room_level", 1);
        gameMode = intent.getIntExtra("mode", 0);
        webUrl = intent.getStringExtra("url");
        checkUrl = intent.getStringExtra("checkUrl");
        passedCount = intent.getIntExtra("passed_times", 0);
        gameType = intent.getIntExtra("game_type", 0);
        String virtualJson = intent.getStringExtra("virtualRoleBean");
        // virtualRole stays null unless the extra carries JSON.
        if (!TextUtils.isEmpty(virtualJson)) {
            virtualRole = new Gson().fromJson(virtualJson, VirtualRoleBean.class);
        }
        typeface = Typeface.SANS_SERIF;
        // Metrics are read once. The slide and drop animations use the pixel width and density
        // stored here.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        screenWidth = metrics.widthPixels;

        // gameType picks one of three visual themes for the background. The same three-way choice
        // appears in the loading, submit and result screens.
        if (gameType == 1) {
            bgView.setImageResource(R.drawable.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(R.drawable.jyw_gq_bd);
        } else {
            bgView.setImageResource(R.drawable.bdc_pk_bj);
        }

        // PK mode starts matching and does not load yet; its exercises arrive later through the
        // socket or the simulated PK request. Mode 0 needs a parsed task and closes the screen
        // without one. Every other mode loads from webUrl.
        if (gameMode == 1) {
            startPkMatching();
            pkResultBtn1.setStyle(3);
            pkResultBtn2.setStyle(4);
        } else if (gameMode == 0) {
            String taskJson = intent.getStringExtra("TasksBean");
            task = new Gson().fromJson(taskJson, LevelList.UnitsBean.TasksBean.class);
            // Without a task the mode 0 code paths would have no chance, prompt or URLs to use, so
            // the screen closes.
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

        // Timers, animators, Rx subscriptions, the socket and pending handler messages are all
        // stopped, so no late callback reaches views of the destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();

        if (answerTimer != null) answerTimer.cancel();

        if (matchingRotateAnimator != null) matchingRotateAnimator.cancel();

        if (disposable != null && !disposable.isDisposed()) disposable.dispose();

        if (socketSubscription != null && !socketSubscription.isDisposed()) socketSubscription.dispose();

        if (socketClient != null) socketClient.stopConnect();

        // Pending delayed messages are removed by id, so none of them reaches handleMessage after
        // destruction.
        handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
        handler.removeMessages(MESSAGE_START_PLAY_AUDIO);
        handler.removeMessages(MESSAGE_CHALLENGE_TIME_OUT);
        handler.removeMessages(MESSAGE_BE_CHALLENGED_TIME_OUT);
        handler.removeMessages(MESSAGE_PKRESULT_TIME_OUT);
        handler.removeMessages(MESSAGE_START_EXERCISE);
        handler.removeMessages(MESSAGE_REFRESH_RESOURCE_PROGRESS);
        handler.removeMessages(MESSAGE_AUDIO_FEEDBACK);
    }

    /**
     * Every exit path calls quit. It only finishes the activity, and the cleanup of timers, the
     * socket and messages happens in onDestroy.
     */
    @OnClick(R2.id.loading_close)
    void quit() {
        finish();
    }


    //-----------------加载数据 -----------------
    private void startLoading() {
        loadingProgressText.setText("正在加载...");
        // The loading screen shows a random tip from randomTip and a logo and text color that
        // depend on gameType.
        loadingText.setText(randomTip());
        if (gameType == 1) {
            showGif(logoView, R.drawable.sscg_logo);
            loadingText.setTextColor(Color.WHITE);
        } else if (gameType == 2) {
            showGif(logoView, R.drawable.jyw_logo);
            loadingText.setTextColor(0xFF0079BF);
        } else {
            showGif(logoView, R.drawable.bdc_logo);
            loadingText.setTextColor(Color.WHITE);
        }
        loadingLayout.setVisibility(View.VISIBLE);

        Observable<TaskInfo> observable;
        // Mode 0 loads the task's own exam URL, and every other mode loads webUrl from the intent.
        if (gameMode == 0) {
            observable = gameController.getTaskInfo(task.get_exam_url);
        } else {
            observable = gameController.getTaskInfo(webUrl);
        }

        // b(2L) retries the request up to two times
        disposable = observable
                .subscribeOn(Schedulers.io()).retry(2L)
                .flatMap(new Function<TaskInfo, Observable<Integer>>() {

                    @Override
                    public Observable<Integer> apply(@NonNull TaskInfo taskInfo) throws Exception {
                        setExercises(taskInfo.exercises);
                        return downloadResources();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer percent) throws Exception {
                        // Any progress value means resources were downloaded, so enterGame can
                        // skip the extra fill animation.
                        isPaused2 = true;
                        // The bar works on a 0..10000 scale. For example, 45 percent animates it
                        // to 4500.
                        loadingProgress.animateTo(percent * 100);
                        loadingProgressText.setText("资源准备中..." + percent + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        loadingProgressText.setText("加载失败！");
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
                        // Logged-in practice players must first pass the task check, which also
                        // supplies the score-submit URL. Everyone else goes straight into the
                        // game.
                        if (gameMode == 0 && AppUtils.isLogin(GameActivity.this)) {
                            checkExamStatus();
                        } else {
                            enterGame();
                        }
                    }
                });
    }


    private void checkExamStatus() {
        // The current time is added as a ts query parameter, so each check request has a distinct
        // URL.
        String rand = String.valueOf(System.currentTimeMillis());
        gameController.checkTask(task.require_exam_url + "?ts=" + rand)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TaskCheckResult>() {
                    @Override
                    public void onNext(TaskCheckResult result) {
                        // A null result is treated the same way as a failed request.
                        if (result == null) {
                            loadingProgressText.setText("加载失败！");
                            showDialog("提示", "加载失败，请重试！", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    quit();
                                }
                            });
                        } else {
                            // A non-zero error_code shows the server's message and then closes the
                            // screen.
                            if (result.error_code != 0 ) {
                                loadingProgressText.setText("加载失败！");
                                showDialog("提示", "加载失败：" + result.message, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        quit();
                                    }
                                });
                            } else {
                                // Stores the submit URL for submitScore, tells listeners the role
                                // has changed, then starts the game.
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
        // If nothing was downloaded, the bar has not moved yet. It is animated to full (10000)
        // over 1000 ms and the intro starts when that finishes. Otherwise the intro starts at
        // once.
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

    private void setExercises(List<TaskInfo.ExercisesBean> exercises) {
        // Called on the IO thread by the loaders. It replaces the exercise list and starts a fresh
        // submitData with an empty results list, so results from an earlier list never carry over.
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
                // Cancel is ignored once a match is found (3), playing (4) or switched to a
                // simulated opponent (5). Before that it quits and records the quit time under
                // "bdc_quit_pk_time".
                if (matchState == 3 || matchState == 4 || matchState == 5) return;
                quit();
                PrefUtils.putLong(GameActivity.this, "bdc_quit_pk_time", System.currentTimeMillis());
            }
        });

        // 设置旋转动画，无限循环
        ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(matchingAnim,
                PropertyValuesHolder.ofFloat(View.ROTATION, 360));
        // The matching ring spins forever at one turn per 4000 ms until onDestroy cancels it.
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setInterpolator(GameUtils.linearInterpolator);
        rotateAnimator.setDuration(4000);
        matchingRotateAnimator = rotateAnimator;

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
        // Old listeners are cleared before the one that opens the socket is added, so the socket
        // is opened only once, when the grow animation ends.
        opIconAnim.removeAllListeners();
        // The socket connects when the opponent icon animation ends. The rotation repeats forever
        // and runs on its own, so that onDestroy's cancel stops it and the set still finishes.
        opIconAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                connectSocket();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(selfIconAnim).with(opIconAnim);
        animatorSet.start();
        rotateAnimator.start();
    }

    private void connectSocket() {
        // The create block runs on the IO thread. It builds the socket client once and maps each
        // socket callback to an IndexedText kind, so all events reach the main thread in order
        // through a single subscriber.
        socketSubscription = Observable.create(new ObservableOnSubscribe<IndexedText>() {
                    @Override
                    public void subscribe(@NonNull final ObservableEmitter<IndexedText> emitter) throws Exception {
                        if (socketClient == null ) {
                            OkHttpClient client = ServerConfig.ApiClient.getInstance().newClientBuilder(false, false).build();
                            socketClient = new WsManager.Builder(getApplicationContext()).wsUrl(wsUrl)
                                    .needReconnect(false).client(client)
                                    .build();
                            socketClient.setWsStatusListener(new WsStatusListener() {
                                @Override
                                public void onOpen(Response response) {
                                    emitter.onNext(new IndexedText(0, null));
                                }

                                @Override
                                public void onMessage(String text) {
                                    emitter.onNext(new IndexedText(1, text));
                                }

                                @Override
                                public void onReconnect() {
                                    emitter.onNext(new IndexedText(4, null));
                                }

                                @Override
                                public void onClosing(int code, String reason) {
                                    emitter.onNext(new IndexedText(2, null));
                                }

                                @Override
                                public void onClosed(int code, String reason) {
                                    emitter.onNext(new IndexedText(3, null));
                                }

                                @Override
                                public void onFailure(Throwable t, Response response) {
                                    // While the subscription is live, the failure becomes a stream
                                    // error. After disposal the emitter is no longer used, so the
                                    // failure is only logged.
                                    if (!socketSubscription.isDisposed()) {
                                        emitter.onError(t);
                                    } else {
                                        Logger2.e("onFailure: " + t.toString());
                                    }
                                }
                            });
                        }
                        // Runs on every subscribe, including when the client already exists.
                        socketClient.startConnect();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IndexedText>() {
                    @Override
                    public void accept(IndexedText msg) throws Exception {
                        switch (msg.index) {
                            case 0:
                                // Kind 0 means the socket opened. Setting state 1 tells the error
                                // handler that the connection did succeed.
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
                        // A failure before the socket ever opened (state 0) falls back to a
                        // simulated opponent. In state 5 the failure is ignored. In any other
                        // state a dialog closes the screen.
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
    ImageView resultImageView;
    PkProgressView opponentProgressView;

    /**
     * Message ids for the handler; handleMessage dispatches on them. Each id that is posted with a
     * delay is also removed in onDestroy.
     */
    private static final int MESSAGE_MATCH_TIME_OUT = 0;
    private static final int MESSAGE_START_PLAY_AUDIO = 1;
    private static final int MESSAGE_BE_CHALLENGED_TIME_OUT = 2;
    private static final int MESSAGE_CHALLENGE_TIME_OUT = 3;
    private static final int MESSAGE_PKRESULT_TIME_OUT = 4;
    private static final int MESSAGE_START_EXERCISE = 5;
    private static final int MESSAGE_COMPLETE_EXERCISE_AUDIO = 6;
    private static final int MESSAGE_REFRESH_RESOURCE_PROGRESS = 7;
    private static final int MESSAGE_AUDIO_FEEDBACK = 8;

    /**
     * Data for the simulated PK: the opponent's recorded per-exercise results drive the replay,
     * and submit_url receives this player's results.
     */
    private VirtualPkInfo pkInfo;
    /**
     * Set when the opponent leaves and also for simulated matches. startRematch refuses to ask for
     * a rematch while it is true.
     */
    private boolean opponentLeft;

    /**
     * Input lock. The check methods set it while an answer is judged and animated. It is cleared
     * when the next exercise has slid in, after a wrong answer's feedback outside PK, right after
     * a correct answer in modes 2 and 3, or by MESSAGE_COMPLETE_EXERCISE_AUDIO.
     */
    private boolean busy;
    private boolean finished;

    private void handleSocketMessage(String message) {
        Logger2.d("onMessage: " + message);
        // Once a simulated opponent has taken over (state 5), late socket messages are ignored.
        if (matchState == 5) {
            return;
        }

        // Numeric values from the data map are cast to Double below, because JSON numbers parsed
        // into an untyped map come back as Double.
        SocketMessage socketMessage = new Gson().fromJson(message, SocketMessage.class);

        switch (socketMessage.type) {
            case "exception":
                // A server exception ends matching: the match timeout is cancelled and a dialog
                // closes the screen.
                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                showDialog("提示", "连接出现异常了，请重新尝试", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
                break;
            case "login_on_other_device":
                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                showDialog("提示", "你的账号已在其他设备上登录", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                        // Closing after a login on another device records the quit time, in the
                        // same way as a manual cancel.
                        PrefUtils.putLong(GameActivity.this, "bdc_quit_pk_time", System.currentTimeMillis());
                    }
                });
                break;
            case "created_pvp_record":
                matchingTextView.setText("正在准备资源...");
                // The exercises in the data map are turned back into JSON text so prepareResources
                // can parse them into the typed list.
                prepareResources(new Gson().toJson(socketMessage.data.get("exercises")));
                sendPkUpdateBroadcast();
                break;
            case "create_pvp_record_failed":
                showDialog("提示", "创建PK失败，请重新尝试", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
                break;
            case "force_quit_match":
                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                // A forced end of matching falls back to a simulated opponent, but only before a
                // match was found (states 1 and 2).
                if (matchState == 2 || matchState == 1) {
                    createVirtualPk();
                }
                break;
            case "entered":
                // The server has accepted this player. The player's profile is stored and shown,
                // matching starts at the room level, and a timeout is scheduled from match_timeout
                // in seconds; for example, 30.0 gives 30000 ms.
                matchState = 2;
                selfNickName = (String) socketMessage.data.get("nick_name");
                selfAvatar = (String) socketMessage.data.get("head_image");
                selfUrl = (String) socketMessage.data.get("url");
                Double matchTimeout = (Double) socketMessage.data.get("match_timeout");
                matchingSelfName.setText(selfNickName);
                RequestOptions avatarOptions = new RequestOptions().placeholder(
                        R.drawable.bdc_default_icon).
                        diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop();
                Glide.with(this)
                        .load(selfAvatar)
                        .apply(avatarOptions)
                        .into(matchingSelfIcon);

                sendSocketMessage("start_match", "{\"room_level\":" + roomLevel + "}");
                handler.sendEmptyMessageDelayed(MESSAGE_MATCH_TIME_OUT, (long) (matchTimeout * 1000));
                break;
            case "matched":
                // A match was found. Cancel is hidden, the opponent's profile is shown, and the
                // matching timeout is removed so it cannot start a simulated match.
                matchState = 3;
                matchingCancelBtn.setVisibility(View.INVISIBLE);
                opponentNickName = (String) socketMessage.data.get("opponent_user_nick_name");
                opponentAvatar = (String) socketMessage.data.get("opponent_user_head_image");
                opponentUrl = (String) socketMessage.data.get("opponent_user_url");

                matchingOpName.setText(opponentNickName);
                matchingTextView.setText("匹配成功");
                RequestOptions options12 = new RequestOptions().
                        placeholder(R.drawable.bdc_default_icon).
                        diskCacheStrategy(DiskCacheStrategy.DATA).
                        centerCrop();
                Glide.with(this)
                        .load(opponentAvatar)
                        .apply(options12)
                        .into(matchingOpIcon);

                handler.removeMessages(MESSAGE_MATCH_TIME_OUT);
                break;
            case "start_game":
                // The game starts only from the matched state. That moves it to 4, sets the time
                // limit from the timeout field, and runs the versus animation, which then builds
                // the first exercise.
                if (matchState == 3) {
                    matchState = 4;
                    limitTime = ((Double) socketMessage.data.get("timeout")).intValue();
                    startMatchingAnimation();
                }
                break;
            case "prepare_game_timeout":
                if (matchState == 3) {
                    showDialog("提示", "下载资源超时，请重新尝试", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quit();
                        }
                    });
                }
                break;
            case "opponent_game_step":
                // Opponent progress is applied only while a live game is running. The index and
                // score update the opponent's bar and the running total.
                if (matchState == 4) {
                    final Double index = (Double) socketMessage.data.get("index");
                    final Double score = (Double) socketMessage.data.get("score");
                    updateProgress(index.intValue(), score.intValue(), true);
                }
                break;
            case "opponent_leave_game":
                // The flag is set in every state, so a later rematch is refused. The dialog
                // appears only while a game is being played.
                opponentLeft = true;
                if (matchState == 5 || matchState == 4) {
                    showDialog("提示", "对方已离开", "确定", null);
                }
                break;
            case "opponent_game_over":
                // When the opponent finishes first, or the server reports the game finished, the
                // screen enters the submitting state (6) and waits up to 10 s for the saved
                // result.
                if (matchState == 4) {
                    showSubmittingState();
                    showDialog("提示", "对方已经完成，本次PK结束", "确定", null);
                    handler.sendEmptyMessageDelayed(MESSAGE_PKRESULT_TIME_OUT, 10000);
                }
                break;
            case "game_finished":
                if (matchState == 4) {
                    showSubmittingState();
                    handler.sendEmptyMessageDelayed(MESSAGE_PKRESULT_TIME_OUT, 10000);
                }
                break;
            case "game_saved":
                // The final result counts only while waiting in state 6. The 10 s result timeout
                // is cancelled first.
                if (matchState == 6) {
                    handler.removeMessages(MESSAGE_PKRESULT_TIME_OUT);
                    final Boolean win = (Boolean) socketMessage.data.get("win");
                    final Double myScore = (Double) socketMessage.data.get("my_score");
                    final Double opponentScore = (Double) socketMessage.data.get("opponent_score");
                    showPkResult(win, myScore.intValue(), opponentScore.intValue());
                }

                break;
            case "game_save_failed":
                if (matchState == 6) {
                    handler.removeMessages(MESSAGE_PKRESULT_TIME_OUT);
                    showDialog("提示", "保存失败", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            quit();
                        }
                    });
                }
                break;
            case "be_challenged":
                // A rematch offer is shown only on the result screen (state 6). Accepting needs
                // enough stamina for one exam and moves to the waiting view. Refusing sends
                // refuse_challenge. A 10 s timeout carries the challenger id in msg.obj, so the
                // automatic refusal can name them.
                if (matchState == 6) {
                    final String challengeFrom = (String) socketMessage.data.get("challenge_from");
                    challengeDialog = showDialogWithActions("提示", "对方想要和您再来一局，是否同意？", "同意", "拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.removeMessages(MESSAGE_BE_CHALLENGED_TIME_OUT);
                            if (!PowerStore.hasEnoughPower(GameActivity.this, virtualRole.external_info.config.sp_consume_each_exam)) {
                                showDialog("提示", "您的体力不足，请休息一会，等待体力恢复！(" + staminaRecoveryTip() + ")", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        quit();
                                    }
                                });
                            } else {
                                sendSocketMessage("accept_challenge", "{\"challenge_from\":\"" + challengeFrom + "\"}");
                                showMatchingWaiting();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            handler.removeMessages(MESSAGE_BE_CHALLENGED_TIME_OUT);
                            sendSocketMessage("refuse_challenge", "{\"challenge_from\":\"" + challengeFrom + "\"}");
                        }
                    });

                    Message message1 = handler.obtainMessage(MESSAGE_BE_CHALLENGED_TIME_OUT);
                    message1.obj = challengeFrom;
                    handler.sendMessageDelayed(message1, 10 * 1000);
                }
                break;
            case "challenge_accepted":
                // Both replies cancel the 15 s timeout that startRematch scheduled.
                handler.removeMessages(MESSAGE_CHALLENGE_TIME_OUT);
                matchingTextView.setText("对方已同意");
                break;
            case "challenge_refused":
                handler.removeMessages(MESSAGE_CHALLENGE_TIME_OUT);
                showDialog("提示", "对方已拒绝您的请求，请重新寻找对手吧", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showMatchingWaiting() {
        // Going back to state 3 lets the next "start_game" pass its state check and start a new
        // round.
        matchState = 3;
        pkSubmitLayout.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.VISIBLE);
        matchingTextView.setVisibility(View.VISIBLE);
        matchingAnim.setVisibility(View.VISIBLE);
        matchingAnimBg.setVisibility(View.VISIBLE);
        matchingTextView.setText("等待对手准备...");
        matchingPk1.setVisibility(View.GONE);
        matchingPk2.setVisibility(View.GONE);
        matchingVs.setVisibility(View.GONE);
    }

    private void sendSocketMessage(String type, String data) {
        // Builds the envelope by concatenating strings, so data must already be JSON text, and
        // null becomes an empty object. For example, ("play_again", null) sends
        // {"type":"play_again","data":{}}.
        String message = "{\"type\":\"" + type + "\",\"data\":" + (data == null ? "{}" : data) + "}";
        Logger2.e("sendMessage: " + message);
        socketClient.sendMessage(message);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When matching times out, the server is told, the socket is closed and a simulated
        // opponent takes over.
        if (msg.what == MESSAGE_MATCH_TIME_OUT) {
            sendSocketMessage("match_timeout", null);
            socketClient.stopConnect();
            createVirtualPk();
            return true;
        } else if (msg.what == MESSAGE_START_PLAY_AUDIO) {
            // This id is posted after a correct answer or the end of a freeze, and it advances to
            // the next exercise.
            nextExercise();
            return true;
        } else if (msg.what == MESSAGE_BE_CHALLENGED_TIME_OUT) {
            // If the player did not answer the rematch offer within 10 s, the dialog is closed,
            // the player is told the opponent left, and the offer is refused on their behalf.
            if (challengeDialog != null) {
                challengeDialog.dismissAllowingStateLoss();
            }
            showDialog("提示", "您长时间未选择，对手已离开", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
            sendSocketMessage("refuse_challenge", "{\"challenge_from\":\"" + msg.obj + "\"}");
            return true;
        } else if (msg.what == MESSAGE_CHALLENGE_TIME_OUT) {
            showDialog("提示", "对方长时间未响应，请重新寻找对手吧", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    quit();
                }
            });
            return true;
        } else if (msg.what == MESSAGE_PKRESULT_TIME_OUT) {
            // The timeout acts only if the result never arrived and the screen is still in state
            // 6: it leaves the game and reports failure.
            if (matchState == 6) {
                sendSocketMessage("leave_game", null);
                showDialog("提示", "保存失败", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quit();
                    }
                });
            }
            return true;
        } else if (msg.what == MESSAGE_START_EXERCISE) {
            // Replay ticks count only during a simulated match. A tick left over from another
            // state is consumed and does nothing.
            if (matchState != 5) {
                return true;
            }
            if (pkInfo.opponent_results != null) {
                // Applies the opponent's recorded score for the current exercise to their bar and
                // total, then moves to the next recorded exercise.
                float score = pkInfo.opponent_results.get(currentIndex).score;
                updateProgress(currentIndex, (int) score, true);
            }

            currentIndex++;
            // When the replay passes the last exercise, the opponent counts as finished. This
            // player's results are submitted once the dialog is confirmed.
            if (currentIndex >= exercises.size()) {
                showSubmittingState();
                showDialog("提示", "对方已经完成，本次PK结束", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitPkScore();
                    }
                });
            } else if (pkInfo.opponent_results != null && currentIndex < pkInfo.opponent_results.size()) {
                // Each following tick waits that result's recorded speed. For example, a speed of
                // 4.5 posts the next tick after 4500 ms.
                float speed = pkInfo.opponent_results.get(currentIndex).speed;
                handler.sendEmptyMessageDelayed(MESSAGE_START_EXERCISE, (long) (speed * 1000));
            }
            return true;
        } else if (msg.what == MESSAGE_COMPLETE_EXERCISE_AUDIO) {
            busy = false;
            return true;
        } else if (msg.what == MESSAGE_REFRESH_RESOURCE_PROGRESS) {
            // Posted from the IO thread in createVirtualPk, so the profile views are updated on
            // the handler's thread rather than off it.
            matchingCancelBtn.setVisibility(View.INVISIBLE);
            selfNickName = pkInfo.virtualRole.nick_name;
            selfAvatar = pkInfo.virtualRole.head_image;
            selfUrl = pkInfo.virtualRole.url;
            opponentNickName = pkInfo.opponent.nick_name;
            opponentAvatar = pkInfo.opponent.head_image;
            opponentUrl = pkInfo.opponent.url;
            matchingOpName.setText(opponentNickName);
            matchingSelfName.setText(selfNickName);

            RequestOptions avatarOptions = new RequestOptions()
                    .placeholder(R.drawable.bdc_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop();
            Glide.with(this)
                    .load(opponentAvatar)
                    .apply(avatarOptions)
                    .into(matchingOpIcon);

            Glide.with(this)
                    .load(selfAvatar)
                    .apply(avatarOptions)
                    .into(matchingSelfIcon);
            return true;
        } else if (msg.what == MESSAGE_AUDIO_FEEDBACK) {
            // Plays the clips queued in answerLog for the current exercise, 300 ms after its view
            // was built.
            playAudioList(answerLog);
            return true;
        }
        // Ids not handled here are reported as unhandled.
        return false;
    }

    private void prepareResources(final String exercises) {
        // A TypeToken is needed because the target is a generic list of exercise beans.
        setExercises(new Gson().fromJson(exercises, new TypeToken<List<TaskInfo.ExercisesBean>>() {
        }.getType()));
        disposable = downloadResources()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        matchingTextView.setText("资源准备中..." + integer + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // If a download fails, the server is told this player is leaving before
                        // the dialog closes the screen.
                        sendSocketMessage("leave_game", null);
                        showDialog("提示", "资源加载失败，请重新再来吧", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quit();
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        if (opponentLeft) {
                            matchingTextView.setText("资源加载完成，对手已离开");
                        } else {
                            matchingTextView.setText("资源加载完成，等待对手准备...");
                        }
                        // After all files are cached, ready_to_play is sent. The text tells the
                        // player whether the opponent is still there.
                        sendSocketMessage("ready_to_play", null);
                    }
                });
    }

    // Plays against a simulated opponent when no real one is available.
    private void createVirtualPk() {
        Logger2.i("createVirtualPk");
        // Switching to state 5 first makes handleSocketMessage drop any late socket traffic.
        // Setting opponentLeft rules out rematches with a simulated player.
        matchState = 5;
        opponentLeft = true;
        RequirePkData requirePkData = new RequirePkData();
        requirePkData.room_level = roomLevel;
        // simulate asks the request for a recorded opponent rather than a live one.
        requirePkData.simulate = true;
        disposable = gameController
                .requirePk(roomId, requirePkData)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<VirtualPkInfo, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> apply(@NonNull VirtualPkInfo virtualPkInfo) throws Exception {
                        // Runs on the IO thread. It stores the simulated match data and time
                        // limit, broadcasts the role, replaces the exercise list, posts the
                        // profile update to the handler, and then starts the downloads.
                        pkInfo = virtualPkInfo;
                        limitTime = pkInfo.limit_time;
                        sendVirtualRoleBroadcast(pkInfo.virtualRole);
                        setExercises(virtualPkInfo.exercises);
                        handler.sendEmptyMessage(MESSAGE_REFRESH_RESOURCE_PROGRESS);
                        return downloadResources();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        matchingTextView.setText("资源准备中..." + integer + "%");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showDialog("提示", "加载失败，请退出重试！", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quit();
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        // When downloads finish, the same versus animation as a live match is
                        // played, and it then builds the first exercise.
                        startMatchingAnimation();
                    }
                });
    }

    // Downloads the image and audio files of the exercises that are not cached yet, emitting progress in percent.
    private Observable<Integer> downloadResources() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> emitter) throws Exception {
                // With no exercises the stream completes at once without emitting, so isPaused2
                // stays false.
                if (exercises == null || exercises.isEmpty()) {
                    emitter.onComplete();
                    return;
                }
                List<String> urls = new ArrayList<>();
                for (TaskInfo.ExercisesBean exercisesBean : exercises) {
                    // Collects the image and audio URLs of the question, choices and both
                    // sequences that are not yet cached. A URL that appears twice is collected
                    // twice.
                    if (!TextUtils.isEmpty(exercisesBean.question.content) &&
                            ("图片".equals(exercisesBean.question.content_type) ||
                                    "语音".equals(exercisesBean.question.content_type)) &&
                            !FileUtils.getCacheFile(getApplicationContext(),
                                    exercisesBean.question.content).exists()) {
                        urls.add(exercisesBean.question.content);
                    }
                    if (exercisesBean.choices != null) {
                        for (TaskInfo.ExercisesBean.ChoicesBean choicesBean : exercisesBean.choices) {
                            if (!TextUtils.isEmpty(choicesBean.content) &&
                                    ("图片".equals(choicesBean.content_type) ||
                                            "语音".equals(choicesBean.content_type)) &&
                                    !FileUtils.getCacheFile(getApplicationContext(), choicesBean
                                            .content).exists()) {
                                urls.add(choicesBean.content);
                            }
                        }
                    }
                    if (exercisesBean.source_sequence != null) {
                        for (TaskInfo.ExercisesBean.ContentBean contentBean : exercisesBean.source_sequence) {
                            if (!TextUtils.isEmpty(contentBean.content) &&
                                    ("图片".equals(contentBean.content_type) ||
                                            "语音".equals(contentBean.content_type)) &&
                                    !FileUtils.getCacheFile(getApplicationContext(), contentBean
                                            .content).exists()) {
                                urls.add(contentBean.content);
                            }
                        }
                    }
                    if (exercisesBean.destination_sequence != null) {
                        for (TaskInfo.ExercisesBean.ContentBean sequence : exercisesBean.destination_sequence) {
                            if ((sequence.content_type.equals("图片") ||
                                    sequence.content_type.equals("语音")) &&
                                    !FileUtils.getCacheFile(getApplicationContext(), sequence.content).exists()) {
                                urls.add(sequence.content);
                            }
                        }
                    }
                }

                if (!urls.isEmpty()) {
                    // Emits 0 first, then each new whole percent before that file is downloaded.
                    // With 4 files it emits 0, 25, 50, 75 and 100. With 200 files the first file
                    // gives 0, which matches the previous value and is not emitted again.
                    emitter.onNext(0);
                    int lastProgress = 0;
                    int downloaded = 0;
                    for (String url : urls) {
                        downloaded++;
                        int progress = downloaded * 100 / urls.size();
                        if (lastProgress != progress) {
                            emitter.onNext(progress);
                            lastProgress = progress;
                        }
                        // The first failed download reports an error and stops the loop. The
                        // onComplete call after it is ignored, because an emitter that has already
                        // failed takes no further events.
                        if (!NetworkUtils.downloadFile(getOkHttpClient(), url, FileUtils.getCacheFile(getApplicationContext(), url))) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new IllegalStateException("download res fail"));
                            }
                            break;
                        }
                    }
                }
                emitter.onComplete();
            }
        });
    }

    private void updateBackground() {
        // Switches from the loading theme to the in-exercise background for the current gameType.
        if (gameType == 1) {
            bgView.setImageResource(R.drawable.sscg_game_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(R.drawable.jyw_tm_bd);
        } else {
            bgView.setImageResource(R.drawable.bdc_tm_bg);
        }
    }
    /** 填空的输入控件 */
    private TextInputView inputView;
    /**
     * Item view of the correct choice, set by the choice answer builders. prepareAnswerInput uses
     * it to reveal the answer, and resetState clears it.
     */
    private View answerView;

    /**
     * Practice header views: progress text ("3/10"), countdown text and icon, score text and icon,
     * lives text and icon. They are looked up in setupGameHeader.
     */
    TextView hintLabel;
    TextView hintText2;
    TextView countdownText2;
    ImageView hintImage;
    ImageView scoreIcon;
    TextView lifeText;
    ImageView lifeIcon;

    /**
     * PK header views: own avatar, opponent avatar, both progress bars, own score, opponent score
     * and countdown text. They are looked up in setupPkHeader.
     */
    ImageView answerImage;
    TextView comboLabel;
    TextView lifeLabel;
    TextView pkProgressText2;
    ImageView pkIconCenter;
    PkProgressView selfProgress;
    PkProgressView opponentProgress;

    /** 结果展示控件 */
    private TextView feedbackText;
    /**
     * Current streak of correct answers. A wrong answer resets it to 0. It sets the streak badge
     * and is passed to ScoreCalculator.
     */
    private int answerCount;
    /**
     * Start of the round. endGame subtracts it from the current time to get the time spent.
     */
    private long levelStartTime;//本关作答开始时间

    /**
     * Position of the current exercise in exercises. nextExercise and previousExercise move it,
     * and loadCurrentExercise reads the exercise at it.
     */
    private int exerciseIndex;//当前题目序号

    /**
     * Number of wrong answers in a row. recordAnswer increments it on each wrong answer and resets
     * it on a correct one. From the second wrong answer on, PK mode freezes input.
     */
    private int blinkCount;
    /**
     * Set by startRound. It chooses the second label of the review-round exit dialog.
     */
    private boolean hasOpponent;
    private int count;
    /**
     * endGame sets it to its isSuccess argument. The result panel, the earned-score animation and
     * the reward buttons all branch on it.
     */
    private boolean isBackPressed;

    //闯关模式顶部栏
    private void setupGameHeader() {

        // The header is inflated without a parent and then added with explicit
        // match-parent/wrap-content params.
        ViewGroup gameHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_game_header,
                headerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(gameHeader, lp);

        hintLabel = ButterKnife.findById(gameHeader, R.id.progress);
        countdownText2 = ButterKnife.findById(gameHeader, R.id.time_text);
        hintImage = ButterKnife.findById(gameHeader, R.id.time);
        hintText2 = ButterKnife.findById(gameHeader, R.id.score_text);
        scoreIcon = ButterKnife.findById(gameHeader, R.id.score);
        lifeText = ButterKnife.findById(gameHeader, R.id.life_text);
        lifeIcon = ButterKnife.findById(gameHeader, R.id.life);

        ButterKnife.findById(gameHeader, R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSoundDefault(7);
                // The back button quits at once in mode 2. In the review round (mode 3) it asks
                // first, and only the second button quits. Otherwise it warns that no reward will
                // be kept before quitting.
                if (gameMode == 2) {
                    quit();
                } else if (gameMode == 3) {
                    showDialogWithActions("提示", "错题都已经掌握了吗？", "我再看看", hasOpponent ? "找人去PK" : "继续闯关", null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            quit();
                        }
                    });
                } else {
                    showDialogWithActions("提示", "退出将不会获得任何奖励，确定要退出闯关吗？", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quit();
                        }
                    }, null);
                }
            }
        });
    }

    //PK模式顶部栏
    private void setupPkHeader() {
        // Inflated and wired in the same way as the practice header, but with the PK progress bars
        // and avatars.
        ViewGroup pkHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_pk_header,
                headerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(pkHeader, lp);
        answerImage = ButterKnife.findById(pkHeader, R.id.user_icon_1);
        pkIconCenter = ButterKnife.findById(pkHeader, R.id.user_icon_2);
        selfProgress = ButterKnife.findById(pkHeader, R.id.pk_progress_1);
        opponentProgress = ButterKnife.findById(pkHeader, R.id.pk_progress_2);
        comboLabel = ButterKnife.findById(pkHeader, R.id.pk_progress_text1);
        pkProgressText2 = ButterKnife.findById(pkHeader, R.id.pk_progress_text2);
        lifeLabel = ButterKnife.findById(pkHeader, R.id.pk_cdt_text);
    }

    //加载层淡出后进入闯关
    private void startGameIntro() {
        // Background and header are prepared before the fade, so they are ready when the loading
        // layer disappears.
        updateBackground();
        setupGameHeader();
        // ViewCompat.animate returns the view's reused animator, so the listener is set afresh to
        // replace any listener left from an earlier animation. The first exercise is built only
        // after the 300 ms fade has ended.
        ViewCompat.animate(loadingLayout)
                .alpha(0f)
                .setDuration(300)
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        loadingLayout.setVisibility(View.GONE);
                        headerLayout.setVisibility(View.VISIBLE);
                        setupExercise();
                    }
                })
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
    }

    //匹配成功动画
    private void startMatchingAnimation() {
        // The PK header is built now but stays hidden until finishMatchingAnimation.
        setupPkHeader();
        headerLayout.setVisibility(View.GONE);
        matchingAnim.setVisibility(View.GONE);
        matchingAnimBg.setVisibility(View.GONE);
        matchingTextView.setVisibility(View.GONE);
        // Each avatar moves from the centre toward the edge, leaving 61 dp. On a 1080 px wide
        // screen at density 3 that gives 540 - 183 = 357 px.
        float dist = screenWidth / 2 - AppUtils.dpToPx(this, 61f);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(matchingSelfIcon, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -dist));
        animator1.setInterpolator(GameUtils.linearInterpolator);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(matchingSelfName, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -dist));
        animator2.setInterpolator(GameUtils.linearInterpolator);
        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(matchingOpIcon, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dist));
        animator3.setInterpolator(GameUtils.linearInterpolator);
        ObjectAnimator animator4 = ObjectAnimator.ofPropertyValuesHolder(matchingOpName, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, dist));
        animator4.setInterpolator(GameUtils.linearInterpolator);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2, animator3, animator4);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                matchingPk1.setVisibility(View.VISIBLE);
                // The two PK banners start half a screen off each side and spring back to their
                // own positions, with a stiff, bouncy spring.
                matchingPk1.setTranslationX(-screenWidth / 2);
                matchingPk2.setVisibility(View.VISIBLE);
                matchingPk2.setTranslationX(screenWidth / 2);
                SpringAnimation springAnim1 = new SpringAnimation(matchingPk1, SpringAnimation.TRANSLATION_X, 0);
                springAnim1.getSpring().setStiffness(3000f);
                springAnim1.getSpring().setDampingRatio(0.3f);
                SpringAnimation springAnim2 = new SpringAnimation(matchingPk2, SpringAnimation.TRANSLATION_X, 0);
                springAnim2.getSpring().setStiffness(3000f);
                springAnim2.getSpring().setDampingRatio(0.3f);
                springAnim2.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        matchingVs.setVisibility(View.VISIBLE);
                        // The VS badge starts at 4x. The custom property writes both axes from one
                        // spring value, so it shrinks to 1x evenly.
                        matchingVs.setScaleX(4f);
                        matchingVs.setScaleY(4f);
                        FloatPropertyCompat<View> scaleProperty = new FloatPropertyCompat<View>("scaleX") {
                            @Override
                            public float getValue(View object) {
                                return object.getScaleX();
                            }

                            @Override
                            public void setValue(View object, float value) {
                                matchingVs.setScaleX(value);
                                matchingVs.setScaleY(value);
                            }
                        };
                        final SpringAnimation springAnimVs = new SpringAnimation(matchingVs, scaleProperty, 1f);
                        springAnimVs.getSpring().setStiffness(3000f);
                        springAnimVs.getSpring().setDampingRatio(0.3f);
                        // A small visible-change threshold suits a scale value, which moves only a
                        // little per frame.
                        springAnimVs.setMinimumVisibleChange(0.002f);
                        springAnimVs.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                finishMatchingAnimation();
                            }
                        });
                        springAnimVs.start();
                    }
                });
                springAnim1.start();
                springAnim2.start();
            }
        });
        set.start();
    }

    private void finishMatchingAnimation() {
        // The chain of spring callbacks can end after the player has quit, so nothing is built on
        // a finishing screen.
        if (isFinishing()) {
            return;
        }
        updateBackground();
        headerLayout.setVisibility(View.VISIBLE);
        // Both bars use a maximum of size + 1. updateIndexText puts this player's bar at index +
        // 2, so with 10 exercises the first exercise shows 2 of 11 and the last shows 11 of 11.
        selfProgress.setMax(exercises.size() + 1);
        opponentProgress.setRevert(true);
        opponentProgress.setMax(exercises.size() + 1);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.bdc_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop();
        Glide.with(this).load(selfAvatar).apply(options).into(answerImage);
        Glide.with(this).load(opponentAvatar).apply(options).into(pkIconCenter);
        ViewCompat.animate(matchingLayout)
                .alpha(0f)
                .setDuration(100)
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // Alpha and translations are restored after the fade, so the matching
                        // layer looks right if a rematch shows it again.
                        matchingLayout.setAlpha(1f);
                        matchingLayout.setVisibility(View.GONE);
                        matchingSelfIcon.setTranslationX(0f);
                        matchingSelfName.setTranslationX(0f);
                        matchingOpIcon.setTranslationX(0f);
                        matchingOpName.setTranslationX(0f);
                        setupExercise();
                    }
                })
                .setInterpolator(GameUtils.linearInterpolator)
                .start();
    }

    //进入关卡，初始化相关设置
    private void setupExercise() {
        // Guards against being called from an animation end after the screen started finishing.
        if (isFinishing()) {
            return;
        }
        // An empty list cannot be played, so the player is sent back.
        if (exercises.isEmpty()) {
            showDialog("提示", "题目数据为空，请退出重试", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }

        // The exercise id label is shown in mode 2 or when soundEnabled is set.
        // loadCurrentExercise fills it only when it is shown.
        if (soundEnabled || gameMode == 2) {
            exerciseIdView.setVisibility(View.VISIBLE);
        }
        // Counters and containers are cleared, so a review round starts clean after the main
        // round.
        answerCount = 0;
        blinkCount = 0;
        exerciseIndex = 0;
        questionLayout.removeAllViews();
        answerLayout.removeAllViews();
        // Both containers stay invisible until slideIn moves them in.
        questionLayout.setVisibility(View.INVISIBLE);
        answerLayout.setVisibility(View.INVISIBLE);
        resetState();
        loadCurrentExercise();
        updateIndexText(exerciseIndex);
        levelStartTime = System.currentTimeMillis();
        // PK setup: the wrong-answer list, the opponent total, both score labels and the opponent
        // bar are reset, and the timer starts when there is a limit.
        if (gameMode == 1) {
            answeredExercises.clear();

            retryCount = 0;
            updateStarCount(false, 0);
            updateProgress(-1, 0, false);

            if (limitTime > 0) {
                startCountDown();
            }

            // In replay state 5 the first opponent result's speed, in seconds, sets the delay of
            // MESSAGE_START_EXERCISE. For example, a speed of 2.5 gives 2500 ms. Pending ones are
            // removed first so only one is queued. With no opponent results, nothing is scheduled
            // and only an error is logged.
            if (matchState == 5) {
                //回放
                currentIndex = 0;
                if (pkInfo.opponent_results != null && !pkInfo.opponent_results.isEmpty()) {
                    float speed = pkInfo.opponent_results.get(0).speed;
                    handler.removeMessages(MESSAGE_START_EXERCISE);
                    handler.sendEmptyMessageDelayed(MESSAGE_START_EXERCISE, (long) (speed * 1000f));
                } else {
                    Logger2.e("对手做题数据为空");
                }
            }
        } else if (gameMode == 3) {
            // Review mode hides score and lives. Previous and next buttons are shown, each
            // ignoring taps within 1 s of the last one and taps while busy.
            pkPrevExercise.setVisibility(View.VISIBLE);
            pkNextExercise.setVisibility(View.VISIBLE);
            hintText2.setVisibility(View.GONE);
            scoreIcon.setVisibility(View.GONE);
            lifeText.setVisibility(View.GONE);
            lifeIcon.setVisibility(View.GONE);
            pkPrevExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSoundDefault(0);
                    if (System.currentTimeMillis() - timestamp < 1000) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    if (busy) {
                        return;
                    }
                    previousExercise();
                }
            });
            pkNextExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSoundDefault(0);
                    if (System.currentTimeMillis() - timestamp < 1000) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    if (busy) {
                        return;
                    }
                    nextExercise();
                }
            });
        } else if (gameMode == 2) {
            // Check mode adds check and uncheck buttons that post a verdict and then advance. Its
            // previous and next buttons apply the 1 s debounce but not the busy check.
            btnCheckExercise.setVisibility(View.VISIBLE);
            btnUnCheckExercise.setVisibility(View.VISIBLE);
            pkPrevExercise.setVisibility(View.VISIBLE);
            pkNextExercise.setVisibility(View.VISIBLE);
            hintText2.setVisibility(View.GONE);
            scoreIcon.setVisibility(View.GONE);
            lifeText.setVisibility(View.GONE);
            lifeIcon.setVisibility(View.GONE);

            btnCheckExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCheck("check");
                }
            });
            btnUnCheckExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitCheck("uncheck");
                }
            });
            pkPrevExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSoundDefault(0);
                    if (System.currentTimeMillis() - timestamp < 1000) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    previousExercise();
                }
            });
            pkNextExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSoundDefault(0);
                    if (System.currentTimeMillis() - timestamp < 1000) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    nextExercise();
                }
            });
        } else {
            // Practice mode shows the feedback button, score and lives from task.chance, the
            // countdown when limit_time is positive, and the hint button when prompts remain.
            feedbackView.setVisibility(View.VISIBLE);
            feedbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFeedbackList();
                }
            });

            updateStarCount(false, 0);
            updateLifeCount(false, task.chance);

            limitTime = task.limit_time;
            if (limitTime > 0) {
                startCountDown();
                countdownText2.setVisibility(View.VISIBLE);
                hintImage.setVisibility(View.VISIBLE);
            }

            if (task.prompt > 0) {
                promptLayout.setVisibility(View.VISIBLE);
                promptText.setText("×" + task.prompt);
                promptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        usePrompt();
                    }
                });
            }
        }
    }

    //提交当前题目的校对结果，结束后进入下一题
    private void submitCheck(String answer) {
        // Advances whether the post succeeds or fails. Emitted values are ignored, and only the
        // terminal event matters.
        gameController.checkExercise(checkUrl, currentExercise.id, answer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<CheckResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        nextExercise();
                    }

                    @Override
                    public void onComplete() {
                        nextExercise();
                    }

                    @Override
                    public void onNext(CheckResult checkResult) {

                    }
                });
    }

    //开始倒计时
    private void startCountDown() {
        // Any earlier timer is cancelled, so only one countdown runs. It ticks every 100 ms. For
        // example, limitTime 90 gives a 90000 ms timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(limitTime * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // When time runs out, PK mode submits the match. Every other mode ends the round
                // as a failure.
                if (gameMode == 1) {
                    finishRound();
                } else {
                    endGame(false);
                }
            }
        };
        countDownTimer.start();
    }

    //通知刷新PK数据
    private void sendPkUpdateBroadcast() {
        // Local broadcast telling other screens of the app to refresh their PK data.
        Intent intent = new Intent("jalrorix.action.updatePkData");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    private String extraInfo;
    ImageView imageView;
    PkProgressView pkProgressView;
    TextView textView;

    private void showPkResult(final boolean win, final int score, final int otherScore) {
        // Other screens are asked to refresh PK data before the result panel is built.
        sendPkUpdateBroadcast();
        if (gameType == 1) {
            bgView.setImageResource(R.drawable.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(R.drawable.jyw_gq_bd);
        } else {
            bgView.setImageResource(R.drawable.bdc_pk_bj);
        }
        headerLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
        pkSubmitText.setVisibility(View.GONE);
        pkResultLayout.setVisibility(View.VISIBLE);

        pkResultBtn1.setVisibility(View.GONE);
        pkResultBtn2.setVisibility(View.GONE);
        pkSubmitClose.setVisibility(View.GONE);

        pkResultSelfLight.setVisibility(View.GONE);
        pkResultOpLight.setVisibility(View.GONE);
        pkResultHg1.setVisibility(View.GONE);
        pkResultHg2.setVisibility(View.GONE);

        pkResultSelfIcon.setVisibility(View.VISIBLE);
        pkResultOpIcon.setVisibility(View.VISIBLE);

        // The result image, VS badge, score icons, border colours and score colours all swap on
        // win, so the winner's side gets the highlight.
        pkResultImage.setImageResource(win ? R.drawable.bdc_pkjg_tzsl : R.drawable.bdc_pkjg_tzsb);
        pkResultVs.setImageResource(win ? R.drawable.bdc_pkjg_vs2 : R.drawable.bdc_pkjg_vs1);
        pkResultSelfIcon.setBorderColor(win ? 0xFFFDFF00 : 0xFFE3F4FF);
        pkResultSelfName.setText(selfNickName);
        if (gameType == 2) {
            pkResultSelfName.setTextColor(0xFF0079BF);
        }
        RequestOptions selfOptions = new RequestOptions().placeholder(R.drawable.bdc_default_icon).diskCacheStrategy(DiskCacheStrategy.DATA).centerCrop();
        Glide.with(this).load(selfAvatar).apply(selfOptions).into(pkResultSelfIcon);
        pkResultSelfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an avatar opens that player's space. An opponent without a URL gets a
                // short dialog instead.
                IntentUtil.openSpace(selfUrl);
            }
        });
        pkResultSelfScoreIcon.setImageResource(win ? R.drawable.bdc_pkjg_jyz2 : R.drawable.bdc_pkjg_jyz1);
        pkResultSelfScore.setStrokeColor(win ? 0xFFFDFF00 : 0xFFE3F4FF);
        pkResultSelfScore.setTextColor(win ? 0xFFF69E00 : 0xFF6F7DA6);
        pkResultOpIcon.setBorderColor(win ? 0xFFE3F4FF : 0xFFFDFF00);
        pkResultOpName.setText(opponentNickName);
        if (gameType == 2) {
            pkResultOpName.setTextColor(0xFF0079BF);
        }
        Glide.with(this).load(opponentAvatar).apply(selfOptions).into(pkResultOpIcon);
        pkResultOpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(opponentUrl)) {
                    showDialog("", "TA还没有开通个人空间哦", "确定", null);
                } else {
                    IntentUtil.openSpace(opponentUrl);
                }
            }
        });
        pkResultOpScoreIcon.setImageResource(win ? R.drawable.bdc_pkjg_jyz1 : R.drawable.bdc_pkjg_jyz2);
        pkResultOpScore.setStrokeColor(!win ? 0xFFFDFF00 : 0xFFE3F4FF);
        pkResultOpScore.setTextColor(!win ? 0xFFF69E00 : 0xFF6F7DA6);

        pkResultBtn1.setText("换个对手");
        pkResultBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is returned to the caller before the screen closes.
                setResult(Activity.RESULT_OK, null);
                quit();
                // finish() does not destroy the activity at once, so leave_game still goes out
                // before onDestroy stops the socket.
                sendSocketMessage("leave_game", null);
            }
        });
        pkSubmitClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
                sendSocketMessage("leave_game", null);
            }
        });
        pkResultBtn2.setText(win ? "炫耀一下" : "复仇");
        pkResultBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (win) {
                    // 炫耀一下
                    shareScreenshot();
                } else {
                    // 复仇
                    startRematch();
                }
            }
        });

        // Both avatars grow from zero over 300 ms. The listener is added after start, and it still
        // receives the end event because that happens later.
        pkResultSelfIcon.setScaleX(0);
        pkResultSelfIcon.setScaleY(0);
        ObjectAnimator animatorScale1 = ObjectAnimator.ofPropertyValuesHolder(pkResultSelfIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
        animatorScale1.setInterpolator(GameUtils.linearInterpolator);

        pkResultOpIcon.setScaleX(0);
        pkResultOpIcon.setScaleY(0);
        ObjectAnimator animatorScale2 = ObjectAnimator.ofPropertyValuesHolder(pkResultOpIcon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
        animatorScale2.setInterpolator(GameUtils.linearInterpolator);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.setDuration(300);
        animatorSet2.playTogether(animatorScale1, animatorScale2);
        animatorSet2.start();
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playSoundDefault(8);
                // For 2 s both score labels flicker with random numbers from 20 up to 39 +
                // |score|. For example, a score of 15 flickers between 20 and 54.
                ValueAnimator animator = ValueAnimator.ofInt(0, 20);
                final Random random = new Random();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int score1 = random.nextInt(20 + Math.abs(score)) + 20;
                        int score2 = random.nextInt(20 + Math.abs(otherScore)) + 20;
                        pkResultSelfScore.setText(String.valueOf(score1));
                        pkResultOpScore.setText(String.valueOf(score2));
                    }
                });
                animator.setInterpolator(GameUtils.linearInterpolator);
                animator.setDuration(2000);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A zero score has no sign of its own, so the win flag supplies one: "+0"
                        // for the winner and "-0" for the loser. Other scores show "+" when
                        // positive, and negatives keep their minus sign, as in "-8".
                        if (score == 0) {
                            pkResultSelfScore.setText(win ? "+" + score : "-" + score);
                        } else {
                            pkResultSelfScore.setText(score > 0 ? "+" + score : "" + score);
                        }
                        if (otherScore == 0) {
                            pkResultOpScore.setText(win ? "-" + otherScore : "+" + otherScore);
                        } else {
                            pkResultOpScore.setText(otherScore > 0 ? "+" + otherScore : "" + otherScore);
                        }
                        // Plays the success sound on a win and the fail sound otherwise, then
                        // springs the result image from 3x back to full size.
                        playSoundDefault(win ? 5 : 4);
                        pkResultImage.setVisibility(View.VISIBLE);
                        pkResultImage.setScaleX(3);
                        pkResultImage.setScaleY(3);
                        // spring the result image back to its normal size
                        SpringAnimation springAnimation3 = new SpringAnimation(pkResultImage,
                                DynamicAnimation.SCALE_X, 1);
                        springAnimation3.getSpring().setStiffness(2000f);
                        springAnimation3.getSpring().setDampingRatio(0.3f);
                        SpringAnimation springAnimation4 = new SpringAnimation(pkResultImage,
                                DynamicAnimation.SCALE_Y, 1);
                        springAnimation4.getSpring().setStiffness(2000f);
                        springAnimation4.getSpring().setDampingRatio(0.3f);
                        springAnimation3.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                pkResultBtn1.setVisibility(View.VISIBLE);
                                pkResultBtn2.setVisibility(View.VISIBLE);
                                pkSubmitClose.setVisibility(View.VISIBLE);
                                // The review button appears only after the springs settle, and
                                // only if some exercises were answered wrong.
                                pkCthg.setVisibility(answeredExercises.isEmpty() ? View.GONE : View.VISIBLE);
                                pkCthg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startRound(true);
                                    }
                                });
                                // A light behind the winner's avatar scales in over 200 ms and
                                // then rotates forever. When the scale ends, the crown on the same
                                // side springs from 4x to 1x.
                                View light = win ? pkResultSelfLight : pkResultOpLight;
                                light.setVisibility(View.VISIBLE);
                                light.setScaleX(0);
                                light.setScaleY(0);
                                AnimatorSet animatorLight = new AnimatorSet();
                                ObjectAnimator lightScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(light,
                                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
                                lightScaleAnimator.setInterpolator(GameUtils.accelerateInterpolator);
                                lightScaleAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        View hg = win ? pkResultHg1 : pkResultHg2;
                                        hg.setVisibility(View.VISIBLE);
                                        hg.setScaleX(4);
                                        hg.setScaleY(4);
                                        SpringAnimation hgAnimX = new SpringAnimation(hg, DynamicAnimation.SCALE_X, 1);
                                        hgAnimX.getSpring().setStiffness(3000f);
                                        hgAnimX.getSpring().setDampingRatio(0.3f);
                                        SpringAnimation hgAnimY = new SpringAnimation(hg, DynamicAnimation.SCALE_Y, 1);
                                        hgAnimY.getSpring().setStiffness(3000f);
                                        hgAnimY.getSpring().setDampingRatio(0.3f);

                                        hgAnimX.start();
                                        hgAnimY.start();
                                    }
                                });
                                lightScaleAnimator.setDuration(200);

                                ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(light,
                                        PropertyValuesHolder.ofFloat(View.ROTATION, 360));
                                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                                rotateAnimator.setInterpolator(GameUtils.linearInterpolator);
                                rotateAnimator.setDuration(5000);
                                animatorLight.play(lightScaleAnimator).before(rotateAnimator);
                                animatorLight.start();
                            }
                        });
                        springAnimation3.start();
                        springAnimation4.start();
                    }
                });
                animator.start();
            }
        });
    }

    private void startRound(boolean hasOpponnet) {
        // The review round reuses the exercise machinery in mode 3. exercises is pointed at
        // answeredExercises, which is the same list object.
        matchState = 7;
        gameMode = 3;
        hasOpponent = hasOpponnet;

        pkSubmitLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);

        exercises = answeredExercises;

        // The old header is removed and the practice-style header is inflated, because the review
        // round uses practice views even after a PK match.
        headerLayout.removeAllViews();
        setupGameHeader();
        updateBackground();
        setupExercise();

        headerLayout.setVisibility(View.VISIBLE);
    }

    private void requestFeedbackList() {
        // Feedback needs a shown exercise to report.
        if (currentExercise == null) {
            return;
        }

        // Without network the settings screen is opened. Without a connection a toast explains
        // why.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            IntentUtil.openNetworkSettings();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            toast("无网络，请检查网络连接");
            return;
        }

        // After one successful fetch the cached types are reused.
        if (errorTypes != null) {
            showErrorTypeDialog();
            return;
        }
        showProgress("请稍候...");
        gameController.getFeedbackList("game")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<FeedbackList>() {
                    @Override
                    public void onNext(FeedbackList data) {
                        hideProgress();
                        if (data != null && data.data != null) {
                            errorTypes = data.data;
                            showErrorTypeDialog();
                        } else {
                            toast("请重试");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        hideProgress();
                        toast("请求失败，请重试");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showErrorTypeDialog() {
        // Names are added in the same order as errorTypes, so the chosen position indexes both
        // lists.
        List<String> list = new ArrayList<>();
        for (FeedbackList.DataBean dataBean : errorTypes) {
            list.add(dataBean.error_type);
        }
        DialogUtil.showChoiceDialog(this, "选择错误类型", list, "取消", null, "提交", new DialogUtil.OnChoiceListener() {
            @Override
            public void onChoice(int pos) {
                // A negative position means nothing was chosen.
                if (pos < 0) {
                    toast("请选择错误类型");
                    return;
                }
                submitFeedback(pos);
            }
        });
    }

    private void submitFeedback(int pos) {
        // The report includes task.id. The feedback button is only made visible in the last branch
        // of setupExercise, which is where the practice task is set.
        FeedbackList.DataBean item = errorTypes.get(pos);
        Map<String, String> map = new HashMap<>();
        map.put("report_src", "游戏");
        map.put("cid", String.valueOf(currentExercise.id));
        map.put("milesson_id", String.valueOf(milessonId));
        map.put("unit_id", unitId);
        map.put("task_id", task.id);
        map.put("error_code", item.error_code);
        map.put("error_type", item.error_type);
        gameController.submitFeedback(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<FeedbackResult>() {
                    @Override
                    public void onNext(FeedbackResult data) {
                        if (data != null) {
                            toast(data.description);
                        } else {
                            toast("提交失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("提交失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void startRematch() {
        // A rematch needs the opponent still connected and enough stamina for one exam. Otherwise
        // a dialog closes the screen.
        if (opponentLeft) {
            showDialog("提示", "对方已离开，请重新寻找对手吧", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }

        if (!PowerStore.hasEnoughPower(this, virtualRole.external_info.config.sp_consume_each_exam)) {
            showDialog("提示", "您的体力不足，请休息一会，等待体力恢复！(" + staminaRecoveryTip() + ")", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }

        // Shows the waiting view in state 3, so an accepted rematch followed by "start_game" runs
        // a new round.
        matchState = 3;
        pkSubmitLayout.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.VISIBLE);
        matchingTextView.setVisibility(View.VISIBLE);
        matchingTextView.setText("正在等待对手响应...");
        matchingAnim.setVisibility(View.VISIBLE);
        matchingAnimBg.setVisibility(View.VISIBLE);
        matchingPk1.setVisibility(View.GONE);
        matchingPk2.setVisibility(View.GONE);
        matchingVs.setVisibility(View.GONE);

        sendSocketMessage("play_again", null);

        // give up waiting for the opponent after 15 seconds
        handler.sendEmptyMessageDelayed(MESSAGE_CHALLENGE_TIME_OUT, 15000);
    }

    private void shareScreenshot() {
        // 获取控件的截图，并分享
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache();
        final Bitmap bitmap = contentLayout.getDrawingCache();
        File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_share_bmp");
        ImageUtils.saveBitmap(bitmap, 85, imgFile);
        contentLayout.destroyDrawingCache();
        // The image is saved before the network check, so it is written even when sharing then
        // stops.
        if (!AppUtils.isNetworkAvailable(this)) {
            IntentUtil.openNetworkSettings();
            return;
        }

        showShareImage(imgFile);
    }

    private void showSubmittingState() {
        // Timers and the player are stopped. State 6 makes loadCurrentExercise stop, and it lets
        // the result messages and the result timeout act.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        getExoUtil().release();
        matchState = 6;
        if (gameType == 1) {
            bgView.setImageResource(R.drawable.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(R.drawable.jyw_gq_bd);
        } else {
            bgView.setImageResource(R.drawable.bdc_pk_bj);
        }
        iceLayout.setVisibility(View.GONE);
        iceTimeView.setVisibility(View.GONE);

        pkSubmitLayout.setVisibility(View.VISIBLE);
        pkSubmitText.setVisibility(View.VISIBLE);
        pkSubmitText.setText("提交结果中，请稍候...");

        pkResultLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
    }

    private void finishRound() {
        // A simulated match submits this player's results itself. A live match tells the server
        // the game is over and waits for "game_saved".
        if (matchState == 5) {
            showSubmittingState();
            submitPkScore();
        } else if (matchState == 4) {
            showSubmittingState();
            sendSocketMessage("game_over", null);
        }
    }

    private void submitPkScore() {
        // Posts submitData to the simulated match's submit URL. The scores are cast to int for
        // display.
        gameController.submitPkScore(pkInfo.submit_url, submitData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SubmitPkResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // A failed submission closes the screen after the dialog.
                        showDialog("提示", "提交失败", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quit();
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitPkResult result) {
                        showPkResult(result.win, (int) result.my_score, (int) result.opponent_score);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Ends the round with success or failure. Timers, pending MESSAGE_START_PLAY_AUDIO and
     * playback are stopped first so that nothing fires into the hidden game views afterwards.
     */
    private void endGame(boolean isSuccess) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (answerTimer != null) {
            answerTimer.cancel();
        }

        handler.removeMessages(MESSAGE_START_PLAY_AUDIO);

        getExoUtil().stop();

        // Modes 2 and 3 record nothing, so ending them just leaves.
        if (gameMode == 2 || gameMode == 3) {
            quit();
            return;
        }

        // Any second call, from the timer or from the last exercise, is ignored once the round has
        // ended.
        if (matchState == 6) {
            return;
        }
        matchState = 6;
        isBackPressed = isSuccess;
        // A negative elapsed time, for example after a clock change, counts as 0. The value is
        // stored in seconds, so 83450 ms becomes 83.45.
        long useTime = System.currentTimeMillis() - levelStartTime;
        long currentUseTime = useTime < 0 ? 0 : useTime;
        submitData.success = isBackPressed;
        submitData.time_consumption = currentUseTime / 1000.0f;

        iceLayout.setVisibility(View.GONE);
        iceTimeView.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        promptLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);
        if (gameType == 1) {
            bgView.setImageResource(R.drawable.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(R.drawable.jyw_gq_bd);
        } else {
            bgView.setImageResource(R.drawable.bdc_pk_bj);
        }
        // Logged-in players submit the score. On success the title shows a submitting note until
        // the server replies. On failure the result panel shows at once. Guests see the earned
        // score or the failure panel locally, and their buttons get no lottery URL.
        if (AppUtils.isLoggedIn(this)) {
            //已登录用户
            submitScore();
            if (isBackPressed) {
                submitTitle.setScaleX(2);
                submitTitle.setScaleY(2);
                submitTitle.setText("正在提交结果...");
                submitBtn.setVisibility(View.GONE);
            } else {
                showResultPanel(null);
            }
        } else {
            //试玩用户
            if (isBackPressed) {
                submitTitle.setScaleX(2);
                submitTitle.setScaleY(2);
                showEarnedScore(null);
            } else {
                showResultPanel(null);
            }
            showResultButtons(null, null);
        }
    }

    private void showEarnedScore(final SubmitScoreResult.Challenge challenge) {
        // With nothing earned the count-up is skipped. Otherwise the title counts from 0 to the
        // earned score over 2 s; for example 120 ends at "+120". It then shrinks from 2x to 1x and
        // shows the panel.
        if (submitData.earned_score == 0) {
            showResultPanel(challenge);
        } else {
            playSoundDefault(8);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, submitData.earned_score);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int score = (int) animation.getAnimatedValue();
                    submitTitle.setText("获得经验值\n+" + score);
                }
            });
            valueAnimator.setInterpolator(GameUtils.linearInterpolator);
            valueAnimator.setDuration(2 * 1000);
            valueAnimator.removeAllListeners();
            AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // isDestroyed exists from API 17. On older versions the check is skipped and
                    // the animation continues.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                        return;
                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(submitTitle, pvh1, pvh2);
                    objectAnimator1.setInterpolator(GameUtils.linearInterpolator);
                    objectAnimator1.setDuration(300);
                    objectAnimator1.start();
                    showResultPanel(challenge);
                }
            };
            valueAnimator.addListener(adapter);
            valueAnimator.start();
        }
    }

    private void showResultPanel(final SubmitScoreResult.Challenge challenge) {
        // Plays the success or fail sound and offers the review button when some answers were
        // wrong.
        playSoundDefault(isBackPressed ? 5 : 4);
        submitBtn.setVisibility(View.VISIBLE);
        cthgView.setVisibility((answeredExercises.isEmpty()) ? View.GONE : View.VISIBLE);
        cthgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRound(false);
            }
        });
        // On success the box depends on the challenge: a champion gets the crown box with the
        // avatar, a won challenge gets the challenge box, and otherwise the lottery box appears
        // with its stamina cost. A failure shows the broken box.
        if (isBackPressed) {
            submitBtn2.setVisibility(View.VISIBLE);
            submitBtn2.setText("炫耀一下");
            submitBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });
            if (challenge != null && challenge.be_champion) {
                submitBox.setImageResource(R.drawable.sscg_mz);
                submitHead.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.bdc_default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .centerCrop()
                        .circleCrop();
                Glide.with(GameActivity.this)
                        .load(virtualRole.head_image)
                        .apply(options)
                        .into(submitHead);
                animateChampionBox();
            } else if (challenge != null && challenge.success) {
                submitBox.setImageResource(R.drawable.bdc_gq_bx1);
                submitBoxTitle.setImageResource(R.drawable.ssyx_tzsl);
                submitBoxFirework.setImageResource(R.drawable.bdc_gq_cgsl2);
                animateBoxDrop();
            } else {
                submitBox.setImageResource(R.drawable.bdc_gq_bx1);
                submitBoxTitle.setImageResource(R.drawable.bdc_gq_cgsl1);
                submitBoxFirework.setImageResource(R.drawable.bdc_gq_cgsl2);
                submitSpCost.setVisibility(View.VISIBLE);
                animateBoxDrop();
            }
        } else {
            submitBox.setImageResource(R.drawable.bdc_gq_bx3);
            submitBoxTitle.setImageResource(R.drawable.bdc_gq_cgsb1);
            submitBoxFirework.setImageResource(R.drawable.bdc_gq_cgsb2);
            animateBoxDrop();
        }
    }


    private void animateBoxDrop() {
        // The box starts 250 dp above its place and springs down. The title and firework grow from
        // zero only after it lands. On success a flash behind it scales in and then rotates
        // forever.
        submitBox.setTranslationY(-250 * density);
        final SpringAnimation dy = new SpringAnimation(submitBox, DynamicAnimation.TRANSLATION_Y, 0f);
        dy.getSpring().setStiffness(3000f);
        dy.getSpring().setDampingRatio(0.3f);
        dy.start();

        submitBoxTitle.setScaleX(0);
        submitBoxTitle.setScaleY(0);
        submitBoxFirework.setScaleX(0);
        submitBoxFirework.setScaleY(0);

        dy.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                SpringAnimation dx = new SpringAnimation(submitBoxTitle, DynamicAnimation.SCALE_X, 1);
                dx.getSpring().setStiffness(2000f);
                dx.getSpring().setDampingRatio(0.3f);
                dx.start();
                SpringAnimation dy1 = new SpringAnimation(submitBoxTitle, DynamicAnimation.SCALE_Y, 1);
                dy1.getSpring().setStiffness(2000f);
                dy1.getSpring().setDampingRatio(0.3f);
                dy1.start();
                SpringAnimation dx1 = new SpringAnimation(submitBoxFirework, DynamicAnimation.SCALE_X, 1);
                dx1.getSpring().setStiffness(2000f);
                dx1.getSpring().setDampingRatio(0.3f);
                dx1.start();
                SpringAnimation dy2 = new SpringAnimation(submitBoxFirework, DynamicAnimation.SCALE_Y, 1);
                dy2.getSpring().setStiffness(2000f);
                dy2.getSpring().setDampingRatio(0.3f);
                dy2.start();
                if (isBackPressed) {
                    submitBgFlashView.setVisibility(View.VISIBLE);
                    submitBgFlashView.setScaleX(0);
                    submitBgFlashView.setScaleY(0);
                    AnimatorSet set = new AnimatorSet();
                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(submitBgFlashView, pvh1, pvh2);
                    objectAnimator1.setInterpolator(GameUtils.accelerateInterpolator);
                    objectAnimator1.setDuration(200);
                    PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat(View.ROTATION, 360);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(submitBgFlashView, pvh3);
                    objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator2.setRepeatMode(ValueAnimator.RESTART);
                    objectAnimator2.setInterpolator(GameUtils.linearInterpolator);
                    objectAnimator2.setDuration(5 * 1000);
                    set.play(objectAnimator1).before(objectAnimator2);
                    set.start();
                }
            }
        });
    }

    private void animateChampionBox() {
        // The champion box shrinks from 3x to 1x instead of dropping. On success it starts the
        // same rotating flash when the horizontal spring ends.
        submitBox.setScaleX(3);
        submitBox.setScaleY(3);
        final SpringAnimation dx = new SpringAnimation(submitBox, DynamicAnimation.SCALE_X, 1);
        dx.getSpring().setStiffness(3000f);
        dx.getSpring().setDampingRatio(0.3f);
        dx.start();
        SpringAnimation dy = new SpringAnimation(submitBox, DynamicAnimation.SCALE_Y, 1);
        dy.getSpring().setStiffness(3000f);
        dy.getSpring().setDampingRatio(0.3f);
        dy.start();
        dx.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                if (isBackPressed) {
                    submitBgFlashView.setVisibility(View.VISIBLE);
                    submitBgFlashView.setScaleX(0);
                    submitBgFlashView.setScaleY(0);
                    AnimatorSet set = new AnimatorSet();
                    PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
                    PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(submitBgFlashView, pvh1, pvh2);
                    objectAnimator1.setInterpolator(GameUtils.accelerateInterpolator);
                    objectAnimator1.setDuration(200);
                    PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat(View.ROTATION, 360);
                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(submitBgFlashView, pvh3);
                    objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator2.setRepeatMode(ValueAnimator.RESTART);
                    objectAnimator2.setInterpolator(GameUtils.linearInterpolator);
                    objectAnimator2.setDuration(5 * 1000);
                    set.play(objectAnimator1).before(objectAnimator2);
                    set.start();
                }
            }
        });
    }

    private void submitScore() {
        // The button is disabled and relabelled while the post is in flight. showResultButtons
        // enables it again.
        submitBtn.setEnabled(false);
        submitBtn.setText("正在提交结果...");
        final String timeStampValue = String.valueOf(System.currentTimeMillis());
        // pkRecordId holds the submit URL that checkExamStatus received, with a timestamp added as
        // a query.
        String url = pkRecordId + "?ts=" + timeStampValue;
        gameController.submitScore(url, submitData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<SubmitScoreResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed request offers to submit again, which calls this method
                        // recursively, or to quit.
                        showDialogWithActions("提示", "提交结果失败，请重试！", "重新提交", "退出",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        submitScore();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        quit();
                                    }
                                });
                    }

                    @Override
                    public void onNext(SubmitScoreResult result) {
                        handleSubmitResult(result);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleSubmitResult(final SubmitScoreResult result) {
        // error_code 0 means saved. The role is broadcast, a success also broadcasts the challenge
        // and runs the count-up, and the buttons are set with the returned lottery URL and
        // challenge.
        if (result.error_code == 0) {
            sendVirtualRoleBroadcast(result.virtualRole);
            if (isBackPressed) {
                sendChallengeBroadcast(result.challenge);
                showEarnedScore(result.challenge);
            }
            showResultButtons(result.lottery_url, result.challenge);
        } else {
            // A server-side failure offers the same resubmit or quit choice as a network failure,
            // with the server's message shown.
            showDialogWithActions("提示", "提交结果失败：" + result.message, "重新提交", "退出",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitScore();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quit();
                        }
                    });
        }
    }

    private void showResultButtons(final String lotteryUrl, final SubmitScoreResult.Challenge challenge) {
        // The close button is always offered. On success the main button claims the champion
        // rewards directly, shakes the box for challenge rewards, or opens the lottery box. The
        // box text shows its stamina cost when that cost is positive.
        submitBtn.setEnabled(true);
        submitClose.setVisibility(View.VISIBLE);
        submitClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quit();
            }
        });
        if (isBackPressed) {
            if (challenge != null && challenge.be_champion) {
                submitBtn.setText("领取盟主奖励");
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRewards(challenge.rewards);
                    }
                });
            } else if (challenge != null && challenge.success) {
                submitBtn.setText("领取挑战奖励");
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubmitResult(challenge.rewards);
                    }
                });
            } else {
                if (virtualRole.external_info.config.sp_consume_each_lottery > 0) {
                    submitSpCost.setText("（需消耗" + virtualRole.external_info.config.sp_consume_each_lottery + "点体力）");
                }
                submitBtn.setText("开启宝箱");
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLotteryBox(lotteryUrl);
                    }
                });
            }
        } else {
            // On failure a random tip from GameUtils.failTips replaces the title, and the main
            // button only quits.
            Random random = new Random();
            int i = random.nextInt(GameUtils.failTips.length);
            submitTitle.setText(GameUtils.failTips[i]);
            submitBtn.setText("继续闯关");
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
        }
    }

    private void sendChallengeBroadcast(final SubmitScoreResult.Challenge challenge) {
        // The challenge JSON is attached only when there is one. The task id is always sent.
        Intent intent = new Intent("jalrorix.action.Challenge");
        if (challenge != null) {
            Gson gson = new Gson();
            String s = gson.toJson(challenge);
            intent.putExtra("Challenge", s);
        }
        intent.putExtra("tasksBean", task.id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Broadcasts the updated role as JSON, so other screens can refresh stamina and profile data.
     */
    private void sendVirtualRoleBroadcast(final VirtualRoleBean virtualRole) {
        Intent intent = new Intent("jalrorix.action.virtualRole");
        Gson gson = new Gson();
        String s = gson.toJson(virtualRole);
        intent.putExtra("virtualRole", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void openLotteryBox(final String lotteryUrl) {
        // Guests are asked to log in instead. Players without enough stamina for a lottery get a
        // dialog that closes the screen.
        if (!AppUtils.isLoggedIn(getApplicationContext())) {
            showDialogWithActions("提示", "您当前是试玩，开启宝箱需要登录哦！", "登录", "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentUtil.openLogin();
                            quit();
                        }
                    }, null);
            return;
        }
        if (!PowerStore.hasEnoughPower(this, virtualRole.external_info.config.sp_consume_each_lottery)) {
            showDialog("提示", "您的体力不足，无法打开宝箱！", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }
        submitBtn.setEnabled(false);
        submitBtn.setText("正在打开宝箱...");
        // The box shakes until the request ends. onError and onComplete both cancel the shake.
        final ObjectAnimator animator = startSubmitBlink();
        gameController.getLottery(lotteryUrl)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<LotteryResult, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(@NonNull LotteryResult lotteryResult) throws Exception {
                        GameActivity.this.lotteryResult = lotteryResult;

                        sendVirtualRoleBroadcast(lotteryResult.virtualRole);

                        return prepareRewardsTask();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        animator.cancel();

                        submitBtn.setEnabled(true);

                        showDialogWithActions("提示", "开启宝箱失败，点击重试", "重试", "退出",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openLotteryBox(lotteryUrl);
                                    }
                                }, null);
                    }

                    @Override
                    public void onNext(Boolean isLegend) {
                        // Rewards are shown only when the thumbnail step returned true and the
                        // server reported no error. Error 403 means too little stamina, and any
                        // other code is shown to the player.
                        if (isLegend && lotteryResult.error_code == 0) {
                            submitSpCost.setVisibility(View.GONE);
                            showSubmitResult(lotteryResult.rewards);
                        } else {
                            submitBtn.setEnabled(true);
                            if (lotteryResult.error_code == 403) {
                                showDialog("提示", "开启宝箱失败，您的体力不足", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        quit();
                                    }
                                });
                            } else {
                                showDialog("提示", "开启宝箱失败，错误码：" + lotteryResult.error_code, "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        quit();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        animator.cancel();
                    }
                });
    }
    ImageView headerIcon;
    /**
     * Last whole second shown by the countdown. Ticks arrive every 100 ms, so this makes the
     * per-second sound and flash fire once per second.
     */
    private int lastSecond;
    private ImageView answerMark;
    /** 题目内容文本框 */
    private TextView contentView;
    /** 图片排序的选项控件 */
    private ImageView[] imageChoiceChecks;
    /**
     * The eight slot labels of the audio-sort layout. They are null when the current exercise uses
     * another layout, which is how the sort handlers tell the layouts apart.
     */
    private TextView[] scoreTexts;
    /**
     * Item buttons of the text-sort answer area, in the same shuffled order as
     * destination_sequence.
     */
    private TextItemView[] textItems;
    /** 图片选择题的答案选项 */
    private ImageItemView[] imageItems;
    /** 使用对错状态检查的控件 */
    private ImageView checkIcon;
    /**
     * Set after any wrong answer on the current exercise and cleared when the next one loads. A
     * later correct answer passes it to ScoreCalculator.
     */
    private boolean hadWrongAnswer;

    private Observable<Boolean> prepareRewardsTask() {
        // Returns false for error 403 and true otherwise. Only missing card thumbnails are
        // downloaded, and a failed download still returns true because showRewards falls back to a
        // placeholder image.
        final List<RewardsBean> rewards = lotteryResult.rewards;
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (lotteryResult.error_code == 403) {
                    return false;
                }
                if (rewards == null || rewards.isEmpty()){
                    return true;
                }
                for (RewardsBean rewardsBean : rewards) {
                    if (rewardsBean.type.equals("card") && !TextUtils.isEmpty(rewardsBean.thumb)) {
                        //需要下载图片
                        File file = FileUtils.getCacheFile(getApplicationContext(), rewardsBean.thumb);
                        if (!file.exists()) {
                            NetworkUtils.downloadFile(getOkHttpClient(), rewardsBean.thumb, file);
                        }
                    }
                }
                return true;
            }
        });
    }

    private ObjectAnimator startSubmitBlink() {
        // The shake repeats without end every 500 ms. The caller must cancel the returned
        // animator.
        ObjectAnimator blink = GameUtils.shake(submitBox, 1);
        blink.setDuration(500);
        blink.setInterpolator(GameUtils.linearInterpolator);
        blink.setRepeatCount(ValueAnimator.INFINITE);
        blink.setRepeatMode(ValueAnimator.RESTART);
        blink.removeAllListeners();
        blink.start();
        return blink;
    }

    private void showSubmitResult(final List<RewardsBean> rewards) {
        //结束动画
        ObjectAnimator blink = GameUtils.shake(submitBox, 1);
        blink.setDuration(500);
        blink.setInterpolator(GameUtils.linearInterpolator);
        blink.setRepeatCount(1);
        blink.setRepeatMode(ValueAnimator.RESTART);
        blink.removeAllListeners();
        blink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                submitBox.setImageResource(R.drawable.bdc_gq_bx2);
                submitTitle.setVisibility(View.GONE);
                showRewards(rewards);
            }
        });
        blink.start();
    }

    private void showRewards(List<RewardsBean> rewards) {
        // Once the rewards show, the main button only quits. A shadow fades in behind the rewards
        // over 500 ms.
        playSoundDefault(6);

        submitBtn.setText("继续闯关");
        submitBtn.setEnabled(true);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        submitResultShadow.setVisibility(View.VISIBLE);
        submitResultShadow.setAlpha(0);
        ObjectAnimator animatorBtn = ObjectAnimator.ofPropertyValuesHolder(submitResultShadow,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        animatorBtn.setInterpolator(GameUtils.linearInterpolator);
        animatorBtn.setDuration(500);
        animatorBtn.start();

        if (rewards == null || rewards.isEmpty()) {
            return;
        }
        // Each reward type has one fixed view, so when a type appears twice, the later reward
        // overwrites the earlier one. A card shows its cached thumbnail or a placeholder, and
        // tapping it opens cardUrl.
        for (RewardsBean rewardsBean : rewards) {
            if (rewardsBean.type.equals("card")) {
                submitReward2.setVisibility(View.VISIBLE);
                File rewardIconFile = FileUtils.getCacheFile(getApplicationContext(), rewardsBean.thumb);
                if (rewardIconFile.exists()) {
                    submitReward2.setImageURI(Uri.fromFile(rewardIconFile));
                } else {
                    submitReward2.setImageResource(R.drawable.bdc_lhgl_zw);
                }
                submitReward2.setScaleX(0);
                submitReward2.setScaleY(0);
                SpringAnimation scaleX = new SpringAnimation(submitReward2,
                        DynamicAnimation.SCALE_X, 1f);
                scaleX.getSpring().setStiffness(1500);
                scaleX.getSpring().setDampingRatio(0.3f);
                scaleX.start();
                SpringAnimation scaleY = new SpringAnimation(submitReward2,
                        DynamicAnimation.SCALE_Y, 1f);
                scaleY.getSpring().setStiffness(1500);
                scaleY.getSpring().setDampingRatio(0.3f);
                scaleY.start();

                submitReward2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.openUrl(cardUrl);
                    }
                });
            } else if (rewardsBean.type.equals("score")) {
                submitRewardScore.setVisibility(View.VISIBLE);
                submitRewardScore.setAlpha(0);
                submitRewardScore.setText("奖励经验值\n" + "+" + rewardsBean.count);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitRewardScore,
                        PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
                animator.setInterpolator(GameUtils.linearInterpolator);
                animator.setDuration(200);
                animator.start();
            } else if (rewardsBean.type.equals("sp")) {
                submitReward1.setVisibility(View.VISIBLE);
                submitReward1Text.setVisibility(View.VISIBLE);
                submitReward1Text.setAlpha(0);
                submitReward1Text.setText("体力+" + rewardsBean.count);
                submitReward1.setScaleX(0);
                submitReward1.setScaleY(0);
                SpringAnimation scaleX = new SpringAnimation(submitReward1,
                        DynamicAnimation.SCALE_X, 1f);
                scaleX.getSpring().setStiffness(1500);
                scaleX.getSpring().setDampingRatio(0.3f);
                scaleX.start();
                SpringAnimation scaleY = new SpringAnimation(submitReward1,
                        DynamicAnimation.SCALE_Y, 1f);
                scaleY.getSpring().setStiffness(1500);
                scaleY.getSpring().setDampingRatio(0.3f);
                scaleY.start();
                scaleX.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitReward1Text,
                                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
                        animator.setInterpolator(GameUtils.linearInterpolator);
                        animator.setDuration(200);
                        animator.start();
                    }
                });
            }
        }
    }

    private void share() {
        // The share texts and links come from the role's share_setting map. The first image
        // argument is passed as null.
        if (!AppUtils.isNetworkConnected(this)) {
            IntentUtil.showNetworkError();
        } else {
            String imgUrl = null;
            String imageUrl = virtualRole.external_info.config.share_setting.get("url_image");
            String url = virtualRole.external_info.config.share_setting.get("url_link");
            String title = virtualRole.external_info.config.share_setting.get("share_title");
            String friend = virtualRole.external_info.config.share_setting.get("share_friend");
            String content = virtualRole.external_info.config.share_setting.get("share_content");
            showShare(imgUrl, imageUrl, url, title, friend, content, null);
        }
    }

    private void updateIndexText(int index) {
        // PK shows progress on the bar at index + 2; for example, index 0 fills 2 of size + 1.
        // Other modes show text such as "3/10" for index 2 of 10.
        if (gameMode == 1) {
            selfProgress.setProgress(index + 1 + 1);
        } else {
            hintLabel.setText((index + 1) + "/" + exercises.size());
        }
    }

    private void updateProgress(int index, int passedCount, boolean animRequired) {
        // myProgress is index + 2, capped at the exercise count from the last index onward. With
        // 10 exercises, index -1 sets the bar to 2, and index 8 or 9 sets it to 11. passedCount
        // here is the parameter, the opponent's score for that step, which is added to the total.
        int myProgress = index >= exercises.size() - 1 ? exercises.size() : index + 2;
        opponentProgress.setProgress(myProgress + 1);
        this.retryCount += passedCount;
        pkProgressText2.setText(String.valueOf(this.retryCount));
        if (animRequired) {
            pulseView(pkProgressText2, 150);
        }
    }

    private void updateStarCount(boolean animRequired, int starCount) {
        // PK writes the score to the header label. Other modes use the score text but pulse the
        // score icon.
        if (gameMode == 1) {
            comboLabel.setText(String.valueOf(starCount));
            if (animRequired) {
                pulseView(comboLabel, 150);
            }
        } else {
            hintText2.setText(String.valueOf(starCount));
            if (animRequired) {
                pulseView(scoreIcon, 150);
            }
        }
    }

    private void updateCountdown(long millisUntilFinished) {
        // Seconds are truncated, so 9950 ms shows as 9. From 10 s down, each new second plays a
        // tick, flashes the text red for 200 ms and blinks both screen edges.
        int second = (int) (millisUntilFinished / 1000);
        if (gameMode == 1) {
            if (second != lastSecond) {
                lastSecond = second;
                lifeLabel.setText(lastSecond + "秒");
                if (lastSecond <= 10) {
                    playSoundDefault(3);
                    lifeLabel.setTextColor(Color.RED);
                    lifeLabel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lifeLabel.setTextColor(Color.WHITE);
                        }
                    }, 200);
                    flashView(errorBlinkLeft, 250);
                    flashView(errorBlinkRight, 250);
                }
            }
        } else {
            if (second != lastSecond) {
                lastSecond = second;
                if (lastSecond <= 10) {
                    playSoundDefault(3);
                    countdownText2.setTextColor(Color.RED);
                    countdownText2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdownText2.setTextColor(Color.WHITE);
                        }
                    }, 200);
                    flashView(errorBlinkLeft, 250);
                    flashView(errorBlinkRight, 250);
                }
            }
            // Outside PK the time text is updated on every tick, not only when the second changes.
            countdownText2.setText(AppUtils.formatSeconds((int) millisUntilFinished));
        }
    }

    private void updateLifeCount(boolean animRequired, int livesLeft) {
        // Shows the lives left. When animated, the text turns red while the icon shakes for 200
        // ms, and both edges flash for 500 ms each way.
        lifeText.setText(String.valueOf(livesLeft));
        if (!animRequired) {
            return;
        }
        lifeText.setTextColor(Color.RED);
        ObjectAnimator animator = GameUtils.shake(lifeIcon,
                AppUtils.dp2px(this, 4)).setDuration(200);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lifeText.setTextColor(Color.WHITE);
            }
        });
        animator.start();
        flashView(errorBlinkLeft, 500);
        flashView(errorBlinkRight, 500);
    }

    private void flashView(final View view, long duration) {
        // Fades in and back out. The reverse repeat makes the total 2 x duration, and the view is
        // hidden again at the end.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void pulseView(View view, long duration) {
        // Doubles the size and returns, taking 2 x duration in total.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f));
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    private void nextExercise() {
        // At the last exercise: review mode says there is nothing more, PK submits the match, and
        // practice and check mode end the round as a success.
        if (exerciseIndex >= exercises.size() - 1) {
            if (gameMode == 3) {
                showDialog("提示", "后面没有更多啦", "确定", null);
            } else if (gameMode == 1) {
                finishRound();
            } else {
                endGame(true);
            }
            return;
        }
        // Pending MESSAGE_AUDIO_FEEDBACK and playback belong to the exercise being left, so both
        // are cleared before the index moves.
        handler.removeMessages(MESSAGE_AUDIO_FEEDBACK);
        getExoUtil().stop();
        exerciseIndex++;
        // The index text and state change before the slide, so taps during the 200 ms transition
        // find no stale views.
        updateIndexText(exerciseIndex);
        resetState();

        // The question slides out first, then the answer area, and only after both are emptied is
        // the next exercise built.
        slideOut(questionLayout, new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                questionLayout.removeAllViews();
                slideOut(answerLayout, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        answerLayout.removeAllViews();
                        loadCurrentExercise();
                    }
                });
            }
        });
    }

    private void previousExercise() {
        // The first exercise has no predecessor. Otherwise this runs the same clear-and-slide
        // sequence as nextExercise, going backwards.
        if (exerciseIndex <= 0) {
            showDialog("提示", "前面没有更多啦", "确定", null);
            return;
        }
        handler.removeMessages(MESSAGE_AUDIO_FEEDBACK);
        getExoUtil().stop();
        exerciseIndex--;

        updateIndexText(exerciseIndex);
        resetState();
        slideOut(questionLayout, new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                questionLayout.removeAllViews();
                slideOut(answerLayout, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        answerLayout.removeAllViews();
                        loadCurrentExercise();
                    }
                });
            }
        });
    }

    private void usePrompt() {
        // Taps within 300 ms of the last one are dropped. A prompt is also refused while one is in
        // use or an answer is being judged.
        if (System.currentTimeMillis() - timestamp < 300) {
            return;
        }
        timestamp = System.currentTimeMillis();
        if (isPaused || busy) {
            return;
        }
        // Each prompt takes one from task.prompt and reveals the current answer.
        if (task.prompt > 0) {
            isPaused = true;
            task.prompt--;
            promptText.setText("×" + task.prompt);
            prepareAnswerInput();
        } else {
            showDialog("提示", "本次闯关答案提示次数已用完",
                    "确定", null);
        }
    }

    private void prepareAnswerInput() {
        // Reveals the answer for the current type. Choice types judge the correct item, which
        // records it as a correct answer. Spelling types reset the input, sort types fill every
        // slot in order, and math clears the active cell.
        switch (currentExercise.type) {
            case "单词选择文字题":
            case "标题选择文字题":
            case "文字回显题":
            case "语音选择文字题":
            case "图片选择文字题":
            case "语音选择图片题":
            case "文字选择图片题":
            case "句子选择文字题":
            case "文字句子判断题":
            case "对话选择文字题":
            case "篇章选择文字题":
                // Nothing is revealed when the correct item was never found.
                if (answerView == null || correctCheck == null) {
                    break;
                }
                checkChoiceResult(answerView, correctCheck);
                break;
            case "文字单词拼写题":
            case "语音单词拼写题":
            case "图片单词拼写题":
            case "文字单词默写题":
            case "语音单词默写题":
            case "图片单词默写题":
                if (inputView == null) {
                    break;
                }
                inputView.reset();
                break;
            case "文字图片排序题":
            case "语音图片排序题":
            case "语音文字排序题":
            case "语音矩阵排序题":
            case "文字匹配排序题":
            case "句子对话排序题":
                // Sort types rely on sortSlots having been created by the answer builder of the
                // current exercise.
                resetSortAnswers();
                break;
            case "数学视算模板题":
                if (mathView == null) {
                    break;
                }
                mathView.clearActive();
                break;
        }
    }

    private void loadCurrentExercise() {
        // Nothing is built once the round is being submitted or has ended.
        if (matchState == 6) {
            return;
        }
        hadWrongAnswer = false;
        // Every new exercise clears the wrong-answer flag and restarts the answer clock.
        startTime = System.currentTimeMillis();
        currentExercise = exercises.get(exerciseIndex);
        if (exerciseIdView.isShown()) {
            exerciseIdView.setText(String.valueOf(currentExercise.id));
        }
        Logger2.e("parseCurrentExercise: " + currentExercise.id + ", "
                + currentExercise.type
                + ", currentIndex=" + exerciseIndex);
        // The type string picks a question builder for questionLayout and an answer builder for
        // answerLayout. The order matters: sort answers fill sortSlots, which the question views
        // read.
        switch (currentExercise.type) {
            case "单词选择文字题":
            case "标题选择文字题":
            case "句子选择文字题":
            case "文字句子判断题":
            case "对话选择文字题":
                showTextQuestion();
                addTextAnswer();
                break;
            case "语音选择文字题":
                showAudioQuestion();
                addTextAnswer();
                break;
            case "图片选择文字题":
                showImageQuestion();
                addTextAnswer();
                break;
            case "语音选择图片题":
                showAudioQuestion();
                addImageAnswer();
                break;
            case "文字选择图片题":
                showTextQuestion();
                addImageAnswer();
                break;
            case "文字单词拼写题":
                // The bean's answer is overwritten, so a later visit to the same exercise passes
                // the already converted text through spellOut again.
                currentExercise.answer = GameUtils.spellOut(currentExercise.answer);
                showTextInputQuestion(true);
                addKeyboard();
                break;
            case "语音单词拼写题":
                currentExercise.answer = GameUtils.spellOut(currentExercise.answer);
                showReadAloudInputQuestion(true);
                addKeyboard();
                break;
            case "图片单词拼写题":
                currentExercise.answer = GameUtils.spellOut(currentExercise.answer);
                addImageInputQuestion(true);
                addKeyboard();
                break;
            case "文字单词默写题":
                showTextInputQuestion(false);
                addKeyboard();
                break;
            case "语音单词默写题":
                showReadAloudInputQuestion(false);
                addKeyboard();
                break;
            case "图片单词默写题":
                addImageInputQuestion(false);
                addKeyboard();
                break;
            case "文字回显题":
                showTextShowQuestion();
                addTextAnswer();
                break;
            case "文字图片排序题":
                showImageSortQuestion(false);
                addImageSortAnswer();
                break;
            case "语音图片排序题":
                showImageSortQuestion(true);
                addImageSortAnswer();
                break;
            case "语音文字排序题":
            case "语音矩阵排序题":
                showAudioSortQuestion(true);
                addTextSortAnswer(false);
                break;
            case "文字匹配排序题":
                showAudioSortQuestion(false);
                addTextSortAnswer(false);
                break;
            case "句子对话排序题":
                showTextSortQuestion();
                addTextSortAnswer(true);
                break;
            case "数学视算模板题":
                addMathQuestion();
                initKeyboard();
                break;
            case "篇章选择文字题":
                showParagraphQuestion();
                addTextAnswer();
                break;
            // Unknown types are skipped by moving on. The slide-in below never runs for them.
            default:
                nextExercise();
                return;
        }

        // The question slides in, then the answer area, unless the round ended in between. Input
        // then opens, and modes 2 and 3 reveal the answer straight away.
        slideIn(questionLayout, new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                if (matchState == 6) {
                    return;
                }
                slideIn(answerLayout, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        busy = false;
                        if (gameMode == 2 ||
                                gameMode == 3) {
                            prepareAnswerInput();
                        }
                    }
                });
            }
        });
    }
    private ImageView resultImage;
    /**
     * Slot i holds the item placed at position i, or null. The array length equals
     * destination_sequence, and an answer is right only when each slot's item has index i.
     */
    private TaskInfo.ExercisesBean.ContentBean[] sortSlots;//放置答案的容器

    private void resetState() {
        // Clears every per-exercise view reference and the clip list. The sort and check handlers
        // test these fields for null, so they do not act on views of the previous exercise.
        isPaused = false;

        gifDrawable = null;

        inputView = null;
        mathView = null;
        checkIcon = null;
        feedbackText = null;

        answerIndex = 0;
        answerView = null;
        resultImage = null;

        sortSlots = null;

        imageChoiceChecks = null;
        scoreTexts = null;

        textItems = null;
        imageItems = null;

        contentView = null;

        answerLog.clear();
    }

    private void slideOut(View view, ViewPropertyAnimatorListener listener) {
        // Moves the view one screen width to the right over 100 ms. It stays there until slideIn
        // moves it back.
        ViewCompat.animate(view)
                .translationX(screenWidth)
                .setDuration(100L)
                .setInterpolator(GameUtils.accelerateInterpolator)
                .setListener(null)
                .setListener(listener)
                .start();
    }

    private void slideIn(View view, ViewPropertyAnimatorListener listener) {
        // Places the view one screen width to the left, makes it visible, and slides it to 0 over
        // 100 ms.
        view.setTranslationX(-screenWidth);
        view.setVisibility(View.VISIBLE);

        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(view)
                .translationX(0)
                .setDuration(100L)
                .setInterpolator(GameUtils.decelerateInterpolator)
                .setListener(null);
        viewPropertyAnimatorCompat.setListener(listener);

        viewPropertyAnimatorCompat.start();
    }

    /** 播放列表 */
    private void playAudioList(List<String> list) {
        // Each entry plays from its local file when that exists, and otherwise the string itself
        // is parsed as a URI.
        Uri[] uris = new Uri[list.size()];
        for (int i = 0; i < uris.length; i++) {
            String s = list.get(i);
            Logger2.debug("playAudioList: " + s);
            File file = FileUtils.getFile(this, s);
            uris[i] = file.exists() ? Uri.fromFile(file) : Uri.parse(s);
        }
        getExoUtil().play(uris);
    }

    /** 图片类的展示题目 */
    private void showImageQuestion() {
        // Builds the image question and loads the picture from its local file.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        ImageView image = (ImageView) viewGroup.findViewById(R.id.question_image);

        title.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            Glide.with(this)
                    .load(FileUtils.getFile(this, currentExercise.question.content))
                    .into(image);
        }
    }

    /** 语音的展示题目 */
    private void showAudioQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_audio_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        ImageView image = (ImageView) viewGroup.findViewById(R.id.question_audio);

        // If the animated drawable cannot be built, a static image is used. It is then parked on
        // its last frame and stopped, and playStateChange starts it while audio plays.
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.bdc_tm_read1);
            image.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            image.setImageResource(R.drawable.bdc_tm_read1);
        }
        gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
        gifDrawable.stop();
        title.setText(currentExercise.question.prompt);

        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            // The clip is queued in answerLog, so both the replay tap and the automatic playback
            // use the same list.
            answerLog.add(currentExercise.question.content);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudioList(answerLog);
                }
            });

            // MESSAGE_AUDIO_FEEDBACK is posted only when there is audio, 300 ms after the view is
            // added.
            handler.sendEmptyMessageDelayed(MESSAGE_AUDIO_FEEDBACK, 300L);
        }
    }

    /** 文本展示题目 */
    private void showTextShowQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_show_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        // feedbackText becomes the target that checkChoiceResult flies the chosen text into.
        feedbackText = (TextView) viewGroup.findViewById(R.id.question_result);

        feedbackText.setTypeface(typeface);

        title.setText(currentExercise.question.prompt);
    }

    /** 文本的阅读文本 */
    private void showTextQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        TextView content = (TextView) viewGroup.findViewById(R.id.question_content);

        title.setTypeface(typeface);
        title.setText(currentExercise.question.prompt);

        if (!TextUtils.isEmpty(currentExercise.question.content)) {

            content.setTypeface(typeface);
            // Question content may hold HTML, so it is rendered through Html.fromHtml. Empty
            // content hides the view.
            content.setText(Html.fromHtml(currentExercise.question.content));
        } else {
            content.setVisibility(View.GONE);
        }
    }

    /** 朗读全文的语段展示 */
    private void showParagraphQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_paragraph_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        TextView paragraph = (TextView) viewGroup.findViewById(R.id.question_paragraph);
        TextView reference = (TextView) viewGroup.findViewById(R.id.question_content);

        // The paragraph scrolls inside its own view, so long passages fit.
        paragraph.setMovementMethod(new ScrollingMovementMethod());

        title.setText(currentExercise.question.prompt);
        paragraph.setText(currentExercise.question.content);
        reference.setText(currentExercise.question.reference);
    }

    /** 展示填空题目的任务 */
    private void showTextInputQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_input_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        inputView = (TextInputView) viewGroup.findViewById(R.id.question_input);
        checkIcon = (ImageView) viewGroup.findViewById(R.id.input_check);
        TextView content = (TextView) viewGroup.findViewById(R.id.question_content);

        title.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            content.setText(Html.fromHtml(currentExercise.question.content));
        } else {
            content.setVisibility(View.GONE);
        }
        // The boolean is true for the spelling types and false for the dictation types.
        inputView.setTemplate(currentExercise.answer, answer);
    }

    /** 展示填空朗读 */
    private void showReadAloudInputQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_input_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        inputView = (TextInputView) viewGroup.findViewById(R.id.question_input);
        checkIcon = (ImageView) viewGroup.findViewById(R.id.input_check);
        TextView content = (TextView) viewGroup.findViewById(R.id.question_content);

        // Same as the text input question, but with a read-aloud button whose animated icon sits
        // left of its text. The clip plays 300 ms after the view is added.
        content.setCompoundDrawablePadding(AppUtils.dp2px(this, 6.0F));
        try {
            gifDrawable = new GifDrawable(getResources(), R.drawable.bdc_tm_read2);
            content.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdc_tm_read2, 0, 0, 0);
        }
        gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
        gifDrawable.stop();
        content.setText("朗读");
        title.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            answerLog.add(currentExercise.question.content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAudioList(answerLog);
                }
            });

            handler.sendEmptyMessageDelayed(MESSAGE_AUDIO_FEEDBACK, 300L);
        }

        inputView.setTemplate(currentExercise.answer, answer);
    }

    /** 文本排序的题目 */
    private void showTextSortQuestion() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_question2, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Setting contentView makes onSortItemClicked and resetSortAnswers take the fill-in-text
        // path for this exercise.
        checkIcon = (ImageView) viewGroup.findViewById(R.id.sort_check);
        questionLayout.addView(viewGroup, layoutParams);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        contentView = (TextView) viewGroup.findViewById(R.id.question_content);

        contentView.setTypeface(typeface);

        title.setText(currentExercise.question.prompt);
        fillSourceText();
    }

    /** 对于文本的优化填充项目 */
    private void fillSourceText() {
        // The text is rebuilt from scratch on each change. index counts blanks across every text
        // item in order, so blank k always shows sortSlots[k].
        SpanBuilder spanBuilder = new SpanBuilder();
        int index = 0;
        for (TaskInfo.ExercisesBean.ContentBean contentBean : currentExercise.source_sequence) {
            if (TextUtils.isEmpty(contentBean.content_type)) {
                continue;
            }
            if (contentBean.content_type.equals("文字")) {
                String[] strings;
                boolean needLead = false;
                // Text with <br> is split into paragraphs. Each paragraph gets a 24 dp indent on
                // every line after its first.
                if (contentBean.content.contains("<br>")) {
                    needLead = true;
                    strings = contentBean.content.split("<br>");
                } else {
                    strings = new String[]{contentBean.content};
                }

                for (String s : strings) {
                    // A space is put after every ] so a blank followed by other characters becomes
                    // its own token. Example: "is [a]." becomes "is [a] .", giving tokens "is",
                    // "[a]" and ".". A space is put back between tokens, except right after a
                    // token ending in ], where only an original space (an empty token) adds one.
                    String[] split = s.replaceAll("\\]", "] ").split(" ");
                    SpanBuilder builder = new SpanBuilder();
                    String prevToken = null;
                    for (String s1 : split) {
                        if (prevToken != null && !prevToken.endsWith("]")) {
                            builder.append(' ');
                        }
                        prevToken = s1;
                        Matcher matcher = bracketPattern.matcher(s1);
                        if (matcher.find()) {
                            String group = matcher.group(0);
                            String name = matcher.group(1);
                            int start = s1.indexOf(group);
                            int end = start + group.length();
                            builder.append(s1.substring(0, start));

                            // A filled blank shows its item underlined, with a space on each side.
                            // A name starting with @ shows the item capitalized.
                            if (sortSlots != null && index < sortSlots.length && sortSlots[index] != null) {
                                String s2;
                                if (name.startsWith("@")) {
                                    s2 = GameUtils.capitalize(sortSlots[index].content);
                                } else {
                                    s2 = sortSlots[index].content;
                                }
                                builder.append(' ');
                                builder.append(s2, new UnderlineSpan());
                                builder.append(' ');
                            } else {
                                //填充index位置的填空
                                builder.append(" ______ ");
                            }
                            builder.append(s1.substring(end));

                            index++;
                        } else {
                            builder.append(s1);
                        }
                    }
                    if (needLead) {
                        spanBuilder.append(builder, new LeadingMarginSpan.Standard(0, AppUtils.dp2px(this, 24.0F)));
                    } else {
                        spanBuilder.append(builder);
                    }
                    // Each piece of text ends with a newline, so every paragraph starts on its own
                    // line.
                    spanBuilder.append('\n');
                }
            }
        }

        contentView.setText(spanBuilder);
    }

    /** 展示图片排序任务 */
    private void showImageSortQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_sort, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        checkIcon = (ImageView) viewGroup.findViewById(R.id.sort_check);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        TextView audio = (TextView) viewGroup.findViewById(R.id.question_audio);

        //图片的相关信息
        TextView[] texts = new TextView[4];
        texts[0] = (TextView) viewGroup.findViewById(R.id.text_sort_1);
        texts[1] = (TextView) viewGroup.findViewById(R.id.text_sort_2);
        texts[2] = (TextView) viewGroup.findViewById(R.id.text_sort_3);
        texts[3] = (TextView) viewGroup.findViewById(R.id.text_sort_4);

        imageChoiceChecks = new ImageView[4];
        imageChoiceChecks[0] = (ImageView) viewGroup.findViewById(R.id.item_sort_1);
        imageChoiceChecks[1] = (ImageView) viewGroup.findViewById(R.id.item_sort_2);
        imageChoiceChecks[2] = (ImageView) viewGroup.findViewById(R.id.item_sort_3);
        imageChoiceChecks[3] = (ImageView) viewGroup.findViewById(R.id.item_sort_4);

        title.setText(currentExercise.question.prompt);

        if (answer) {
            // For the audio variant one slot is shown per item to place.
            for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
                texts[i].setVisibility(View.VISIBLE);
                imageChoiceChecks[i].setVisibility(View.VISIBLE);
                imageChoiceChecks[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSortImageClick(view);
                    }
                });
            }

            // With more than one source item, each of the first four clips is preceded by an order
            // clip. For example, three clips give order0, clip a, order1, clip b, order2, clip c.
            boolean has_title = currentExercise.source_sequence.size() > 1;
            int count = 0;
            for (TaskInfo.ExercisesBean.ContentBean contentBean : currentExercise.source_sequence) {
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("语音")) {
                    if (has_title && count < 4)
                        answerLog.add(gameType == 2 ? questionSoundPaths[count] : numberSoundPaths[count]);
                    answerLog.add(contentBean.content);
                    count++;
                }
            }

            if (!answerLog.isEmpty()) {
                audio.setCompoundDrawablePadding(AppUtils.dp2px(this, 6.0F));
                try {
                    gifDrawable = new GifDrawable(getResources(), R.drawable.bdc_tm_read2);
                    gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
                    gifDrawable.stop();
                    audio.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    audio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdc_tm_read2, 0, 0, 0);
                }
                audio.setVisibility(View.VISIBLE);
                audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudioList(answerLog);
                    }
                });

                // The queued clips start 300 ms after the view is built, and the button replays
                // them.
                handler.sendEmptyMessageDelayed(MESSAGE_AUDIO_FEEDBACK, 300L);
            }
        } else {
            // The text variant shows a slot, with its caption, at the same position as each text
            // item.
            for (int i = 0; i < currentExercise.source_sequence.size(); i++) {
                TaskInfo.ExercisesBean.ContentBean contentBean = currentExercise.source_sequence.get(i);
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("文字")) {
                    texts[i].setText(contentBean.content);

                    texts[i].setVisibility(View.VISIBLE);
                    imageChoiceChecks[i].setVisibility(View.VISIBLE);
                    imageChoiceChecks[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSortImageClick(view);
                        }
                    });
                }
            }
        }

        refreshImageSort();
    }

    private void refreshImageSort() {
        // A visible slot with an item shows that item's image, and every other slot is cleared.
        // The slot at answerIndex gets the selected background.
        if (imageChoiceChecks == null) {
            return;
        }
        for (int i = 0; i < imageChoiceChecks.length; i++) {
            if (imageChoiceChecks[i].isShown() && sortSlots != null && sortSlots[i] != null) {
                Glide.with(this)
                        .load(FileUtils.getFile(this, sortSlots[i].content))
                        .into(imageChoiceChecks[i]);
            } else {
                imageChoiceChecks[i].setImageDrawable(null);
            }

            if (i == answerIndex) {
                imageChoiceChecks[i].setBackgroundResource(R.drawable.bdc_image_sort_checked_bg);
            } else {
                imageChoiceChecks[i].setBackgroundResource(R.drawable.bdc_image_sort_bg);
            }
        }
    }

    /** 选择图片的事件 */
    private void onSortImageClick(View view) {
        // Review mode is read-only, and taps within 100 ms of the last one are dropped.
        if (gameMode == 3)
            return;
        if (System.currentTimeMillis() - timestamp < 100L) {
            return;
        }
        timestamp = System.currentTimeMillis();

        playSoundDefault(0); // 点击
        TaskInfo.ExercisesBean.ContentBean tempBean = null;
        // The tapped slot becomes the target and is emptied.
        for (int i = 0; i < imageChoiceChecks.length; i++) {
            if (imageChoiceChecks[i] == view) {
                answerIndex = i;
                tempBean = sortSlots[i];
                sortSlots[i] = null;
            }
        }

        // imageItems[i] shows destination_sequence.get(i), since both follow the same shuffled
        // order. The answer item whose index matches the removed one goes back to state 0, so it
        // can be chosen again.
        for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
            if (tempBean != null && currentExercise.destination_sequence.get(i).index == tempBean.index) {
                imageItems[i].setState(0);
            }
        }

        refreshImageSort();
    }

    private void showAudioSortQuestion(boolean answer) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_audio_sort_question, questionLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(viewGroup, layoutParams);

        checkIcon = (ImageView) viewGroup.findViewById(R.id.sort_check);

        TextView title = (TextView) viewGroup.findViewById(R.id.question_title);
        TextView audio = (TextView) viewGroup.findViewById(R.id.question_audio);

        //用于显示顺序的对应数字
        TextView[] indexes = new TextView[8];
        indexes[0] = (TextView) viewGroup.findViewById(R.id.sort_index_1);
        indexes[1] = (TextView) viewGroup.findViewById(R.id.sort_index_2);
        indexes[2] = (TextView) viewGroup.findViewById(R.id.sort_index_3);
        indexes[3] = (TextView) viewGroup.findViewById(R.id.sort_index_4);
        indexes[4] = (TextView) viewGroup.findViewById(R.id.sort_index_5);
        indexes[5] = (TextView) viewGroup.findViewById(R.id.sort_index_6);
        indexes[6] = (TextView) viewGroup.findViewById(R.id.sort_index_7);
        indexes[7] = (TextView) viewGroup.findViewById(R.id.sort_index_8);

        //点线的xml
        View[] views = new View[8];
        views[0] = viewGroup.findViewById(R.id.sort_line_1);
        views[1] = viewGroup.findViewById(R.id.sort_line_2);
        views[2] = viewGroup.findViewById(R.id.sort_line_3);
        views[3] = viewGroup.findViewById(R.id.sort_line_4);
        views[4] = viewGroup.findViewById(R.id.sort_line_5);
        views[5] = viewGroup.findViewById(R.id.sort_line_6);
        views[6] = viewGroup.findViewById(R.id.sort_line_7);
        views[7] = viewGroup.findViewById(R.id.sort_line_8);


        scoreTexts = new TextView[8];
        scoreTexts[0] = (TextView) viewGroup.findViewById(R.id.sort_text_1);
        scoreTexts[1] = (TextView) viewGroup.findViewById(R.id.sort_text_2);
        scoreTexts[2] = (TextView) viewGroup.findViewById(R.id.sort_text_3);
        scoreTexts[3] = (TextView) viewGroup.findViewById(R.id.sort_text_4);
        scoreTexts[4] = (TextView) viewGroup.findViewById(R.id.sort_text_5);
        scoreTexts[5] = (TextView) viewGroup.findViewById(R.id.sort_text_6);
        scoreTexts[6] = (TextView) viewGroup.findViewById(R.id.sort_text_7);
        scoreTexts[7] = (TextView) viewGroup.findViewById(R.id.sort_text_8);

        title.setText(currentExercise.question.prompt);

        if (answer) {
            // The audio variant shows one slot per item to place and queues the order-numbered
            // clips, like the image-sort question.
            for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
                scoreTexts[i].setVisibility(View.VISIBLE);
                indexes[i].setVisibility(View.VISIBLE);
                views[i].setVisibility(View.VISIBLE);
                scoreTexts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSortTextClick(view, answer);
                    }
                });
            }

            boolean has_title = currentExercise.source_sequence.size() > 1;
            int count = 0;
            for (TaskInfo.ExercisesBean.ContentBean contentBean : currentExercise.source_sequence) {
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("语音")) {
                    if (has_title && count < 4)
                        answerLog.add(gameType == 2 ? questionSoundPaths[count] : numberSoundPaths[count]);
                    answerLog.add(contentBean.content);
                    count++;
                }
            }

            if (!answerLog.isEmpty()) {
                audio.setCompoundDrawablePadding(AppUtils.dp2px(this, 6.0F));
                try {
                    gifDrawable = new GifDrawable(getResources(), R.drawable.bdc_tm_read2);
                    gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
                    gifDrawable.stop();
                    audio.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    audio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdc_tm_read2, 0, 0, 0);
                }
                audio.setVisibility(View.VISIBLE);
                audio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playAudioList(answerLog);
                    }
                });

                handler.sendEmptyMessageDelayed(MESSAGE_AUDIO_FEEDBACK, 300L);
            }
        } else {
            // The text variant shows each text item as a hint in its own slot, which the chosen
            // item then covers.
            for (int i = 0; i < currentExercise.source_sequence.size(); i++) {
                TaskInfo.ExercisesBean.ContentBean contentBean = currentExercise.source_sequence.get(i);
                if (TextUtils.isEmpty(contentBean.content_type)) {
                    continue;
                }
                if (contentBean.content_type.equals("文字")) {
                    scoreTexts[i].setHint(contentBean.content);
                    scoreTexts[i].setTypeface(typeface);

                    scoreTexts[i].setVisibility(View.VISIBLE);
                    indexes[i].setVisibility(View.VISIBLE);
                    views[i].setVisibility(View.VISIBLE);
                    scoreTexts[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onSortTextClick(view, answer);
                        }
                    });
                }
            }
        }

        refreshTextChoiceState();
    }

    /**
     * Eight labels exist but there may be fewer slots, so the length check keeps the index in
     * range. Only the slot at answerIndex gets the selected background.
     */
    private void refreshTextChoiceState() {
        if (scoreTexts == null) {
            return;
        }
        for (int i = 0; i < scoreTexts.length; i++) {
            if (scoreTexts[i].isShown() && sortSlots != null && sortSlots.length > i && sortSlots[i] != null) {
                scoreTexts[i].setText(sortSlots[i].content);
            } else {
                scoreTexts[i].setText(null);
            }

            if (i == answerIndex) {
                scoreTexts[i].setBackgroundResource(R.drawable.bdc_text_choice_bg);
            } else {
                scoreTexts[i].setBackgroundResource(0);
            }
        }
    }

    private void onSortTextClick(View view, boolean answer) {
        // In review mode the audio variant is read-only, and the text variant toggles the slot
        // between its placed item and empty.
        if (answer && gameMode == 3)
            return;
        if (System.currentTimeMillis() - timestamp < 100L) {
            return;
        }
        timestamp = System.currentTimeMillis();

        playSoundDefault(0); // 点击
        for (int i = 0; i < scoreTexts.length; i++) {
            if (scoreTexts[i] == view) {
                answerIndex = i;
            }
        }

        if (gameMode == 3) {
            if (TextUtils.isEmpty(scoreTexts[answerIndex].getText())) {
                scoreTexts[answerIndex].setText(sortSlots[answerIndex].content);
            } else {
                scoreTexts[answerIndex].setText(null);
            }
            for (int i = 0; i < scoreTexts.length; i++) {
                if (i == answerIndex) {
                    scoreTexts[i].setBackgroundResource(R.drawable.bdc_text_choice_bg);
                } else {
                    scoreTexts[i].setBackgroundResource(0);
                }
            }
        } else {
            // Outside review the tapped slot is emptied, and the matching item button goes back to
            // state 0, so it can be placed again.
            TaskInfo.ExercisesBean.ContentBean tempBean = sortSlots[answerIndex];
            sortSlots[answerIndex] = null;

            for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
                if (tempBean != null && currentExercise.destination_sequence.get(i).index == tempBean.index) {
                    textItems[i].setState(0);
                }
            }

            refreshTextChoiceState();
        }

    }
    /**
     * Check icon beside the correct choice. prepareAnswerInput passes it with answerView when it
     * reveals the answer.
     */
    private ImageView correctCheck;
    private int questionIndex;
    private int wheats;

    private void addImageInputQuestion(boolean autoShow) {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_input_question, questionLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        questionLayout.addView(view, params);

        TextView question = (TextView) view.findViewById(R.id.question_title);
        inputView = (TextInputView) view.findViewById(R.id.question_input);
        checkIcon = (ImageView) view.findViewById(R.id.input_check);
        ImageView image = (ImageView) view.findViewById(R.id.question_image);

        question.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            // The picture is loaded from its cached file. Without content the image view is
            // hidden.
            Glide.with(this).load(FileUtils.getCachedFile(this, currentExercise.question.content)).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        inputView.setTemplate(currentExercise.answer, autoShow);
    }

    private void addMathQuestion() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_math_question, questionLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        questionLayout.addView(view, params);

        TextView title = (TextView) view.findViewById(R.id.question_title);
        mathView = (MathView) view.findViewById(R.id.question_content);
        TextView prompt = (TextView) view.findViewById(R.id.question_prompt);
        checkIcon = (ImageView) view.findViewById(R.id.question_check);

        title.setText(currentExercise.question.prompt);

        if (TextUtils.isEmpty(currentExercise.question.content)) {
            prompt.setVisibility(View.GONE);
        } else {
            prompt.setVisibility(View.VISIBLE);
            prompt.setText(currentExercise.question.content);
        }

        // The math view is given the answer text as its template.
        mathView.setText(currentExercise.answer);
    }

    private void addTextAnswer() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_answer, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        answerLayout.addView(view, params);

        // Fewer choices narrow the band between the guidelines: 2 choices use 0.2 to 0.65, 3
        // choices use 0.1 to 0.85, and otherwise 0.02 to 0.98.
        float guideline1 = 0.02f;
        float guideline2 = 0.98f;

        if (currentExercise.choices.size() == 2) {
            guideline1 = 0.2f;
            guideline2 = 0.65f;
        } else if (currentExercise.choices.size() == 3) {
            guideline1 = 0.1f;
            guideline2 = 0.85f;
        }

        ConstraintSet constraints = new ConstraintSet();
        ConstraintLayout container = (ConstraintLayout) view;
        constraints.clone(container);
        constraints.setGuidelinePercent(R.id.h_guideline1, guideline1);
        constraints.setGuidelinePercent(R.id.h_guideline2, guideline2);
        constraints.applyTo(container);

        final TextItemView[] items = {
                (TextItemView) view.findViewById(R.id.answer_item1),
                (TextItemView) view.findViewById(R.id.answer_item2),
                (TextItemView) view.findViewById(R.id.answer_item3),
                (TextItemView) view.findViewById(R.id.answer_item4)
        };
        final ImageView[] checks = {
                (ImageView) view.findViewById(R.id.answer_check1),
                (ImageView) view.findViewById(R.id.answer_check2),
                (ImageView) view.findViewById(R.id.answer_check3),
                (ImageView) view.findViewById(R.id.answer_check4)
        };

        int index = 0;
        for (TaskInfo.ExercisesBean.ChoicesBean choice : currentExercise.choices) {
            // At most four choices are shown. The bean is kept in the tag for checkChoiceResult.
            // If more than one choice is correct, the last one is kept as the answer to reveal.
            if (index >= items.length) {
                break;
            }
            if (choice.correct) {
                answerView = items[index];
                correctCheck = checks[index];
            }
            items[index].setVisibility(View.VISIBLE);
            items[index].setTypeface(typeface);
            items[index].setText(Html.fromHtml(choice.content));
            items[index].setTag(choice);
            final int finalIndex = index;
            items[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Review mode ignores taps, and taps within 100 ms of the last one are
                    // dropped.
                    if (gameMode == 3) {
                        return;
                    }
                    if (System.currentTimeMillis() - timestamp < 100L) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    checkChoiceResult(items[finalIndex], checks[finalIndex]);
                }
            });
            index++;
        }
    }

    private void addImageAnswer() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_answer, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        answerLayout.addView(view, params);

        // Two image choices move the guideline to 0.7, so they take the space of one row.
        if (currentExercise.choices.size() == 2) {
            ConstraintSet constraints = new ConstraintSet();
            ConstraintLayout container = (ConstraintLayout) view;
            constraints.clone(container);
            constraints.setGuidelinePercent(R.id.h_guideline1, 0.7f);
            constraints.applyTo(container);
        }

        final ImageItemView[] items = {
                (ImageItemView) view.findViewById(R.id.answer_item1),
                (ImageItemView) view.findViewById(R.id.answer_item2),
                (ImageItemView) view.findViewById(R.id.answer_item3),
                (ImageItemView) view.findViewById(R.id.answer_item4)
        };

        final ImageView[] checks = {
                (ImageView) view.findViewById(R.id.answer_check1),
                (ImageView) view.findViewById(R.id.answer_check2),
                (ImageView) view.findViewById(R.id.answer_check3),
                (ImageView) view.findViewById(R.id.answer_check4)
        };

        int index = 0;
        for (TaskInfo.ExercisesBean.ChoicesBean choice : currentExercise.choices) {
            if (index >= items.length) {
                break;
            }
            if (choice.correct) {
                answerView = items[index];
                correctCheck = checks[index];
            }
            items[index].setVisibility(View.VISIBLE);
            File img = FileUtils.getCachedFile(this, choice.content);
            Logger2.error("url : " + choice.content);
            // A cached file is shown directly. Otherwise Glide loads the URL, center-cropped.
            if (img.exists()) {
                Logger2.error("load file : " + img.getAbsolutePath());
                Logger2.error("file size : " + img.length());
                items[index].setImageURI(Uri.fromFile(img));
            } else {
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(this).load(choice.content).apply(options).into(items[index]);
            }
            items[index].setTag(choice);

            final int finalIndex = index;
            items[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameMode == 3) {
                        return;
                    }
                    if (System.currentTimeMillis() - timestamp < 100L) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    checkChoiceResult(items[finalIndex], checks[finalIndex]);
                }
            });
            index++;
        }
    }

    private void addImageSortAnswer() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_answer, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        answerLayout.addView(view, params);

        // Two items use a 0.7 guideline, and any other count uses 0.35.
        float guideline1 = 0.35f;
        if (currentExercise.destination_sequence.size() == 2) {
            guideline1 = 0.7f;
        }
        ConstraintSet constraints = new ConstraintSet();
        ConstraintLayout container = (ConstraintLayout) view;
        constraints.clone(container);
        constraints.setGuidelinePercent(R.id.h_guideline1, guideline1);
        constraints.applyTo(container);

        imageItems = new ImageItemView[4];
        imageItems[0] = (ImageItemView) view.findViewById(R.id.answer_item1);
        imageItems[1] = (ImageItemView) view.findViewById(R.id.answer_item2);
        imageItems[2] = (ImageItemView) view.findViewById(R.id.answer_item3);
        imageItems[3] = (ImageItemView) view.findViewById(R.id.answer_item4);

        TextItemView next = (TextItemView) view.findViewById(R.id.btn_next);
        next.setStyle(1);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100L) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                // false makes checkAnswer also send the source texts with the placed order.
                checkAnswer(false);
            }
        });

        // The shuffle reorders the exercise's own list, so the order persists in the bean.
        // sortSlots is sized to that list, one slot per item.
        Collections.shuffle(currentExercise.destination_sequence);

        sortSlots = new TaskInfo.ExercisesBean.ContentBean[currentExercise.destination_sequence.size()];

        int index = 0;
        for (TaskInfo.ExercisesBean.ContentBean content : currentExercise.destination_sequence) {
            if (index >= imageItems.length) {
                break;
            }
            imageItems[index].setVisibility(View.VISIBLE);
            File img = FileUtils.getCachedFile(this, content.content);
            Logger2.error("url : " + content.content);
            if (img.exists()) {
                Logger2.error("load file : " + img.getAbsolutePath());
                Logger2.error("file size : " + img.length());
                imageItems[index].setImageURI(Uri.fromFile(img));
            } else {
                RequestOptions options = new RequestOptions().centerCrop();
                Glide.with(this).load(content.content).apply(options).into(imageItems[index]);
            }

            imageItems[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortItemClicked(v, content);
                }
            });
            index++;
        }
    }

    private void onSortItemClicked(View v, TaskInfo.ExercisesBean.ContentBean content) {
        // Review mode and repeat taps within 100 ms are ignored. The busy check comes after the
        // click sound, so a locked tap still clicks.
        if (gameMode == 3) {
            return;
        }
        if (System.currentTimeMillis() - timestamp < 100L) {
            return;
        }
        timestamp = System.currentTimeMillis();

        playSoundDefault(0);

        if (busy) {
            return;
        }

        // State 4 marks an item as placed. Tapping toggles it between placed and free, and the one
        // active layout is refreshed.
        Stateful state = (Stateful) v;

        // The fill-in text fills blanks in order: a chosen item takes the first empty blank.
        if (contentView != null) {
            if (state.getState() == 4) {
                state.setState(0);
                toggleSortAnswer(content, false);
            } else {
                state.setState(4);
                toggleSortAnswer(content, true);
            }
            fillSourceText();
        }

        // The slot layouts put the item at answerIndex, then move the selection to the next empty
        // slot.
        if (scoreTexts != null) {
            if (state.getState() == 4) {
                state.setState(0);
                placeSortAnswer(content, false);
            } else {
                state.setState(4);
                placeSortAnswer(content, true);
            }
            findEmptySlot();
            refreshTextChoiceState();
        }
        if (imageChoiceChecks != null) {
            if (state.getState() == 4) {
                state.setState(0);
                placeSortAnswer(content, false);
            } else {
                state.setState(4);
                placeSortAnswer(content, true);
            }
            findEmptySlot();
            refreshImageSort();
        }

    }

    private void findEmptySlot() {
        // Moves the selection to the first empty slot. When all are full, answerIndex keeps its
        // value.
        for (int i = 0; i < sortSlots.length; i++) {
            if (sortSlots[i] == null) {
                answerIndex = i;
                break;
            }
        }
    }

    private void placeSortAnswer(TaskInfo.ExercisesBean.ContentBean content, boolean checked) {
        if (sortSlots == null) {
            return;
        }

        // Places the item at answerIndex and removes it from any other slot. Whatever answerIndex
        // held is replaced. For example, [A, null, null] with answerIndex 1 and item B gives [A,
        // B, null].
        if (checked) {
            for (int i = 0; i < sortSlots.length; i++) {
                if (i == answerIndex) {
                    sortSlots[i] = content;
                } else if (sortSlots[i] == content) {
                    sortSlots[i] = null;
                }
            }
        } else {
            for (int i = 0; i < sortSlots.length; i++) {
                if (sortSlots[i] == content) {
                    sortSlots[i] = null;
                }
            }
        }
    }

    /**
     * Adding takes the first empty slot. Removing clears the first slot that holds the item.
     */
    private void toggleSortAnswer(TaskInfo.ExercisesBean.ContentBean content, boolean checked) {
        if (sortSlots == null) {
            return;
        }
        for (int i = 0; i < sortSlots.length; i++) {
            if (checked && sortSlots[i] == null) {
                sortSlots[i] = content;
                break;
            } else if (!checked && sortSlots[i] == content) {
                sortSlots[i] = null;
                break;
            }
        }
    }

    private void resetSortAnswers() {
        // Each item goes into the slot named by its index, which is the correct order, and every
        // item button is marked placed before the active layout refreshes.
        for (int i = 0; i < currentExercise.destination_sequence.size(); i++) {
            TaskInfo.ExercisesBean.ContentBean content = currentExercise.destination_sequence.get(i);
            sortSlots[content.index] = content;
        }
        if (contentView != null) {
            for (TextItemView item : textItems) {
                item.setState(4);
            }
            fillSourceText();
        }

        if (scoreTexts != null) {
            for (TextItemView item : textItems) {
                item.setState(4);
            }
            refreshTextChoiceState();
        }
        if (imageChoiceChecks != null) {
            for (ImageItemView imageItem : imageItems) {
                imageItem.setState(4);
            }
            refreshImageSort();
        }
    }

    private void addTextSortAnswer(final boolean autoShow) {
        TextItemView next;
        // More than four items use the eight-button layout. Otherwise the four-button layout is
        // used, with its guidelines set by count: 2 items 0.1 to 0.85, 3 items 0.05 to 0.9, and
        // otherwise 0.02 to 0.98.
        if (currentExercise.destination_sequence.size() > 4) {
            View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_sort_answer, answerLayout, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            answerLayout.addView(view, params);

            textItems = new TextItemView[8];
            textItems[0] = (TextItemView) view.findViewById(R.id.answer_item1);
            textItems[1] = (TextItemView) view.findViewById(R.id.answer_item2);
            textItems[2] = (TextItemView) view.findViewById(R.id.answer_item3);
            textItems[3] = (TextItemView) view.findViewById(R.id.answer_item4);
            textItems[4] = (TextItemView) view.findViewById(R.id.answer_item5);
            textItems[5] = (TextItemView) view.findViewById(R.id.answer_item6);
            textItems[6] = (TextItemView) view.findViewById(R.id.answer_item7);
            textItems[7] = (TextItemView) view.findViewById(R.id.answer_item8);
            next = (TextItemView) view.findViewById(R.id.btn_next);
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_answer, answerLayout, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            answerLayout.addView(view, params);

            float guideline1 = 0.02f;
            float guideline2 = 0.98f;
            if (currentExercise.destination_sequence.size() == 2) {
                guideline1 = 0.1f;
                guideline2 = 0.85f;
            } else if (currentExercise.destination_sequence.size() == 3) {
                guideline1 = 0.05f;
                guideline2 = 0.9f;
            }
            ConstraintSet constraints = new ConstraintSet();
            ConstraintLayout container = (ConstraintLayout) view;
            constraints.clone(container);
            constraints.setGuidelinePercent(R.id.h_guideline1, guideline1);
            constraints.setGuidelinePercent(R.id.h_guideline2, guideline2);
            constraints.applyTo(container);

            textItems = new TextItemView[4];
            textItems[0] = (TextItemView) view.findViewById(R.id.answer_item1);
            textItems[1] = (TextItemView) view.findViewById(R.id.answer_item2);
            textItems[2] = (TextItemView) view.findViewById(R.id.answer_item3);
            textItems[3] = (TextItemView) view.findViewById(R.id.answer_item4);
            next = (TextItemView) view.findViewById(R.id.btn_next);
        }

        next.setVisibility(View.VISIBLE);
        next.setStyle(1);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100L) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                // The sentence-dialog type passes true, which sends only the placed order. The
                // other text sorts pass false, which also sends the source texts.
                checkAnswer(autoShow);
            }
        });

        // The shuffled list order is also the button order, which the slot handlers rely on to
        // find the button for a removed item.
        Collections.shuffle(currentExercise.destination_sequence);

        int index = 0;
        sortSlots = new TaskInfo.ExercisesBean.ContentBean[currentExercise.destination_sequence.size()];
        for (final TaskInfo.ExercisesBean.ContentBean content : currentExercise.destination_sequence) {
            if (index >= textItems.length) {
                break;
            }
            textItems[index].setVisibility(View.VISIBLE);
            textItems[index].setTypeface(typeface);
            textItems[index].setText(content.content);
            textItems[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortItemClicked(v, content);
                }
            });
            index++;
        }

    }

    private void addKeyboard() {
        View view = LayoutInflater.from(this).inflate(R.layout.bdc_layout_keyboard, answerLayout, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        answerLayout.addView(view, params);

        final TextItemView[] items = {
                (TextItemView) view.findViewById(R.id.kb_item1),
                (TextItemView) view.findViewById(R.id.kb_item2),
                (TextItemView) view.findViewById(R.id.kb_item3),
                (TextItemView) view.findViewById(R.id.kb_item4),
                (TextItemView) view.findViewById(R.id.kb_item5),
                (TextItemView) view.findViewById(R.id.kb_item6),
                (TextItemView) view.findViewById(R.id.kb_item7),
                (TextItemView) view.findViewById(R.id.kb_item8),
                (TextItemView) view.findViewById(R.id.kb_item9),
                (TextItemView) view.findViewById(R.id.kb_item10),
                (TextItemView) view.findViewById(R.id.kb_item11),
                (TextItemView) view.findViewById(R.id.kb_item12),
                (TextItemView) view.findViewById(R.id.kb_item13),
                (TextItemView) view.findViewById(R.id.kb_item14),
                (TextItemView) view.findViewById(R.id.kb_item15),
        };

        CheckImageItemView caseConversion = (CheckImageItemView) view.findViewById(R.id.kb_item16);
        TextItemView space = (TextItemView) view.findViewById(R.id.kb_item17);
        ImageItemView delete = (ImageItemView) view.findViewById(R.id.kb_item18);
        TextItemView submit = (TextItemView) view.findViewById(R.id.kb_item19);

        submit.setStyle(1);

        // The fifteen letter keys are filled from GameUtils.buildLetterTiles, and bindKeyboardKeys
        // reads its first fifteen entries.
        final List<Character> chars = GameUtils.buildLetterTiles(currentExercise.answer);
        bindKeyboardKeys(chars, items, false);
        // The case toggle rebinds all keys in upper or lower case. It is ignored while busy.
        caseConversion.setOnCheckedChangeListener(new CheckImageItemView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckImageItemView view, boolean checked) {
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                bindKeyboardKeys(chars, items, checked);
            }
        });
        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                inputView.typeChar(' ');
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gameMode == 3) {
                    return;
                }
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                inputView.delete();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100L) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                checkInputResult();
            }
        });
    }

    private void bindKeyboardKeys(List<Character> chars, TextItemView[] items, boolean upperCase) {
        // Each key is labelled with its character and types exactly that character, upper-cased
        // when the toggle is on.
        for (int i = 0; i < items.length; i++) {
            final char c = upperCase ? Character.toUpperCase(chars.get(i)) : chars.get(i);
            items[i].setText(String.valueOf(c));
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameMode == 3) {
                        return;
                    }
                    if (busy) {
                        return;
                    }
                    playSoundDefault(0);
                    inputView.typeChar(c);
                }
            });
        }
    }
    private long lastTime;
    TextView infoText;

    private void initKeyboard() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        int layoutResId = R.layout.bdc_layout_number_keyboard;
        ViewGroup keyboardView = (ViewGroup) layoutInflater.inflate(layoutResId, answerLayout, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        answerLayout.addView(keyboardView, layoutParams);

        // keyboard[i] types the digit i
        TextItemView[] keyboard = new TextItemView[]{
                (TextItemView) keyboardView.findViewById(R.id.kb_item10),
                (TextItemView) keyboardView.findViewById(R.id.kb_item1),
                (TextItemView) keyboardView.findViewById(R.id.kb_item2),
                (TextItemView) keyboardView.findViewById(R.id.kb_item3),
                (TextItemView) keyboardView.findViewById(R.id.kb_item4),
                (TextItemView) keyboardView.findViewById(R.id.kb_item5),
                (TextItemView) keyboardView.findViewById(R.id.kb_item6),
                (TextItemView) keyboardView.findViewById(R.id.kb_item7),
                (TextItemView) keyboardView.findViewById(R.id.kb_item8),
                (TextItemView) keyboardView.findViewById(R.id.kb_item9)
        };
        for (int i = 0; i < 10; i++) {
            // 0x30 is the character '0', so i = 7 gives '7'.
            final char digit = (char) (0x30 + i);
            keyboard[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gameMode == 3) {
                        return;
                    }
                    if (busy) {
                        return;
                    }
                    playSoundDefault(0);
                    mathView.inputChar(digit);
                }
            });
        }

        // Delete, decimal point and complete each have their own key. Complete is the only one
        // that uses the 100 ms debounce instead of the busy check.
        TextItemView deleteView = (TextItemView) keyboardView.findViewById(R.id.kb_item12);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                mathView.delete();
            }
        });
        TextItemView pointView = (TextItemView) keyboardView.findViewById(R.id.kb_item11);
        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (busy) {
                    return;
                }
                playSoundDefault(0);
                mathView.inputChar('.');
            }
        });
        TextItemView completeView = (TextItemView) keyboardView.findViewById(R.id.kb_item13);
        completeView.setStyle(1);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gameMode == 3) {
                    return;
                }
                if (System.currentTimeMillis() - timestamp < 100) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                checkMathResult();
            }
        });
    }

    /**
     * Taps are ignored while an answer is being judged or when no sort layout is active.
     */
    private synchronized void checkAnswer(boolean isCorrect) {
        Logger2.e("checkSortResult: " + busy);
        if (busy) {
            return;
        }
        if (sortSlots == null) {
            return;
        }
        busy = true;
        SortAnswer answer = new SortAnswer();
        boolean correct;
        if (isCorrect) {
            answer.destination_sequence = new ArrayList<>();
            correct = true;
            // Correct only if every slot is filled and slot i holds the item with index i. Slot
            // indexes [0, 2, 1] fail at slot 1. An empty slot is sent as an empty string.
            for (int i = 0; i < sortSlots.length; i++) {
                answer.destination_sequence.add(sortSlots[i] == null ? "" : sortSlots[i].content);
                if (sortSlots[i] == null || sortSlots[i].index != i) correct = false;
            }
        } else {
            answer.source_sequence = new ArrayList<>();
            for (TaskInfo.ExercisesBean.ContentBean content : currentExercise.source_sequence) {
                answer.source_sequence.add(content.content);
            }
            answer.destination_sequence = new ArrayList<>();
            correct = true;
            for (int i = 0; i < sortSlots.length; i++) {
                answer.destination_sequence.add(sortSlots[i] == null ? "" : sortSlots[i].content);
                if (sortSlots[i] == null || sortSlots[i].index != i) correct = false;
            }
        }
        playSoundDefault(correct ? 1 : 2);
        recordAnswer(correct, new Gson().toJson(answer));
        //游戏结束
        if (gameMode == 0 && submitData.wrong_exercise_count > task.chance) {
            endGame(false);
            return;
        }

        if (correct) {
            checkIcon.setImageResource(R.drawable.bdc_tm_d1);
            // After a correct answer, modes 3 and 2 unlock at once. The other modes move to the
            // next exercise 20 ms after the pop, which keeps input locked.
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    // Modes 3 and 2 accept the next answer at once. The other modes keep busy set
                    // and post MESSAGE_START_PLAY_AUDIO after 20 ms.
                    if (gameMode == 3 || gameMode == 2) {
                        busy = false;
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_START_PLAY_AUDIO, 20);
                    }
                }
            });
        } else {
            // After a wrong answer, PK may freeze input and then advance. Other modes hide the
            // mark and let the player try again.
            checkIcon.setImageResource(R.drawable.bdc_tm_c1);
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    if (gameMode == 1) {
                        showIceLayer();
                    } else {
                        checkIcon.setVisibility(View.GONE);
                        busy = false;
                    }
                }
            });
        }
        // Runs after recordAnswer, so the badge shows the streak including this answer, and a
        // wrong answer, which resets the streak, shows nothing.
        showCorrectTips();
    }

    private synchronized void checkInputResult() {
        Logger2.e("checkInputResult: " + busy);
        if (busy) {
            return;
        }
        busy = true;
        // The typed text is recorded. Correctness comes from the input view.
        String answer = inputView.getInputText();
        boolean correct = inputView.isCorrect();
        playSoundDefault(correct ? 1 : 2);
        recordAnswer(correct, answer);
        //游戏结束
        if (gameMode == 0 && submitData.wrong_exercise_count > task.chance) {
            endGame(false);
            return;
        }
        if (correct) {
            checkIcon.setImageResource(R.drawable.bdc_tm_d1);
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    if (gameMode == 3 || gameMode == 2) {
                        busy = false;
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_START_PLAY_AUDIO, 20);
                    }
                }
            });
        } else {
            checkIcon.setImageResource(R.drawable.bdc_tm_c1);
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    if (gameMode == 1) {
                        showIceLayer();
                    } else {
                        checkIcon.setVisibility(View.GONE);
                        busy = false;
                    }
                }
            });
        }
        showCorrectTips();
    }

    private synchronized void checkMathResult() {
        Logger2.e("checkMathResult: " + busy);
        if (busy) {
            return;
        }
        busy = true;
        // The math answer counts as correct when the math view reports it complete.
        String answer = mathView.getInputText();
        boolean correct = mathView.isComplete();
        playSoundDefault(correct ? 1 : 2);
        recordAnswer(correct, answer);
        //游戏结束
        if (gameMode == 0 && submitData.wrong_exercise_count > task.chance) {
            endGame(false);
            return;
        }
        if (correct) {
            checkIcon.setImageResource(R.drawable.bdc_tm_d1);
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    if (gameMode == 3 || gameMode == 2) {
                        busy = false;
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_START_PLAY_AUDIO, 20);
                    }
                }
            });
        } else {
            checkIcon.setImageResource(R.drawable.bdc_tm_c1);
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    if (gameMode == 1) {
                        showIceLayer();
                    } else {
                        checkIcon.setVisibility(View.GONE);
                        busy = false;
                    }
                }
            });
        }
        showCorrectTips();
    }

    private void animateFromRect(final View view, Rect rect1, Rect rect2, ViewPropertyAnimatorListener listener) {

        // With the pivot at the top-left, the view starts at rect1's size and position and
        // animates back to its own place. For example, rect1 200x100 at (50, 800) and rect2
        // 400x100 at (100, 300) start at scale 0.5 x 1, moved by -50 and +500.
        float scaleX = rect1.width() * 1.0f / rect2.width();
        float scaleY = rect1.height() * 1.0f / rect2.height();
        float x = rect1.left - rect2.left;
        float y = rect1.top - rect2.top;
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(x);
        view.setTranslationY(y);
        ViewCompat.animate(view)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setDuration(200)
                .setListener(null)
                .setListener(listener)
                .start();
    }

    private synchronized void checkChoiceResult(final View view, final ImageView icon) {
        Logger2.e("checkChoiceResult: " + busy);
        if (busy) {
            return;
        }
        busy = true;
        final TaskInfo.ExercisesBean.ChoicesBean bean = (TaskInfo.ExercisesBean.ChoicesBean) view.getTag();
        // A show-question exercise copies the choice text into the result box and flies it there
        // from the tapped button before judging. Other types are judged at once.
        if (feedbackText != null) {
            feedbackText.setText(bean.content);
            Rect btnRect = new Rect();
            view.getGlobalVisibleRect(btnRect);
            Rect textRect = new Rect();
            feedbackText.getGlobalVisibleRect(textRect);
            // The button rectangle is trimmed on one side to match the text box's aspect ratio. A
            // 300x100 button and a 600x100 box give ratios 0.5 and 1, so 25 px come off the top
            // and the bottom, leaving 300x50.
            float ratiox = btnRect.width() * 1.0f / textRect.width();
            float ratioy = btnRect.height() * 1.0f / textRect.height();
            if (ratiox > ratioy) {
                float offset = (btnRect.width() - textRect.width() * ratioy) / 2;
                btnRect.left += offset;
                btnRect.right -= offset;
            } else {
                float offset = (btnRect.height() - textRect.height() * ratiox) / 2;
                btnRect.top += offset;
                btnRect.bottom -= offset;
            }
            animateFromRect(feedbackText, btnRect, textRect, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View animatedView) {
                    applyChoiceFeedback(view, icon, bean);
                }
            });
        } else {
            applyChoiceFeedback(view, icon, bean);
        }
    }

    private void applyChoiceFeedback(final View view, final ImageView icon, final TaskInfo.ExercisesBean.ChoicesBean bean) {
        ((Stateful) view).setState(bean.correct ? 2 : 1);
        if (gameMode != 3) {
            playSoundDefault(bean.correct ? 1 : 2);
        }
        recordAnswer(bean.correct, bean.content);
        //游戏结束
        if (gameMode == 0 && submitData.wrong_exercise_count > task.chance) {
            endGame(false);
            return;
        }
        // The pivot is set to the icon's centre on its next layout, so the pop scales about the
        // centre. The listener removes itself after one use.
        icon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                v.setPivotX((right - left) / 2);
                v.setPivotY((bottom - top) / 2);
            }
        });
        if (bean.correct) {
            icon.setImageResource(R.drawable.bdc_tm_d);
            animateFeedbackPop(icon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View animatedView) {
                    if (gameMode == 3 || gameMode == 2) {
                        busy = false;
                    } else {
                        handler.sendEmptyMessageDelayed(MESSAGE_START_PLAY_AUDIO, 20);
                    }
                }
            });
        } else {
            icon.setImageResource(R.drawable.bdc_tm_c);
            animateFeedbackPop(icon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View animatedView) {
                    if (gameMode == 1) {
                        showIceLayer();
                    } else {
                        // Outside PK a wrong choice is reset, so the player can try another one.
                        icon.setVisibility(View.GONE);
                        ((Stateful) view).setState(0);
                        busy = false;
                    }
                }
            });
        }
        showCorrectTips();
    }

    private void animateFeedbackPop(View view, ViewPropertyAnimatorListener listener) {
        // Makes the view visible at 3x and shrinks it to 1x over 150 ms.
        view.setVisibility(View.VISIBLE);
        view.setScaleX(3);
        view.setScaleY(3);
        ViewCompat.animate(view)
                .scaleX(1)
                .scaleY(1)
                .setDuration(150)
                .setInterpolator(GameUtils.accelerateInterpolator)
                .setListener(null)
                .setListener(listener)
                .start();
    }

    private void showCorrectTips() {
        // Streaks of 3 to 9 show one digit. Streaks of 10 to 19 show "1" and the units digit, so
        // 14 shows 1 and 4. At 20 or more, and in modes 2 and 3, nothing is shown.
        if (gameMode == 3 || gameMode == 2) {
            return;
        }
        if (answerCount < 3) {
            return;
        }
        if (answerCount < 10) {
            correctTipsNum1.setVisibility(View.GONE);
            correctTipsNum2.setImageResource(levelDigitDrawables[answerCount]);
        } else if (answerCount < 20) {
            correctTipsNum1.setVisibility(View.VISIBLE);
            correctTipsNum1.setImageResource(levelDigitDrawables[1]);
            correctTipsNum2.setImageResource(levelDigitDrawables[answerCount % 10]);
        } else {
            return;
        }
        correctTipsLayout.setVisibility(View.VISIBLE);
        // The badge slides in from the right over 100 ms, waits 200 ms and slides back out. The
        // spinning light is cancelled when it has left the screen.
        correctTipsLayout.setTranslationX(screenWidth);
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(correctTipsLight)
                .rotation(360)
                .setInterpolator(GameUtils.linearInterpolator)
                .setDuration(5000);
        animator.start();
        ViewCompat.animate(correctTipsLayout)
                .translationX(0)
                .setDuration(100)
                .setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator(2))
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        ViewCompat.animate(correctTipsLayout)
                                .translationX(screenWidth)
                                .setDuration(100)
                                .setStartDelay(200)
                                .setInterpolator(new AccelerateInterpolator(2))
                                .setListener(null)
                                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(View view) {
                                        animator.cancel();
                                        correctTipsLayout.setVisibility(View.GONE);
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * 显示错误动画
     */
    private void showIceLayer() {
        // The first wrong answer in a row skips the freeze and moves on after 20 ms.
        if (blinkCount < 2) {
            handler.sendEmptyMessageDelayed(MESSAGE_START_PLAY_AUDIO, 20);
            return;
        }
        iceLayout.setAlpha(0);
        iceLayout.setVisibility(View.VISIBLE);
        iceLayout.setClickable(true);
        playSoundDefault(11);
        ViewCompat.animate(iceLayout)
                .alpha(1)
                .setDuration(300)
                .setInterpolator(GameUtils.linearInterpolator)
                .setListener(null)
                .start();
        // The freeze lasts 3 s more than the number of consecutive wrong answers, capped at 9 s.
        // Two wrong answers give 5 s, and six or more give 9 s. The cap also keeps the countdown
        // digit within levelDigitDrawables.
        int countdown = Math.min(blinkCount + 3, 9);
        startIceCountdown(countdown);
    }
    private void startIceCountdown(int countdown) {
        // The countdown ticks every 100 ms. At 4300 ms left it shows 5, because whole seconds + 1
        // are shown, capped at 9. When it ends, the freeze lifts.
        iceTimeView.setVisibility(View.VISIBLE);
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        answerTimer = new CountDownTimer(countdown * 1000, 100) {
            @Override
            public void onTick(long l) {
                int second = (int) (l / 1000);
                iceTimeView.setImageResource(levelDigitDrawables[Math.min(second + 1, 9)]);
            }

            @Override
            public void onFinish() {
                hideIceLayer();
            }
        };
        answerTimer.start();
    }

    private void hideIceLayer() {
        // Plays the break sound, fades the ice out, then advances to the next exercise.
        iceTimeView.setVisibility(View.GONE);
        playSoundDefault(10);
        ViewCompat.animate(iceLayout)
                .alpha(0)
                .setDuration(300)
                .setInterpolator(GameUtils.linearInterpolator)
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        iceLayout.setVisibility(View.GONE);
                        handler.sendEmptyMessage(MESSAGE_START_PLAY_AUDIO);
                    }
                })
                .start();
    }

    private void recordAnswer(boolean correct, String answer) {
        SubmitScoreData.ResultsBean bean = new SubmitScoreData.ResultsBean();
        // The result is appended first and filled in afterwards. The list holds the same object,
        // so the later assignments still land in it.
        submitData.results.add(bean);
        bean.index = exerciseIndex;
        bean.exercise_id = currentExercise.id;
        // Speed is the time in seconds since the exercise loaded. For example, 3400 ms gives 3.4.
        bean.speed = (System.currentTimeMillis() - startTime) / 1000.0f;
        bean.user_answer = answer;
        bean.correct = correct;
        if (correct) {
            answerCount++;
            blinkCount = 0;
            // Score comes from the base score, the wrong-answer flag, speed, streak and
            // passedCount. When soundEnabled is on, the inputs are logged.
            bean.score = ScoreCalculator.calculate(currentExercise.score, hadWrongAnswer, bean.speed, answerCount, passedCount);
            if (soundEnabled) {
                Logger2.e("--------------------");
                Logger2.e("exercise_id: " + currentExercise.id);
                Logger2.e("基本分：" + currentExercise.score);
                Logger2.e("是否错误通过：" + hadWrongAnswer);
                Logger2.e("speed：" + bean.speed);
                Logger2.e("连对次数：" + answerCount);
                Logger2.e("已通过次数：" + passedCount);
                Logger2.e("计算得分：" + bean.score);
                Logger2.e("--------------------");
            }
            submitData.earned_score += bean.score;
            // A live PK sends each step to the opponent. The running score is shown in PK and
            // practice.
            if (gameMode == 1) {
                if (matchState == 4) {
                    sendSocketMessage("game_step", new Gson().toJson(bean));
                }
                updateStarCount(true, submitData.earned_score);
            } else if (gameMode == 0) {
                updateStarCount(true, submitData.earned_score);
            }
        } else {
            // The wrong answer is kept on the exercise, so the review round can show it.
            currentExercise.user_answer = answer;
            if (!answeredExercises.contains(currentExercise)) {
                answeredExercises.add(currentExercise);
            }
            hadWrongAnswer = true;
            answerCount = 0;
            blinkCount++;
            submitData.wrong_exercise_count++;
            if (gameMode == 1) {
                // PK takes the exercise's punish_score off the total. Practice lowers the
                // displayed lives instead.
                bean.score = -currentExercise.punish_score;
                submitData.earned_score += bean.score;
                if (matchState == 4) {
                    sendSocketMessage("game_step", new Gson().toJson(bean));
                }
                updateStarCount(true, submitData.earned_score);
            } else if (gameMode == 0) {
                updateLifeCount(true, task.chance - submitData.wrong_exercise_count);
            }
        }
    }

    @Override
    public void playStateChange(boolean isPlaying, int state) {
        // The GIF plays only while state is STATE_READY and playback is on; any other change
        // stops it.
        if (state == Player.STATE_READY && isPlaying) {
            if (gifDrawable != null) {
                gifDrawable.start();
            }
        } else {
            if (gifDrawable != null) {
                gifDrawable.stop();
                // When playback stops, the animation is parked on its last frame, matching the
                // look set when the question was built.
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
            }
        }
    }

    /**
     * super is not called, so the system back key does nothing. Leaving goes through the header
     * back button or the dialogs that call quit.
     */
    @Override
    public void onBackPressed() {
        // 禁用返回键
    }
}
