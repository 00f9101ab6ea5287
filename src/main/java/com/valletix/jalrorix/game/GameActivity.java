package com.valletix.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.valletix.jalrorix.common.view.CircleImageView;
import com.valletix.jalrorix.model.ExerciseListResponse;
import com.valletix.jalrorix.model.ExerciseListResponse.Exercise;
import com.valletix.jalrorix.model.GameResponse;
import com.valletix.jalrorix.model.LevelList;
import com.valletix.jalrorix.model.PkStartRequest;
import com.valletix.jalrorix.model.PkStartResponse;
import com.valletix.jalrorix.model.RequireResponse;
import com.valletix.jalrorix.model.ResultRecord;
import com.valletix.jalrorix.model.ResultRecord.ResultItem;
import com.valletix.jalrorix.model.SubmitResponse;
import com.valletix.jalrorix.model.SubmitResult;
import com.valletix.jalrorix.model.WsMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import rx.Emitter;
import rx.Observable;

/**
 * Handler.Callback lets the handler field deliver its messages to handleMessage on the main
 * thread, since the handler is created with the activity. The only message used is what == 0, the
 * matching timeout, which the "entered" socket message posts and which "matched",
 * "force_quit_match", "exception" and onDestroy remove again.
 */
public class GameActivity extends BaseActivity implements Handler.Callback {

    /**
     * Ten drawables that showCorrectTips uses as digit images. For streaks of 3 to 9 it shows
     * frame correctStreak alone; for 10 to 19 it shows frame 1 as the tens digit and frame
     * correctStreak % 10 as the units digit, so a streak of 14 uses frames 1 and 4.
     */
    private static final int[] bdcLoadingFrames = {R.drawable.bdc_gq_ld_0, R.drawable.bdc_gq_ld_1, R.drawable.bdc_gq_ld_2,
            R.drawable.bdc_gq_ld_3, R.drawable.bdc_gq_ld_4, R.drawable.bdc_gq_ld_5, R.drawable.bdc_gq_ld_6,
            R.drawable.bdc_gq_ld_7, R.drawable.bdc_gq_ld_8, R.drawable.bdc_gq_ld_9};

    @BindView(R.id.bg)
    ImageView bgView;
    @BindView(R.id.header)
    FrameLayout headerLayout;
    @BindView(R.id.question)
    FrameLayout questionLayout;
    @BindView(R.id.answer)
    FrameLayout answerLayout;
    @BindView(R.id.matching_layout)
    View matchingLayout;
    @BindView(R.id.matching_anim)
    ImageView matchingAnim;
    @BindView(R.id.matching_anim_bg)
    ImageView matchingAnimBg;
    @BindView(R.id.matching_text)
    TextView matchingTextView;
    @BindView(R.id.matching_self_icon)
    ImageView matchingSelfIcon;
    @BindView(R.id.matching_op_icon)
    ImageView matchingOpIcon;
    @BindView(R.id.matching_pk1)
    ImageView matchingPk1;
    @BindView(R.id.matching_pk2)
    ImageView matchingPk2;
    @BindView(R.id.matching_vs)
    ImageView matchingVs;
    @BindView(R.id.matching_self_name)
    TextView matchingSelfName;
    @BindView(R.id.matching_op_name)
    TextView matchingOpName;
    @BindView(R.id.matching_cancel)
    TextView btnCancelMatch;
    @BindView(R.id.loading_layout)
    View loadingLayout;
    @BindView(R.id.loading_progress)
    ProgressView loadingProgress;
    @BindView(R.id.loading_progress_text)
    TextView loadingProgressText;
    @BindView(R.id.loading_text)
    TextView loadingText;
    @BindView(R.id.exercise_id)
    TextView exerciseIdView;
    @BindView(R.id.correct_tips_layout)
    View correctTipsLayout;
    @BindView(R.id.correct_tips_light)
    View correctTipsLight;
    @BindView(R.id.correct_tips_num1)
    ImageView correctTipsNum1;
    @BindView(R.id.correct_tips_num2)
    ImageView correctTipsNum2;
    @BindView(R.id.error_blink_left)
    View errorBlinkLeft;
    @BindView(R.id.error_blink_right)
    View errorBlinkRight;
    @BindView(R.id.prompt_layout)
    View promptLayout;
    @BindView(R.id.prompt_text)
    TextView promptText;
    @BindView(R.id.submit_layout)
    View submitLayout;
    @BindView(R.id.submit_bg_flash)
    View submitBgFlashView;
    @BindView(R.id.submit_shadow)
    View submitShadowView;
    @BindView(R.id.submit_result_shadow)
    View submitResultShadow;
    @BindView(R.id.submit_title)
    TextView submitTitle;
    @BindView(R.id.submit_box)
    ImageView submitBox;
    @BindView(R.id.submit_box_title)
    ImageView submitBoxTitle;
    @BindView(R.id.submit_box_f)
    ImageView submitBoxFilework;
    @BindView(R.id.submit_reward1)
    ImageView submitReward1;
    @BindView(R.id.submit_reward2)
    ImageView submitReward2;
    @BindView(R.id.submit_btn)
    TextItemView submitBtn;
    @BindView(R.id.submit_sp_cost)
    TextView submitSpCost;
    @BindView(R.id.submit_btn2)
    TextItemView submitBtn2;
    @BindView(R.id.submit_reward1_text)
    TextView submitReward1Text;
    @BindView(R.id.submit_empty_text)
    TextView submitRewardEmpty;
    @BindView(R.id.submit_close)
    View submitClose;
    @BindView(R.id.pk_result_layout)
    View pkResultLayout;
    @BindView(R.id.pk_result_self_light)
    ImageView pkResultSelfLight;
    @BindView(R.id.pk_result_op_light)
    ImageView pkResultOpLight;
    @BindView(R.id.pk_result_hg1)
    ImageView pkResultHg1;
    @BindView(R.id.pk_result_hg2)
    ImageView pkResultHg2;
    @BindView(R.id.pk_result_vs)
    ImageView pkResultVs;
    @BindView(R.id.pk_result_self_icon)
    CircleImageView pkResultSelfIcon;
    @BindView(R.id.pk_result_op_icon)
    CircleImageView pkResultOpIcon;
    @BindView(R.id.pk_result_self_name)
    TextView pkResultSelfName;
    @BindView(R.id.pk_result_op_name)
    TextView pkResultOpName;
    @BindView(R.id.pk_result_self_score)
    StrokeTextView pkResultSelfScore;
    @BindView(R.id.pk_result_op_score)
    StrokeTextView pkResultOpScore;
    @BindView(R.id.pk_result_image)
    ImageView pkResultImage;
    @BindView(R.id.pk_result_self_score_icon)
    ImageView pkResultSelfScoreIcon;
    @BindView(R.id.pk_result_op_score_icon)
    ImageView pkResultOpScoreIcon;
    @BindView(R.id.pk_result_text)
    TextView pkResultText;
    @BindView(R.id.pk_result_btn1)
    TextItemView pkResultBtn1;
    @BindView(R.id.pk_result_btn2)
    TextItemView pkResultBtn2;
    /**
     * Display density read in onCreate; playSubmitBoxAnimation multiplies the 250 box-drop offset
     * by it, so on a density-3 screen the box starts 750 px above its place.
     */
    private float density;

    /**
     * Views of the task and check mode header, looked up in showGameHeader. They stay null before
     * that and for the whole of a PK round, which is why updateProgress, updateScore, updateLife
     * and the non-PK countdown branch touch them only outside pkMode.
     */
    TextView progressText;
    TextView timeText;
    ImageView timeIcon;
    TextView scoreText;
    ImageView scoreIcon;
    TextView lifeText;
    ImageView lifeIcon;

    /**
     * Views of the PK header, looked up in showPkHeader; updateProgress, updateOpponentProgress
     * and the PK branch of onCountdownTick use them only while pkMode is true.
     */
    ImageView userIcon1;
    ImageView userIcon2;
    PkProgressView pkProgress1;
    PkProgressView pkProgress2;
    TextView pkProgressText1;
    TextView pkProgressText2;
    TextView pkCountdownText;

    /**
     * Intent extras read once in onCreate: vocabId is required in every mode, unitId only outside
     * PK mode, and pkUrl is the WebSocket base address that startPkMatching extends with the room
     * level.
     */
    private String vocabId;
    private String unitId;
    private String cardUrl;
    private String pkUrl;
    /**
     * Task being played, parcelled in the Intent. It is null in check mode, so every read of its
     * fields (id, chance, limit_time, prompt, difficult_level, passed_times) sits behind a
     * !checkMode or !pkMode test, or on a path reached only in task mode. useHint decrements its
     * prompt count in place.
     */
    private LevelList.UnitsBean.TasksBean task;
    /**
     * Exercises of the current round, replaced by setExercises with the result of getExercises,
     * the created_pvp_record socket message or startPk. buildPreloadObservable reports an error
     * while it is still null.
     */
    private List<Exercise> exercises;
    /**
     * Response of requireExam, set only on the task-mode load path. submitResult reads its exam_id
     * for both the request path and the signature, and submitResult is reached only in task mode.
     */
    private RequireResponse examRequire;
    private boolean pkMode;
    private boolean checkMode;
    /**
     * Maps the current question's views to their Exercise.SequenceItem: sort slots to the item
     * they expect, answer items to the item they carry. checkSortAnswer judges a slot correct when
     * the two items have the same index. clearQuestionViews empties it between questions.
     */
    private HashMap<View, Object> viewAnswerMap = new HashMap<>();
    /**
     * Position in exercises of the question on screen. recordAnswer also uses it as the position
     * of the ResultItem in resultRecord.results, and nextQuestion ends the round once it reaches
     * exercises.size() - 1.
     */
    private int questionIndex;
    /**
     * Set when a question is built; recordAnswer turns the time since then into the item's speed
     * in seconds, so a retry is timed from the question's start and not from the previous attempt.
     */
    private long startTime;
    private Exercise currentExercise;

    /**
     * True once the current question has had a wrong attempt; showCurrentQuestion resets it and
     * recordAnswer passes it to ScoreCalculator.calculate for the next correct answer.
     */
    private boolean hasWrongAnswer;
    /**
     * Position in audioQueue of the clip being played; playComplete advances it until the last
     * entry.
     */
    private int audioIndex;
    /**
     * Play-button animation of the current question, or null. playStateChange starts it on state 3
     * and otherwise stops it on its last frame; clearQuestionViews drops it between questions.
     */
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private TextInputView inputView;
    private ImageView checkIcon;
    private TextView resultText;

    /**
     * Created lazily inside the matching observable the first time it runs; sendSocketMessage,
     * handleMessage and onDestroy use it afterwards.
     */
    private com.rabtman.wsmanager.WsManager webSocket;
    /**
     * Set by the first type-0 MatchEvent; a socket error switches to startSimulatedMatch only
     * while it is still false.
     */
    private boolean socketConnected;
    /**
     * Once startSimulatedMatch sets it, it stays true: handleWsMessage drops later socket
     * messages, names and avatars come from pkStart, onCountdownTick drives the opponent's
     * progress, and results go through submitPkResult instead of the socket.
     */
    private boolean simulatedOpponent;
    private String selfNick;
    private String selfHeadImage;
    private String opponentNick;
    private String opponentHeadImage;
    /**
     * Seconds taken from the "entered" message; the timeout message is posted after matchTimeout *
     * 1000 ms, so 15.0 gives 15000 ms.
     */
    private Double matchTimeout;

    /**
     * Sort slot that the next tapped answer item fills; toggleSortSelection and resetSortSlots
     * move it.
     */
    private View selectedSlot;
    /**
     * Sort slots of the current question in the order they were added, each mapped to the answer
     * item placed in it, or to null while empty. fillSortSlotsWithAnswers depends on that order,
     * since it pairs the i-th slot with sortTargets[i].
     */
    private LinkedHashMap<View, View> sortSlots;
    /**
     * Bound to this activity through Handler.Callback; message 0 is the matching timeout.
     */
    private Handler handler = new Handler(this);

    /**
     * Sent in the socket URL, in the start_match data and in the startPk request; it is 1 when the
     * extra is missing.
     */
    private int roomLevel;

    /**
     * Response of startPk, set only on the simulated path; it supplies the exercises, both
     * displayed identities, the opponent_results that pace the opponent and the id used by
     * submitPkResult.
     */
    private PkStartResponse pkStart;
    /**
     * Simulated opponent's question position; onCountdownTick advances it when the elapsed seconds
     * reach opponentProgress.
     */
    private int opponentIndex;
    /**
     * Elapsed-seconds mark at which the simulated opponent next advances; each advance adds the
     * recorded speed of the newly reached question.
     */
    private float opponentProgress;
    /**
     * Countdown length in seconds, where 0 means no timer. In PK mode it comes from the limit_time
     * extra; in task mode startQuestions overwrites it with task.limit_time.
     */
    private int limitTime;
    private CountDownTimer countDownTimer;
    /**
     * Correct answers in a row across questions; any wrong attempt resets it to 0. It feeds
     * ScoreCalculator and the combo banner in showCorrectTips.
     */
    private int correctStreak;

    /**
     * Answers, score and wrong count of the round; setExercises recreates it, and submitResult or
     * submitPkResult sends it.
     */
    private ResultRecord resultRecord;
    /**
     * True when buildPreloadObservable reported a value above 0, which happens only when at least
     * one uncached file was queued; it stays false when everything was already cached.
     */
    private boolean resourcesReady;
    private rx.Subscription loadSubscription;
    /**
     * Reward response kept by prepareLotteryRewards for the 403 check in onLotteryResult and for
     * showLotteryRewards.
     */
    private GameResponse lotteryResult;
    /**
     * Set by "opponent_leave_game"; requestRematch reads it to turn down a rematch.
     */
    private boolean opponentLeft;
    /**
     * True once the local round is over, set by finishPkGame and by showSubmitBox in task mode.
     * While it is set, showCurrentQuestion builds nothing, which stops a transition still in
     * flight, and the simulated opponent can no longer end the game.
     */
    private boolean pkFinished;
    /**
     * Last whole second reported by the countdown; submitResult derives time_consumption from it.
     * Without a countdown it stays 0.
     */
    private int lastSecond;
    /**
     * Correct choice item of the current choice question, with its check image on the next line,
     * kept so that the hint can tap it through onChoiceClicked.
     */
    private View correctAnswerView;
    private ImageView correctCheckView;

    /**
     * Cache keys of the clips to play in order; playCurrentAudio plays the entry at audioIndex.
     */
    private List<String> audioQueue = new ArrayList<>();
    /**
     * Screen width in pixels, used as the off-screen distance for the slide animations.
     */
    private float screenWidth;

    /**
     * Answer item views indexed by the SequenceItem.index they carry, so sortTargets[0] is the
     * item that belongs in the first slot; the hint uses it through fillSortSlotsWithAnswers.
     */
    private View[] sortTargets;
    /**
     * Stamina cost shown before the reward box is opened; it is 1 when the extra is missing.
     */
    private int spLotteryCost;

    /**
     * Socket listener callbacks become events with an integer type; onMatchEvent acts on type 0 by
     * marking the socket connected, on 1 by passing payload, the message text, to handleWsMessage,
     * and on 4 by logging, while 2 and 3 carry no payload and cause no action.
     */
    private static class MatchEvent {
        int type;
        String payload;

        MatchEvent(int type, String payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /**
     * The slot numbers passed to playSound elsewhere in this class match these indices: 0 with
     * R.raw.s2 for taps, 1 correct, 2 wrong, 3 countdown, 4 fail, 5 success, 6 openbox, 7 btn and
     * 8 exp.
     */
    @Override
    protected void loadSounds(int version) {
        super.loadSounds(version);
        loadSound(0, R.raw.s2);
        loadSound(1, R.raw.correct);
        loadSound(2, R.raw.wrong);
        loadSound(3, R.raw.countdown);
        loadSound(4, R.raw.fail);
        loadSound(5, R.raw.success);
        loadSound(6, R.raw.openbox);
        loadSound(7, R.raw.btn);
        loadSound(8, R.raw.exp);
    }

    /**
     * Reads every extra before choosing a mode: PK mode starts matching; otherwise a unit id plus
     * either check mode or a task starts the exercise load, and anything else closes the activity.
     * The button styles are set here, before the result screens use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the hardware volume keys adjust the music stream while this screen is in front, so
        // game sounds can be turned down during play.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_game);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        vocabId = intent.getStringExtra("vocab_id");
        unitId = intent.getStringExtra("unit_id");
        task = intent.getParcelableExtra("TasksBean");
        cardUrl = intent.getStringExtra("card_url");
        pkUrl = intent.getStringExtra("pk_url");
        roomLevel = intent.getIntExtra("room_level", 1);
        pkMode = intent.getBooleanExtra("pk_mode", false);
        checkMode = intent.getBooleanExtra("check_mode", false);
        limitTime = intent.getIntExtra("limit_time", 0);
        spLotteryCost = intent.getIntExtra("sp_lottery", 1);

        // Every mode needs the vocabulary id, so the activity closes before it reads the display
        // or loads sounds.
        if (TextUtils.isEmpty(vocabId)) {
            finish();
            return;
        }
        // Density and screen width are stored before any animation runs, because the intro, banner
        // and box animations compute offsets from them.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        screenWidth = dm.widthPixels;

        loadSounds(9);

        if (pkMode) {
            startPkMatching();
            pkResultBtn1.setStyle(3);
            pkResultBtn2.setStyle(4);
        } else if (!TextUtils.isEmpty(unitId) && (checkMode || task != null)) {
            submitBtn.setStyle(3);
            submitBtn2.setStyle(4);
            startLoading();
        } else {
            finish();
        }
    }

    /**
     * Stops everything that could call back into the views after destruction: the countdown, the
     * load subscription and a pending matching timeout, which would otherwise send a socket
     * message and start a simulated match. webSocket.b() is called last when a socket exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        handler.removeMessages(0);
        if (webSocket != null) {
            webSocket.b();
        }
    }

    /**
     * Left empty so the back key does nothing; the round is left only through explicit controls
     * such as the header back button, the cancel-match button and the result buttons, each of
     * which calls finish().
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Task mode first calls requireExam and keeps its response for submitResult, then fetches the
     * task's exercises; check mode fetches the unit's exercises directly, passing an empty string
     * as the task id, and has no exam. Both paths then store the exercises and preload their
     * media, driving the loading bar.
     */
    private void startLoading() {
        loadingText.setText(getLoadingText());
        loadingLayout.setVisibility(View.VISIBLE);
        Observable<ExerciseListResponse> observable;
        if (!checkMode) {
            // The timestamp is computed once and used both inside the signed text and as the
            // request argument, so the two always agree.
            String ts = String.valueOf(System.currentTimeMillis());
            String sign = CacheKeyUtil.computeSign("Mw9UJOdKsGp6pStVhFeQUW0QVlQtFLGON+UB5DQPDBI=" +
                    "/vocab/" + vocabId + "/unit/" + unitId + "/task/" + task.id + "/exam/require/?ts=" + ts);
            observable = api.requireExam(vocabId, unitId, task.id, ts, sign).flatMap(new rx.functions.Func1<RequireResponse, Observable<ExerciseListResponse>>() {
                @Override
                public Observable<ExerciseListResponse> a(RequireResponse requireResponse) {
                    // A non-zero error code throws inside flatMap, so the chain ends in onError,
                    // which shows the failure text and makes a tap close the screen.
                    if (requireResponse.error_code != 0) {
                        throw new IllegalStateException("invalid state, error code:" + requireResponse.error_code);
                    }
                    examRequire = requireResponse;
                    return api.getExercises(vocabId, unitId, task.id);
                }
            });
        } else {
            observable = api.getExercises(vocabId, unitId, "");
        }
        // Network calls, setExercises and the downloads run on the io scheduler, while every
        // progress, completion and error callback runs on the main thread because each of them
        // touches views.
        loadSubscription = observable.a(2L)
                .flatMap(new rx.functions.Func1<ExerciseListResponse, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> a(ExerciseListResponse exerciseListResponse) {
                        setExercises(exerciseListResponse.exercises);
                        return buildPreloadObservable();
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
                    // Receives percent values from 0 to 100; the bar works on a 0 to 10000 scale,
                    // as the 10000 target in onCompleted shows, so 37 % is sent as 3700.
                    public void onPreloadProgress(Integer integer) {
                        resourcesReady = integer > 0;
                        loadingProgress.animateTo(integer * 100);
                        loadingProgressText.setText(integer + "%");
                    }

                    @Override
                    public void onCompleted() {
                        // resourcesReady is set only by a progress value above 0, not by the leading 0.
                        // This branch animates the bar from its current value to full in 1000 ms
                        // before the header appears.
                        if (!resourcesReady) {
                            loadingProgress.setUpdateCallback(new ProgressView.UpdateCallback() {
                                @Override
                                public void onComplete() {
                                    showGameHeader();
                                }
                            });
                            loadingProgress.animateTo(10000, 1000);
                        } else {
                            showGameHeader();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        loadingProgressText.setText("加载失败！");
                        loadingLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onNext(Object o) {
                        onPreloadProgress((Integer) o);
                    }
                });
    }

    /**
     * Each new exercise list gets a fresh ResultRecord, so a rematch, which arrives through
     * created_pvp_record, starts with no answers, score or wrong count from the previous game.
     */
    private void setExercises(List<Exercise> result) {
        exercises = result;
        resultRecord = new ResultRecord();
        resultRecord.results = new ArrayList<>(exercises.size());
    }

    /**
     * Shows the matching screen, whose cancel button closes the activity until start_game disables
     * it, then opens the socket. Socket events arrive on the main thread as MatchEvent values; a
     * socket error before the first connection falls back to a simulated opponent.
     */
    private void startPkMatching() {
        matchingLayout.setVisibility(View.VISIBLE);
        btnCancelMatch.setEnabled(true);
        btnCancelMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Spins the matching indicator one full turn every 4 s for as long as the matching screen
        // is up; the animator is not kept, and playMatchIntro hides the view instead.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat(View.ROTATION, 360);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(matchingAnim, pvh);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        animator.setDuration(4000);
        animator.start();

        // Wraps the socket listener so that each callback becomes a MatchEvent; BUFFER queues
        // events rather than dropping them when the main thread falls behind, since no socket
        // message may be lost.
        Observable.create(new rx.functions.Action1<Emitter<MatchEvent>>() {
            @Override
            public void call(final Emitter<MatchEvent> emitter) {
                // The socket is built only once and reused on later subscriptions; the call below
                // the block runs on every subscription.
                if (webSocket == null) {
                    // The room level is appended as a query parameter, so room level 2 gives pkUrl
                    // followed by "?room_level=2".
                    OkHttpClient client = CommonUtils.newHttpClientBuilder(false, false, getApplicationContext()).build();
                    webSocket = new com.rabtman.wsmanager.WsManager.Builder(getApplicationContext())
                            .a(pkUrl + "?room_level=" + roomLevel).a(client).a();
                    webSocket.a(new com.rabtman.wsmanager.listener.WsStatusListener() {
                        @Override
                        public void a(Response response) {
                            emitter.onNext(new MatchEvent(0, null));
                        }

                        @Override
                        public void a(String s) {
                            emitter.onNext(new MatchEvent(1, s));
                        }

                        @Override
                        public void a() {
                            emitter.onNext(new MatchEvent(4, null));
                        }

                        @Override
                        public void a(int i, String s) {
                            emitter.onNext(new MatchEvent(2, null));
                        }

                        @Override
                        public void b(int i, String s) {
                            emitter.onNext(new MatchEvent(3, null));
                        }

                        @Override
                        public void a(Throwable throwable, Response response) {
                            emitter.onError(throwable);
                        }
                    });
                }
                webSocket.a();
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<MatchEvent>() {
            @Override
            public void onCompleted() {
            }

            // Errors after a successful connection only print the stack trace and leave the
            // current screen as it is.
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (!socketConnected) {
                    startSimulatedMatch();
                }
            }

            // Only types 0, 1 and 4 cause any action; the other types pass through the switch.
            public void onMatchEvent(MatchEvent event) {
                switch (event.type) {
                    case 0:
                        socketConnected = true;
                        break;
                    case 1:
                        handleWsMessage(event.payload);
                        break;
                    case 4:
                        Logger2.d("reconnect...");
                        break;
                }
            }

            @Override
            public void onNext(MatchEvent event) {
                onMatchEvent(event);
            }
        });
    }

    /**
     * Dispatches on the message type; once a simulated match has started, every later message is
     * ignored so that the two opponents never mix. Numeric fields are read as Double, as the casts
     * require, and converted where an int is needed.
     */
    private void handleWsMessage(String msg) {
        Logger2.log("onMessage: " + msg);
        if (simulatedOpponent) {
            return;
        }
        WsMessage wsMessage = new Gson().a(msg, WsMessage.class);
        switch (wsMessage.type) {
            // First message after joining: stores the player's own nickname and avatar, asks to
            // start matching in this room, and schedules the timeout message for match_timeout
            // seconds later.
            case "entered":
                selfNick = (String) wsMessage.data.get("nick_name");
                selfHeadImage = (String) wsMessage.data.get("head_image");
                matchTimeout = (Double) wsMessage.data.get("match_timeout");
                Logger2.log("start match...");
                matchingSelfName.setText(selfNick);
                com.bumptech.glide.Glide.with(this).load(selfHeadImage).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(matchingSelfIcon);

                sendSocketMessage("start_match", "{\"room_level\":" + roomLevel + "}");
                handler.sendEmptyMessageDelayed(0, (long) (matchTimeout * 1000));
                break;
            // A matched opponent cancels the timeout, so handleMessage no longer falls back to a
            // simulated match.
            case "matched":
                opponentNick = (String) wsMessage.data.get("opponent_user_nick_name");
                opponentHeadImage = (String) wsMessage.data.get("opponent_user_head_image");
                matchingOpName.setText(opponentNick);
                com.bumptech.glide.Glide.with(this).load(opponentHeadImage).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(matchingOpIcon);
                handler.removeMessages(0);
                break;
            // The exercises object from the message data is turned back into a JSON string so that
            // preloadFromJson can read it as a List of Exercise.
            case "created_pvp_record":
                matchingTextView.setText("正在准备资源...");
                String exercisesJson = new Gson().a(wsMessage.data.get("exercises"));
                preloadFromJson(exercisesJson);
                break;
            // Leaving before the game starts needs no handling; a departure during the game
            // arrives as opponent_leave_game.
            case "user_leave":
                break;
            // If the server cannot create the game record, the round continues against a simulated
            // opponent.
            case "create_pvp_record_failed":
                startSimulatedMatch();
                break;
            // Shows the reason given and relabels the cancel button; its listener still closes the
            // screen. The timeout is removed so no simulated match starts afterwards.
            case "force_quit_match":
                matchingTextView.setText("您被迫退出，" + wsMessage.data.get("reason"));
                btnCancelMatch.setText("退出");
                handler.removeMessages(0);
                break;
            // A matching error cancels the timeout and leaves the player on the matching screen
            // with the error text and the cancel button.
            case "exception":
                handler.removeMessages(0);
                matchingTextView.setText("匹配异常");
                break;
            // The cancel button is disabled before the intro so the player cannot leave once both
            // sides are ready.
            case "start_game":
                btnCancelMatch.setEnabled(false);
                playMatchIntro();
                break;
            // The opponent's index arrives as a Double and is cut to an int before the opponent's
            // bar is moved.
            case "opponent_game_step":
                updateOpponentProgress(((Double) wsMessage.data.get("index")).intValue());
                break;
            // Only recorded here; requestRematch reads it later to refuse a rematch.
            case "opponent_leave_game":
                opponentLeft = true;
                break;
            // If the local player has already finished, the result screen is simply kept;
            // otherwise the player is told the opponent has finished, and the round closes when
            // the dialog is confirmed.
            case "game_finished":
                if (pkFinished) {
                    finishPkGame();
                } else {
                    showAlertDialog("提示", "对方已完成，本次PK已经结束", "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishPkGame();
                        }
                    });
                }
                break;
            // Final result: the win flag picks the winner's layout, and the earned score,
            // truncated to an int, drives the score animation in showPkResult.
            case "game_saved":
                Boolean win = (Boolean) wsMessage.data.get("win");
                Double score = (Double) wsMessage.data.get("earned_score");
                showPkResult(win, score.intValue());
                break;
            // Both challenge ids are echoed back as ints in either reply; accepting also puts the
            // screen back into the waiting state, ready for the new created_pvp_record.
            case "be_challenged":
                Double challengeFrom = (Double) wsMessage.data.get("challenge_from");
                Double challengeTo = (Double) wsMessage.data.get("challenge_to");
                showConfirmDialog("提示", "对方想要和您再来一局，是否同意？", "同意", "拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSocketMessage("accept_challenge", "{\"challenge_from\":" + challengeFrom.intValue() + ",\"challenge_to\":" + challengeTo.intValue() + "}");
                        resetForRematch();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSocketMessage("refuse_challenge", "{\"challenge_from\":" + challengeFrom.intValue() + ",\"challenge_to\":" + challengeTo.intValue() + "}");
                    }
                });
                break;
            // Only the status text changes; the new game arrives through created_pvp_record and
            // start_game.
            case "challenge_accepted":
                matchingTextView.setText("对方已同意");
                break;
            // A refused rematch ends the activity once the player confirms the dialog.
            case "challenge_refused":
                showAlertDialog("提示", "对方已拒绝您的请求，请重新寻找对手吧", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
        }
    }

    /**
     * Returns to the matching screen for an accepted rematch. pkFinished is cleared so
     * showCurrentQuestion builds questions again, and the two arrows and the versus badge are
     * hidden so playMatchIntro can run again from the start.
     */
    private void resetForRematch() {
        pkFinished = false;
        pkResultLayout.setVisibility(View.GONE);
        matchingLayout.setVisibility(View.VISIBLE);
        matchingTextView.setVisibility(View.VISIBLE);
        matchingAnim.setVisibility(View.VISIBLE);
        matchingAnimBg.setVisibility(View.VISIBLE);
        matchingTextView.setText("等待对手准备...");

        matchingPk1.setVisibility(View.GONE);
        matchingPk2.setVisibility(View.GONE);
        matchingVs.setVisibility(View.GONE);
    }

    /**
     * Builds the message envelope by string concatenation, so data must already be JSON text and
     * type must not need escaping; null data becomes an empty object. For example, "start_match"
     * with {"room_level":1} gives {"type":"start_match","data":{"room_level":1}}.
     */
    private void sendSocketMessage(String type, String data) {
        String msg = "{\"type\":\"" + type + "\",\"data\":" + (data == null ? "{}" : data) + "}";
        Logger2.d("sendMessage: " + msg);
        webSocket.a(msg);
    }

    /**
     * Message 0 fires when no opponent was matched in time: the server is told, webSocket.b() is
     * called, and the game continues against a simulated opponent. It returns true only for
     * messages it handles.
     */
    @Override
    public boolean handleMessage(Message message) {
        boolean result = false;
        switch (message.what) {
            case 0: // 匹配超时
                sendSocketMessage("match_timeout", null);
                webSocket.b();
                startSimulatedMatch();
                result = true;
                break;
        }
        return result;
    }

    /**
     * Loads the socket-supplied exercises and preloads their media; only after every file is in
     * the cache does it send ready_to_play, and the game itself begins with the later start_game
     * message.
     */
    private void preloadFromJson(String json) {
        List<Exercise> result = new Gson().a(json, new TypeToken<List<Exercise>>() {
        }.b());
        setExercises(result);
        buildPreloadObservable().subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                matchingTextView.setText("资源加载完成，等待对手中...");
                sendSocketMessage("ready_to_play", null);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                matchingTextView.setText("加载失败！");
                btnCancelMatch.setText("退出");
            }

            @Override
            public void onNext(Integer integer) {
                onPreloadProgress(integer);
            }

            private void onPreloadProgress(Integer integer) {
                matchingTextView.setText("资源准备中..." + integer + "%");
            }
        });
    }

    /**
     * The flag is set before the request so that any socket message arriving meanwhile is ignored.
     * The startPk response supplies the exercises and both identities, and the intro starts as
     * soon as preloading completes, without waiting for any socket message.
     */
    private void startSimulatedMatch() {
        simulatedOpponent = true;
        PkStartRequest requestInfo = new PkStartRequest();
        requestInfo.room_level = roomLevel;
        requestInfo.simulate = true;
        api.startPk(vocabId, requestInfo).flatMap(new rx.functions.Func1<PkStartResponse, Observable<Integer>>() {
            @Override
            public Observable<Integer> a(PkStartResponse pkStartResponse) {
                pkStart = pkStartResponse;
                setExercises(pkStartResponse.exercises);
                return buildPreloadObservable();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                btnCancelMatch.setEnabled(false);
                playMatchIntro();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                matchingTextView.setText("加载失败！");
                btnCancelMatch.setText("退出");
            }

            @Override
            public void onNext(Integer integer) {
                onPreloadProgress(integer);
            }

            // Identities are filled in on the first value, 0, which buildPreloadObservable emits
            // before any download, so the names appear before the downloads start.
            private void onPreloadProgress(Integer integer) {
                if (simulatedOpponent && integer == 0) {
                    matchingSelfName.setText(pkStart.virtualRole.nick_name);
                    com.bumptech.glide.Glide.with(GameActivity.this).load(pkStart.virtualRole.head_image).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(matchingSelfIcon);

                    matchingOpName.setText(pkStart.opponent.nick_name);
                    com.bumptech.glide.Glide.with(GameActivity.this).load(pkStart.opponent.head_image).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(matchingOpIcon);
                }
                matchingTextView.setText("资源准备中..." + integer + "%");
            }
        });
    }

    /**
     * Emits 0 first, then gathers every image or audio URL of the questions, choices and both
     * sequences that has no cache file yet, and downloads them in order while emitting
     * percentages. LATEST backpressure keeps only the newest percentage when the main thread falls
     * behind.
     */
    private Observable<Integer> buildPreloadObservable() {
        return Observable.create(new rx.functions.Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> integerEmitter) {
                if (exercises == null) {
                    integerEmitter.onError(new IllegalStateException("result is null"));
                    return;
                }
                int index = 0;
                integerEmitter.onNext(index);
                List<String> urls = new ArrayList<>();
                for (Exercise exercise : exercises) {
                    // Only image ("图片") and audio ("语音") content is downloaded. The question
                    // checks for an empty content type first, while choices and sequence items
                    // compare it directly and so need a non-null content_type.
                    if (!TextUtils.isEmpty(exercise.question.content_type) &&
                            (exercise.question.content_type.equals("图片") || exercise.question.content_type.equals("语音"))) {
                        // The cache file name is derived from the URL by FileUtils.getCacheFile,
                        // the same call the question builders use to load the media, so a file
                        // that already exists is skipped and a rerun downloads only what is
                        // missing.
                        File file = FileUtils.getCacheFile(getApplicationContext(), exercise.question.content);
                        if (!file.exists()) {
                            urls.add(exercise.question.content);
                        }
                    }
                    if (exercise.choices != null) {
                        for (Exercise.Choice choice : exercise.choices) {
                            if (choice.content_type.equals("图片") || choice.content_type.equals("语音")) {
                                File file = FileUtils.getCacheFile(getApplicationContext(), choice.content);
                                if (!file.exists()) {
                                    urls.add(choice.content);
                                }
                            }
                        }
                    }
                    if (exercise.source_sequence != null) {
                        for (Exercise.SequenceItem item : exercise.source_sequence) {
                            if (item.content_type.equals("图片") || item.content_type.equals("语音")) {
                                File file = FileUtils.getCacheFile(getApplicationContext(), item.content);
                                if (!file.exists()) {
                                    urls.add(item.content);
                                }
                            }
                        }
                    }
                    if (exercise.destination_sequence != null) {
                        for (Exercise.SequenceItem item : exercise.destination_sequence) {
                            if (item.content_type.equals("图片") || item.content_type.equals("语音")) {
                                File file = FileUtils.getCacheFile(getApplicationContext(), item.content);
                                if (!file.exists()) {
                                    urls.add(item.content);
                                }
                            }
                        }
                    }
                }
                // Each percentage is emitted before its download starts, and the division rounds
                // down: with three URLs the stream is 0, 33, 66, 100, and 100 appears while the
                // last file is still loading. With no URLs the only value is 0.
                if (!urls.isEmpty()) {
                    for (String url : urls) {
                        integerEmitter.onNext(++index * 100 / urls.size());
                        if (!CommonUtils.downloadFile(getApplicationContext(), url, FileUtils.getCacheFile(getApplicationContext(), url))) {
                            integerEmitter.onError(new IllegalStateException("download res fail"));
                        }
                    }
                }
                // Completion is what lets the callers move on: the loading screen shows the
                // header, a socket match sends ready_to_play, and a simulated match plays the
                // intro.
                integerEmitter.onCompleted();
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Inflates the header with the back button, progress, time, score and life views, which must
     * exist before startQuestions writes the first score and life values. The back button plays
     * sound 7 and closes the round.
     */
    private void showGameHeader() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_game_header, headerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(group, lp);
        ButterKnife.findById(group, R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(7);
                finish();
            }
        });
        progressText = ButterKnife.findById(group, R.id.progress);
        timeText = ButterKnife.findById(group, R.id.time_text);
        timeIcon = ButterKnife.findById(group, R.id.time);
        scoreText = ButterKnife.findById(group, R.id.score_text);
        scoreIcon = ButterKnife.findById(group, R.id.score);
        lifeText = ButterKnife.findById(group, R.id.life_text);
        lifeIcon = ButterKnife.findById(group, R.id.life);
        // Questions start only after the 300 ms fade of the loading screen ends, so the first
        // question never appears under the loading overlay.
        ViewCompat.animate(loadingLayout).alpha(0).setDuration(300).setListener(null).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                loadingLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                startQuestions();
            }
        }).setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR).start();
    }

    /**
     * Hides the spinner and status text, then slides both players apart: the player's icon and
     * name move left and the opponent's right. When those 800 ms animations end, the two arrows
     * spring in from the screen edges, the end of the right arrow's spring starts the versus badge
     * shrinking from 4x to 1x, and the end of the badge's horizontal spring opens the PK header.
     */
    private void playMatchIntro() {
        matchingAnim.setVisibility(View.GONE);
        matchingAnimBg.setVisibility(View.GONE);
        matchingTextView.setVisibility(View.GONE);
        // Each side moves by half the screen minus 61 dp; on a 1080 px wide screen at density 3
        // that is 540 - 183 = 357 px.
        float targetX = screenWidth / 2 - CommonUtils.dpToPx(this, 61.0F);
        ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(matchingSelfIcon, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -targetX));
        anim1.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(matchingSelfName, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -targetX));
        anim2.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(matchingOpIcon, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, targetX));
        anim3.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        ObjectAnimator anim4 = ObjectAnimator.ofPropertyValuesHolder(matchingOpName, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, targetX));
        anim4.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(anim1, anim2, anim3, anim4);
        animatorSet.setDuration(800);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                {
                    matchingPk1.setVisibility(View.VISIBLE);
                    matchingPk1.setTranslationX(-screenWidth / 2);
                    android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(matchingPk1, android.support.animation.SpringAnimation.TRANSLATION_X, 0);
                    animX.c().a(2000);
                    animX.c().b(0.3f);
                    animX.a();
                }
                {
                    matchingPk2.setVisibility(View.VISIBLE);
                    matchingPk2.setTranslationX(screenWidth / 2);
                    android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(matchingPk2, android.support.animation.SpringAnimation.TRANSLATION_X, 0);
                    animX.c().a(2000);
                    animX.c().b(0.3f);
                    animX.a();
                    animX.a(new android.support.animation.DynamicAnimation.OnAnimationEndListener() {
                        @Override
                        public void a(android.support.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
                            matchingVs.setVisibility(View.VISIBLE);
                            matchingVs.setScaleX(4f);
                            matchingVs.setScaleY(4f);
                            {
                                android.support.animation.SpringAnimation animVsX = new android.support.animation.SpringAnimation(matchingVs, android.support.animation.SpringAnimation.SCALE_X, 1);
                                animVsX.c().a(2000);
                                animVsX.c().b(0.3f);
                                android.support.animation.SpringAnimation animVsY = new android.support.animation.SpringAnimation(matchingVs, android.support.animation.SpringAnimation.SCALE_Y, 1);
                                animVsY.c().a(2000);
                                animVsY.c().b(0.3f);
                                animVsX.a(new android.support.animation.DynamicAnimation.OnAnimationEndListener() {
                                    @Override
                                    public void a(android.support.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                        showPkHeader();
                                    }
                                });
                                animVsX.a();
                                animVsY.a();
                            }
                        }
                    });
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Inflates the PK header with two avatars, two progress bars and the countdown text, with the
     * opponent's bar drawn reversed. After the 300 ms fade of the matching screen it restores the
     * alpha and translations that the fade and the intro changed, so a rematch can reuse the
     * screen, and then starts the questions.
     */
    private void showPkHeader() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_pk_header, headerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(group, lp);
        userIcon1 = ButterKnife.findById(group, R.id.user_icon_1);
        userIcon2 = ButterKnife.findById(group, R.id.user_icon_2);
        pkProgress1 = ButterKnife.findById(group, R.id.pk_progress_1);
        pkProgress2 = ButterKnife.findById(group, R.id.pk_progress_2);
        pkProgressText1 = ButterKnife.findById(group, R.id.pk_progress_text1);
        pkProgressText2 = ButterKnife.findById(group, R.id.pk_progress_text2);
        pkCountdownText = ButterKnife.findById(group, R.id.pk_cdt_text);
        // The bars get one step more than the question count because updateProgress sets index +
        // 2; with 10 questions the maximum is 11, the first question shows 2 and the last shows
        // 11, a full bar.
        pkProgress1.setMax(exercises.size() + 1);
        pkProgress2.setRevert(true);
        pkProgress2.setMax(exercises.size() + 1);
        updateProgress(0);
        updateOpponentProgress(0);

        // The left avatar is the player's, taken from the virtual role when the opponent is
        // simulated and from the "entered" message otherwise.
        com.bumptech.glide.Glide.with(this).load(simulatedOpponent ? pkStart.virtualRole.head_image : selfHeadImage).into(userIcon1);
        com.bumptech.glide.Glide.with(this).load(simulatedOpponent ? pkStart.opponent.head_image : opponentHeadImage).into(userIcon2);
        ViewCompat.animate(matchingLayout).alpha(0).setDuration(300).setListener(null).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                matchingLayout.setAlpha(1);
                matchingLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);

                matchingSelfIcon.setTranslationX(0);
                matchingSelfName.setTranslationX(0);
                matchingOpIcon.setTranslationX(0);
                matchingOpName.setTranslationX(0);
                startQuestions();
            }
        }).setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR).start();
    }

    /**
     * Resets the index and both containers and shows the first question. PK mode starts the
     * countdown only when a limit was given; task mode also sets the score to 0, the lives to
     * task.chance, the countdown from task.limit_time and the hint button; check mode uses none of
     * these.
     */
    private void startQuestions() {
        // With an empty exercise list nothing is built and no timer starts, so the screen stays
        // without a question.
        if (!exercises.isEmpty()) {
            questionIndex = 0;
            questionLayout.removeAllViews();
            answerLayout.removeAllViews();
            showCurrentQuestion();
            updateProgress(questionIndex);
            if (pkMode) {
                if (limitTime > 0) {
                    startCountDown();
                }
            } else {
                if (!checkMode) {
                    updateScore(false, 0);
                    // Lives start at task.chance, and the round fails once the wrong attempts
                    // exceed it; see updateLife for the numbers.
                    updateLife(false, task.chance);
                    limitTime = task.limit_time;
                    if (limitTime > 0) {
                        startCountDown();
                        timeText.setVisibility(View.VISIBLE);
                        timeIcon.setVisibility(View.VISIBLE);
                    }

                    // The hint button appears only when the task grants hints, showing their count
                    // after an "x", such as "x2".
                    if (task.prompt > 0) {
                        promptLayout.setVisibility(View.VISIBLE);
                        promptText.setText("x" + task.prompt);
                        promptLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                useHint();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The timer's end decides the outcome: a PK round finishes as a timeout, and a task round
     * fails through showSubmitBox(false). It is cancelled by finishPkGame, showSubmitBox and
     * onDestroy.
     */
    private void startCountDown() {
        // Ticks every 100 ms so the task timer text updates smoothly, while onCountdownTick acts
        // on whole-second changes only; a limit of 60 gives a 60000 ms timer.
        countDownTimer = new CountDownTimer(limitTime * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                onCountdownTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (pkMode) {
                    finishGameWithResult(false, true);
                } else {
                    showSubmitBox(false);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Broadcasts that a PK result arrived, hides the game views and fills the result screen. The
     * win flag picks the images and swaps the same pair of highlight colours between the two
     * sides, and the second button shares a win or asks for a rematch after a loss. The icons then
     * pop in, the scores spin through random numbers and settle, and the result badge, the light
     * and the crown follow in a chain.
     */
    private void showPkResult(boolean win, final int earnedScore) {
        Intent intent = new Intent("jalrorix.action.pk_result");
        LocalBroadcastManager.getInstance(GameActivity.this).sendBroadcast(intent);

        headerLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
        pkResultLayout.setVisibility(View.VISIBLE);

        pkResultSelfLight.setVisibility(View.GONE);
        pkResultOpLight.setVisibility(View.GONE);
        pkResultHg1.setVisibility(View.GONE);
        pkResultHg2.setVisibility(View.GONE);
        pkResultSelfIcon.setVisibility(View.VISIBLE);
        pkResultOpIcon.setVisibility(View.VISIBLE);
        // Each win-dependent choice uses a two-way conditional, so only the win flag decides every
        // image and colour on this screen.
        pkResultImage.setImageResource(win ? R.drawable.bdc_pkjg_tzsl : R.drawable.bdc_pkjg_tzsb);
        pkResultVs.setImageResource(win ? R.drawable.bdc_pkjg_vs2 : R.drawable.bdc_pkjg_vs1);

        pkResultSelfIcon.setBorderColor(win ? -131328 : -4733217);
        // Names and avatars come from the same source as in showPkHeader: the startPk response for
        // a simulated match, the socket messages otherwise.
        pkResultSelfName.setText(simulatedOpponent ? pkStart.virtualRole.nick_name : selfNick);
        com.bumptech.glide.Glide.with(GameActivity.this).load(simulatedOpponent ? pkStart.virtualRole.head_image : selfHeadImage).into(pkResultSelfIcon);
        pkResultSelfScoreIcon.setImageResource(win ? R.drawable.bdc_pkjg_jyz2 : R.drawable.bdc_pkjg_jyz1);
        pkResultSelfScore.setStrokeColor(win ? -131328 : -1837825);
        pkResultSelfScore.setTextColor(win ? -614912 : -9470554);

        pkResultOpIcon.setBorderColor(win ? -4733217 : -131328);
        pkResultOpName.setText(simulatedOpponent ? pkStart.opponent.nick_name : opponentNick);
        com.bumptech.glide.Glide.with(GameActivity.this).load(simulatedOpponent ? pkStart.opponent.head_image : opponentHeadImage).into(pkResultOpIcon);
        pkResultOpScoreIcon.setImageResource(win ? R.drawable.bdc_pkjg_jyz1 : R.drawable.bdc_pkjg_jyz2);
        pkResultOpScore.setStrokeColor(win ? -1837825 : -131328);
        pkResultOpScore.setTextColor(win ? -9470554 : -614912);

        pkResultBtn1.setVisibility(View.VISIBLE);
        pkResultBtn2.setVisibility(View.VISIBLE);
        pkResultBtn1.setText("回到大厅");
        pkResultBtn1.setEnabled(true);
        // finish() only asks for the activity to close, so leave_game is still sent through the
        // open socket afterwards.
        pkResultBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                sendSocketMessage("leave_game", null);
            }
        });
        // The second button offers sharing after a win and a rematch after a loss.
        pkResultBtn2.setText(win ? "炫耀一下" : "再来一局");
        pkResultBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (win) {
                    sharePkResult();
                } else {
                    requestRematch();
                }
            }
        });

        // 动画开始
        pkResultSelfIcon.setScaleX(0);
        // Both avatars grow from scale 0 to 1 together over 300 ms; everything else on the screen
        // starts when that set ends.
        pkResultSelfIcon.setScaleY(0);
        PropertyValuesHolder pvScaleX1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
        PropertyValuesHolder pvScaleY1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(pkResultSelfIcon, pvScaleX1, pvScaleY1);
        animator1.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);

        pkResultOpIcon.setScaleX(0);
        pkResultOpIcon.setScaleY(0);
        PropertyValuesHolder pvScaleX2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
        PropertyValuesHolder pvScaleY2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(pkResultOpIcon, pvScaleX2, pvScaleY2);
        animator2.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator1, animator2);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The value animator only paces 2 s of updates; its own values from 0 to 20 are
                // not read.
                playSound(8);
                ValueAnimator animator = ValueAnimator.ofInt(0, 20);
                final Random random = new Random();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Final scores mirror each other: with 15 the player shows "+15" and the
                        // opponent "-15"; with -8 the player shows "-8" and the opponent "+8";
                        // with 0 they show "0" and "+0".
                        pkResultSelfScore.setText(earnedScore > 0 ? ("+" + earnedScore) : ("" + earnedScore));
                        pkResultOpScore.setText(earnedScore > 0 ? ("-" + earnedScore) : ("+" + Math.abs(earnedScore)));

                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // During the spin both sides show the same random number from 0 to
                        // |earnedScore| + 19, so a score of 15 spins through 0 to 34.
                        int value = random.nextInt(Math.abs(earnedScore) + 20);
                        pkResultSelfScore.setText("" + value);
                        pkResultOpScore.setText("" + value);
                    }
                });
                animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
                animator.setDuration(2000);
                // A second end listener on the same animator plays the win or fail sound and
                // springs the result image from 3x down to its size.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playSound(win ? 5 : 4);
                        pkResultImage.setVisibility(View.VISIBLE);
                        pkResultImage.setScaleX(3);
                        pkResultImage.setScaleY(3);
                        android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(pkResultImage, android.support.animation.SpringAnimation.SCALE_X, 1);
                        animX.c().a(2000);
                        animX.c().b(0.3f);
                        android.support.animation.SpringAnimation animY = new android.support.animation.SpringAnimation(pkResultImage, android.support.animation.SpringAnimation.SCALE_Y, 1);
                        animY.c().a(2000);
                        animY.c().b(0.3f);
                        animX.a(new android.support.animation.DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void a(android.support.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                {
                                    // The light and the crown go to the winner's side: the
                                    // player's when win is true, the opponent's otherwise.
                                    final View starLight = win ? pkResultSelfLight : pkResultOpLight;
                                    starLight.setVisibility(View.VISIBLE);
                                    starLight.setScaleX(0);
                                    starLight.setScaleY(0);
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    PropertyValuesHolder pvScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
                                    PropertyValuesHolder pvScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
                                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(starLight, pvScaleX, pvScaleY);
                                    animator.setInterpolator(GameInterpolators.SCALE_INTERPOLATOR);
                                    animator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            View hg = win ? pkResultHg1 : pkResultHg2;
                                            hg.setVisibility(View.VISIBLE);
                                            hg.setScaleX(4f);
                                            hg.setScaleY(4f);
                                            android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(hg, android.support.animation.SpringAnimation.SCALE_X, 1);
                                            animX.c().a(3000);
                                            animX.c().b(0.3f);
                                            android.support.animation.SpringAnimation animY = new android.support.animation.SpringAnimation(hg, android.support.animation.SpringAnimation.SCALE_Y, 1);
                                            animY.c().a(3000);
                                            animY.c().b(0.3f);
                                            animX.a();
                                            animY.a();
                                        }
                                    });
                                    animator.setDuration(200);
                                    // After the 200 ms grow, the light keeps turning once every 5
                                    // s for as long as the screen stays open.
                                    ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(starLight, PropertyValuesHolder.ofFloat(View.ROTATION, 360));
                                    animator1.setRepeatCount(ValueAnimator.INFINITE);
                                    animator1.setRepeatMode(ValueAnimator.RESTART);
                                    animator1.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
                                    animator1.setDuration(5000);
                                    animatorSet.play(animator).before(animator1);
                                    animatorSet.start();
                                }
                            }
                        });
                        animX.a();
                        animY.a();
                    }
                });

                animator.start();
            }
        });
    }

    /**
     * A rematch needs a live opponent: if the opponent has left, or was simulated, the player is
     * told to find a new one and the activity closes. Otherwise the matching screen returns in its
     * waiting state and play_again is sent; the reply arrives as challenge_accepted or
     * challenge_refused.
     */
    private void requestRematch() {
        if (opponentLeft) {
            showAlertDialog("提示", "对方已离开，请重新寻找对手吧", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (simulatedOpponent) {
            showAlertDialog("提示", "对方已离开，请重新寻找对手吧", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            pkFinished = false;
            pkResultLayout.setVisibility(View.GONE);
            matchingLayout.setVisibility(View.VISIBLE);
            matchingTextView.setVisibility(View.VISIBLE);
            matchingTextView.setText("正在等待对手响应...");
            matchingAnim.setVisibility(View.VISIBLE);
            matchingAnimBg.setVisibility(View.VISIBLE);
            matchingPk1.setVisibility(View.GONE);
            matchingPk2.setVisibility(View.GONE);
            matchingVs.setVisibility(View.GONE);
            sendSocketMessage("play_again", null);
        }
    }

    /**
     * Captures the result layout's drawing cache and saves it at quality 85 into the bdc_bmp
     * folder under the public Downloads directory before the login check, so the picture is
     * written even when the player must log in first and the share is skipped.
     */
    private void sharePkResult() {
        pkResultLayout.setDrawingCacheEnabled(true);
        pkResultLayout.buildDrawingCache();
        Bitmap bitmap = pkResultLayout.getDrawingCache();
        File bmpDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_bmp");
        ImageUtils.saveBitmap(bitmap, 85, bmpDir);
        if (!CommonUtils.isLoggedIn(this)) {
            login();
            return;
        }
        showShare(false, bmpDir,
                "http://cdn.example/static/logo.png",
                CommonUtils.getBaseUrl(this) + "/app", "天天背单词",
                "天天背单词，跟我一起来玩吧！", "天天背单词，跟我一起来玩吧！", null);
    }

    /**
     * Ends local play in PK mode: stops the timer and audio, and sets pkFinished so that no
     * further question is built and the simulated opponent can no longer end the game. The result
     * screen appears in its submitting state, with both avatars hidden until showPkResult reveals
     * them.
     */
    private void finishPkGame() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.getAudioPlayer().stop();
        pkFinished = true;
        pkResultLayout.setVisibility(View.VISIBLE);
        pkResultText.setText("提交中...");
        pkResultSelfIcon.setVisibility(View.INVISIBLE);
        pkResultOpIcon.setVisibility(View.INVISIBLE);
        headerLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
    }

    /**
     * fromWs true makes the player confirm the "opponent has finished" dialog before the result is
     * sent; onCountdownTick passes true when the simulated opponent reaches the last question
     * first. timeout is true only when the countdown ran out.
     */
    private void finishGameWithResult(boolean fromWs, final boolean timeout) {
        finishPkGame();
        if (fromWs) {
            showAlertDialog("提示", "对方已完成，本次PK已经结束", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithMessage(timeout);
                }
            });
        } else {
            finishWithMessage(timeout);
        }
    }

    /**
     * A simulated match posts the record over HTTP; a socket match only reports game_timeout or
     * game_over, and the result arrives later as game_saved.
     */
    private void finishWithMessage(boolean timeout) {
        if (simulatedOpponent) {
            submitPkResult();
        } else if (timeout) {
            sendSocketMessage("game_timeout", null);
        } else {
            sendSocketMessage("game_over", null);
        }
    }

    /**
     * Sends the whole resultRecord for the simulated game id; the response's win flag and earned
     * score feed showPkResult. On failure the result screen shows the error and a tap closes the
     * activity.
     */
    private void submitPkResult() {
        api.submitPk(vocabId, pkStart.id, resultRecord).a(2L).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<SubmitResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                pkResultText.setText("提交失败");
                pkResultLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            public void onSubmitResponse(SubmitResponse response) {
                pkResultText.setVisibility(View.GONE);
                showPkResult(response.win, response.earned_score);
            }

            @Override
            public void onNext(SubmitResponse submitResponse) {
                onSubmitResponse(submitResponse);
            }
        });
    }

    /**
     * Ends a task round, after the last question or on failure through timeout or too many wrong
     * attempts. It stops the timer and audio and sets pkFinished so that no pending transition
     * builds another question, then fades in the shadow. On success with a score, the title counts
     * up from 0 over 2 s at 2.5x, shrinks back, and only then starts the box animation; a zero
     * score or a failure starts it at once.
     */
    private void showSubmitBox(boolean success) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        this.getAudioPlayer().stop();
        pkFinished = true;
        headerLayout.setVisibility(View.GONE);
        promptLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        questionLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.VISIBLE);

        submitShadowView.setAlpha(0);
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitShadowView, holder);
        animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        animator.setDuration(300);
        animator.start();

        if (success) {
            if (resultRecord.earned_score == 0) {
                playSubmitBoxAnimation(true);
            } else {
                submitTitle.setScaleX(2.5f);
                submitTitle.setScaleY(2.5f);
                playSound(8);
                // The count-up shows every integer from 0 to the earned score, so a score of 120
                // ends with the title followed by 120.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, resultRecord.earned_score);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        submitTitle.setText("获得经验值" + value);
                    }
                });
                valueAnimator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
                valueAnimator.setDuration(2000);
                valueAnimator.removeAllListeners();
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
                        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitTitle, holder1, holder2);
                        animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
                        animator.setDuration(300);
                        animator.start();
                        playSubmitBoxAnimation(true);
                    }
                });
                valueAnimator.start();
            }
        } else {
            playSubmitBoxAnimation(false);
        }
    }

    /**
     * Picks the success or failure images, drops the box from 250 dp above its place with a
     * spring, and when that spring ends springs the title in from 4x and transparent and the
     * firework from 0. Success also grows a flash behind the box that then turns once every 5 s.
     */
    private void playSubmitBoxAnimation(boolean success) {
        playSound(success ? 5 : 4);
        submitBox.setImageResource(success ? R.drawable.bdc_gq_bx1 : R.drawable.bdc_gq_bx3);
        submitBoxTitle.setImageResource(success ? R.drawable.bdc_gq_cgsl1 : R.drawable.bdc_gq_cgsb1);
        submitBoxFilework.setImageResource(success ? R.drawable.bdc_gq_cgsl2 : R.drawable.bdc_gq_cgsb2);

        // The offset is in dp scaled by density, so at density 2 the box starts 500 px up.
        submitBox.setTranslationY(-250 * density);
        android.support.animation.SpringAnimation animator = new android.support.animation.SpringAnimation(submitBox, android.support.animation.SpringAnimation.TRANSLATION_Y, 0);
        animator.c().a(3000);
        animator.c().b(0.3f);
        animator.a();

        submitBoxTitle.setScaleX(4f);
        submitBoxTitle.setScaleY(4f);
        submitBoxTitle.setAlpha(0);
        submitBoxFilework.setScaleX(0);
        submitBoxFilework.setScaleY(0);
        animator.a(new android.support.animation.DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void a(android.support.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
                {
                    android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(submitBoxTitle, android.support.animation.SpringAnimation.SCALE_X, 1);
                    animX.c().a(3000);
                    animX.c().b(0.3f);
                    animX.a();
                    android.support.animation.SpringAnimation animY = new android.support.animation.SpringAnimation(submitBoxTitle, android.support.animation.SpringAnimation.SCALE_Y, 1);
                    animY.c().a(3000);
                    animY.c().b(0.3f);
                    animY.a();
                    android.support.animation.SpringAnimation animAlpha = new android.support.animation.SpringAnimation(submitBoxTitle, android.support.animation.SpringAnimation.ALPHA, 1);
                    animAlpha.c().a(3000);
                    animAlpha.c().b(0.3f);
                    animAlpha.a();
                }
                {
                    android.support.animation.SpringAnimation animX = new android.support.animation.SpringAnimation(submitBoxFilework, android.support.animation.SpringAnimation.SCALE_X, 1);
                    animX.c().a(3000);
                    animX.c().b(0.3f);
                    animX.a();
                    android.support.animation.SpringAnimation animY = new android.support.animation.SpringAnimation(submitBoxFilework, android.support.animation.SpringAnimation.SCALE_Y, 1);
                    animY.c().a(3000);
                    animY.c().b(0.3f);
                    animY.a();
                    if (success) {
                        submitBgFlashView.setVisibility(View.VISIBLE);
                        submitBgFlashView.setScaleX(0);
                        submitBgFlashView.setScaleY(0);
                        AnimatorSet animatorSet = new AnimatorSet();
                        PropertyValuesHolder pvScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
                        PropertyValuesHolder pvScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitBgFlashView, pvScaleX, pvScaleY);
                        animator.setInterpolator(GameInterpolators.SCALE_INTERPOLATOR);
                        animator.setDuration(200);
                        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(submitBgFlashView, PropertyValuesHolder.ofFloat(View.ROTATION, 360));
                        animator1.setRepeatCount(ValueAnimator.INFINITE);
                        animator1.setRepeatMode(ValueAnimator.RESTART);
                        animator1.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
                        animator1.setDuration(5000);
                        animatorSet.play(animator).before(animator1);
                        animatorSet.start();
                    }
                }
            }
        });
        // The submission starts together with the box animation, not after it, so the network
        // request runs while the box is still falling.
        submitResult(success);
    }

    /**
     * Fills the record's success flag and time, signs the request and posts it; on failure the
     * button turns into a retry that calls this method again with the same flag and a fresh
     * timestamp. Only task mode reaches it, because it reads task and examRequire.
     */
    private void submitResult(final boolean success) {
        submitBtn.setEnabled(false);
        submitBtn.setText("正在提交结果...");
        String ts = String.valueOf(System.currentTimeMillis());

        resultRecord.success = success;
        // Time used is the limit minus the seconds left: a 60 s limit with 42 s left records 18.
        // Without a countdown both values are 0.
        resultRecord.time_consumption = limitTime - lastSecond;
        String resultJson = new Gson().a(resultRecord);

        // The signature covers a fixed prefix, the submit path with the exam id, the timestamp and
        // resultJson, the string built from resultRecord just above, so the record must not change
        // between building that string and sending it.
        String sign = CacheKeyUtil.computeSign("Mw9UJOdKsGp6pStVhFeQUW0QVlQtFLGON+UB5DQPDBI=" +
                "/vocab/" + vocabId + "/unit/" + unitId + "/task/" + task.id + "/exam/" + examRequire.exam_id + "/submit/?ts=" + ts + resultJson);

        api.submitExam(vocabId, unitId, task.id, examRequire.exam_id, ts, sign, resultRecord)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<SubmitResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                submitBtn.setText("提交失败，点击重试");
                submitBtn.setEnabled(true);
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitResult(success);
                    }
                });
            }

            public void onSubmitResult(SubmitResult submitResult) {
                showSubmitResult(submitResult, success);
            }

            @Override
            public void onNext(SubmitResult submitResult) {
                onSubmitResult(submitResult);
            }
        });
    }

    /**
     * Broadcasts the submit result as a JSON extra, shows the close button and rewires the main
     * button. On success it offers to open the reward box and shows its stamina cost; on failure
     * it shows a random title from GameInterpolators.FAIL_TITLES and the button closes the round.
     */
    private void showSubmitResult(SubmitResult submitResult, boolean success) {
        Intent intent = new Intent("jalrorix.action.submit_result");
        intent.putExtra("submit_result", new Gson().a(submitResult));
        LocalBroadcastManager.getInstance(GameActivity.this).sendBroadcast(intent);

        submitBtn.setEnabled(true);
        submitClose.setVisibility(View.VISIBLE);
        submitClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (success) {
            submitSpCost.setText("（消耗" + spLotteryCost + "点体力）");
            submitBtn.setText("开启宝箱");
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLotteryBox();
                }
            });
        } else {
            // The index comes from nextInt over the array length, so it stays within 0 to length -
            // 1.
            int index = new Random().nextInt(GameInterpolators.FAIL_TITLES.length);
            submitTitle.setText(GameInterpolators.FAIL_TITLES[index]);
            submitBtn.setText("继续闯关");
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Disables the button, shakes the box until the request ends and asks prepareLotteryRewards
     * whether the rewards are ready. true plays the opening; false with error 403 means too little
     * stamina and the button closes the activity; any other false keeps the openLotteryBox
     * listener, so a tap retries.
     */
    private void openLotteryBox() {
        submitBtn.setEnabled(false);
        submitBtn.setText("正在打开宝箱...");
        // The endless shake is kept so that onCompleted and onError can cancel it.
        final ObjectAnimator animator = startBoxShake();
        api.openLottery(vocabId).flatMap(new rx.functions.Func1<GameResponse, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> a(GameResponse lotteryResponse) {
                return prepareLotteryRewards(lotteryResponse);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
                animator.cancel();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                animator.cancel();
                submitBtn.setEnabled(true);
                submitBtn.setText("开启失败，点击重试");
            }

            @Override
            public void onNext(Boolean aBoolean) {
                onLotteryResult(aBoolean);
            }

            private void onLotteryResult(Boolean aBoolean) {
                if (aBoolean) {
                    submitSpCost.setVisibility(View.GONE);
                    playBoxOpenAnimation();
                } else {
                    submitBtn.setEnabled(true);
                    if (lotteryResult.error_code == 403) {
                        submitBtn.setText("开启失败，您的体力不足");
                        submitBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        submitBtn.setText("开启失败，点击重试");
                    }
                }
            }
        });
    }

    /**
     * Stores and broadcasts the lottery response, then returns a check that runs on the io thread
     * within the openLotteryBox chain. It yields false for error 403, true when there are no
     * rewards, and otherwise downloads the thumbnail of each card reward missing from the cache,
     * yielding false on the first failed download.
     */
    private Observable<Boolean> prepareLotteryRewards(GameResponse lotteryResponse) {
        final List<GameResponse.Reward> rewards = lotteryResponse.rewards;
        lotteryResult = lotteryResponse;
        Intent intent1 = new Intent("jalrorix.action.lottery_result");
        intent1.putExtra("lottery_result", new Gson().a(lotteryResponse));
        LocalBroadcastManager.getInstance(GameActivity.this).sendBroadcast(intent1);
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Error 403 is checked before the rewards, so a response with this code counts as
                // failed whatever rewards it lists.
                if (lotteryResult.error_code == 403) {
                    return false;
                }
                if (rewards == null || rewards.isEmpty()) {
                    return true;
                }
                // Only card rewards carry a thumbnail to fetch; stamina rewards need no file.
                for (GameResponse.Reward reward : rewards) {
                    if (reward.type.equals("card")) {
                        if (!TextUtils.isEmpty(reward.thumb)) {
                            File file = FileUtils.getCacheFile(getApplicationContext(), reward.thumb);
                            if (!file.exists() && !CommonUtils.downloadFile(getApplicationContext(), reward.thumb, file)) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Shakes the box endlessly in 500 ms cycles and returns the animator, because only the caller
     * knows when the request ends and the shake can stop.
     */
    private ObjectAnimator startBoxShake() {
        ObjectAnimator animator = GameInterpolators.shake(submitBox, 1f);
        animator.setDuration(500);
        animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.removeAllListeners();
        animator.start();
        return animator;
    }

    /**
     * Repeat count 1 plays the 500 ms shake twice, 1000 ms in all, and its end reveals the
     * rewards.
     */
    private void playBoxOpenAnimation() {
        ObjectAnimator animator = GameInterpolators.shake(submitBox, 1f);
        animator.setDuration(500);
        animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.removeAllListeners();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showLotteryRewards();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Shows the opened box, makes the main button close the round and adds a share button, then
     * fades in the reward shadow. With no rewards it fades in the empty text; a card reward
     * springs in its cached thumbnail, which opens cardUrl on tap, and a stamina reward springs in
     * its icon, then fades in its count text.
     */
    private void showLotteryRewards() {
        playSound(6);
        submitBtn.setText("继续闯关");
        submitBtn.setEnabled(true);
        // Plays sound 6 and swaps in the open-box image at the moment the rewards appear.
        submitBox.setImageResource(R.drawable.bdc_gq_bx2);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn2.setVisibility(View.VISIBLE);
        submitBtn2.setText("炫耀一下");
        submitBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSubmitResult();
            }
        });

        submitResultShadow.setVisibility(View.VISIBLE);
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitResultShadow, holder);
        animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        animator.setDuration(500);
        submitResultShadow.setAlpha(0);
        animator.start();

        // Reward types other than "card" and "sp" are skipped and show nothing.
        if (lotteryResult.rewards == null || lotteryResult.rewards.isEmpty()) {
            submitRewardEmpty.setVisibility(View.VISIBLE);
            PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
            animator = ObjectAnimator.ofPropertyValuesHolder(submitRewardEmpty, holder2);
            animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
            animator.setDuration(500);
            submitRewardEmpty.setAlpha(0);
            animator.start();
        } else {
            for (GameResponse.Reward reward : lotteryResult.rewards) {
                if (reward.type.equals("card")) {
                    submitReward2.setVisibility(View.VISIBLE);
                    // The thumbnail is read from the cache file that prepareLotteryRewards
                    // downloaded, so no network is used here.
                    submitReward2.setImageURI(Uri.fromFile(FileUtils.getCacheFile(this, reward.thumb)));
                    submitReward2.setScaleX(0);
                    submitReward2.setScaleY(0);
                    android.support.animation.SpringAnimation animator1 = new android.support.animation.SpringAnimation(submitReward2, android.support.animation.SpringAnimation.SCALE_X, 1);
                    animator1.c().a(1500);
                    animator1.c().b(0.3f);
                    animator1.a();
                    android.support.animation.SpringAnimation animator2 = new android.support.animation.SpringAnimation(submitReward2, android.support.animation.SpringAnimation.SCALE_Y, 1);
                    animator2.c().a(1500);
                    animator2.c().b(0.3f);
                    animator2.a();
                    submitReward2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.openUrl(GameActivity.this, cardUrl);
                        }
                    });
                } else if (reward.type.equals("sp")) {
                    // The stamina text starts transparent and fades in over 300 ms only when the
                    // icon's horizontal spring ends.
                    submitReward1.setVisibility(View.VISIBLE);
                    submitReward1Text.setVisibility(View.VISIBLE);
                    submitReward1Text.setAlpha(0);
                    submitReward1Text.setText("体力+" + reward.count);
                    submitReward1.setScaleX(0);
                    submitReward1.setScaleY(0);
                    android.support.animation.SpringAnimation animator1 = new android.support.animation.SpringAnimation(submitReward1, android.support.animation.SpringAnimation.SCALE_X, 1);
                    animator1.c().a(1500);
                    animator1.c().b(0.3f);
                    animator1.a();
                    android.support.animation.SpringAnimation animator2 = new android.support.animation.SpringAnimation(submitReward1, android.support.animation.SpringAnimation.SCALE_Y, 1);
                    animator2.c().a(1500);
                    animator2.c().b(0.3f);
                    animator2.a();
                    animator1.a(new android.support.animation.DynamicAnimation.OnAnimationEndListener() {
                        @Override
                        public void a(android.support.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
                            PropertyValuesHolder holder = PropertyValuesHolder.ofFloat(View.ALPHA, 1);
                            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(submitReward1Text, holder);
                            animator.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
                            animator.setDuration(300);
                            animator.start();
                        }
                    });
                }
            }
        }
    }

    /**
     * Same capture, save and share steps as sharePkResult, applied to the submit layout with its
     * box and rewards.
     */
    private void shareSubmitResult() {
        submitLayout.setDrawingCacheEnabled(true);
        submitLayout.buildDrawingCache();
        Bitmap bitmap = submitLayout.getDrawingCache();
        File bmpDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_bmp");
        ImageUtils.saveBitmap(bitmap, 85, bmpDir);
        if (!CommonUtils.isLoggedIn(this)) {
            login();
            return;
        }
        showShare(false, bmpDir,
                "http://cdn.example/static/logo.png",
                CommonUtils.getBaseUrl(this) + "/app", "天天背单词",
                "天天背单词，跟我一起来玩吧！", "天天背单词，跟我一起来玩吧！", null);
    }

    /**
     * PK mode moves the player's bar and its count text; other modes write only the header count.
     * The text is one-based, so index 2 of 10 questions shows "3/10".
     */
    private void updateProgress(int questionIndex) {
        if (pkMode) {
            // The bar value is the index plus 2 against a maximum of size + 1, so the bar is full
            // on the last question.
            pkProgress1.setProgress(questionIndex + 1 + 1);
            pkProgressText1.setText(questionIndex + 1 + "/" + exercises.size());
        } else {
            progressText.setText(questionIndex + 1 + "/" + exercises.size());
        }
    }

    /**
     * Opponent counterpart of updateProgress, fed by the socket's opponent_game_step or by the
     * simulated pacing in onCountdownTick.
     */
    private void updateOpponentProgress(int index) {
        pkProgress2.setProgress(index + 1 + 1);
        pkProgressText2.setText(index + 1 + "/" + exercises.size());
    }

    /**
     * Runs every 100 ms but acts once per whole-second change. In the last 10 s both modes play
     * the countdown sound, flash the time red for 200 ms and blink both screen edges. PK mode also
     * advances a simulated opponent, while task mode rewrites the time text on every tick.
     */
    private void onCountdownTick(long millisUntilFinished) {
        // Integer division truncates, so 9950 ms left counts as 9 s.
        int second = (int) (millisUntilFinished / 1000);
        if (pkMode) {
            if (second != lastSecond) {
                lastSecond = second;
                pkCountdownText.setText(lastSecond + "秒");
                if (lastSecond <= 10) {
                    playSound(3);
                    pkCountdownText.setTextColor(0xFFFF0000);
                    pkCountdownText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pkCountdownText.setTextColor(0xFFFFFFFF);
                        }
                    }, 200);
                    blinkView(errorBlinkLeft, 250);
                    blinkView(errorBlinkRight, 250);
                }

                // Elapsed seconds are limitTime - lastSecond. With a 60 s limit the first change,
                // to 59, gives 1 >= 0, so the opponent moves to index 1, its recorded speed, say
                // 4.5, is added and "2/n" shows; it moves again once 5 s have passed. Without a
                // countdown the simulated opponent never advances.
                if (simulatedOpponent && limitTime - lastSecond >= opponentProgress) {
                    opponentIndex++;
                    // Reaching the question count ends the game in the opponent's favour through
                    // the "opponent has finished" dialog, unless the player has already finished.
                    if (!pkFinished && opponentIndex >= exercises.size()) {
                        finishGameWithResult(true, false);
                    } else {
                        if (pkStart.opponent_results != null && opponentIndex < pkStart.opponent_results.size()) {
                            opponentProgress += pkStart.opponent_results.get(opponentIndex).speed;
                            updateOpponentProgress(opponentIndex);
                        } else {
                            // When no recorded result exists for the new index, the step is
                            // undone, so the opponent waits and the same test runs again at the
                            // next second.
                            opponentIndex--;
                        }
                    }
                }
            }
        } else {
            if (second != lastSecond) {
                lastSecond = second;
                if (lastSecond <= 10) {
                    playSound(3);
                    timeText.setTextColor(0xFFFF0000);
                    timeText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setTextColor(0xFFFFFFFF);
                        }
                    }, 200);
                    blinkView(errorBlinkLeft, 250);
                    blinkView(errorBlinkRight, 250);
                }
            }
            // The task timer text is rewritten on every 100 ms tick from the remaining
            // milliseconds.
            timeText.setText(CommonUtils.formatTime((int) millisUntilFinished));
        }
    }

    /**
     * Shows the remaining lives; on a penalty it turns the number red until a 200 ms, 4 dp shake
     * of the icon ends and blinks both edges. With chance 3 the third wrong attempt shows 0 and
     * play goes on, while the fourth shows -1 just before showSubmitBox hides the header.
     */
    private void updateLife(boolean punish, int life) {
        lifeText.setText(String.valueOf(life));
        if (punish) {
            lifeText.setTextColor(0xFFFF0000);
            ObjectAnimator animator = GameInterpolators.shake(lifeIcon, CommonUtils.dpToPx(this, 4.0F)).setDuration(200);
            animator.removeAllListeners();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lifeText.setTextColor(0xFFFFFFFF);
                }
            });
            animator.start();

            blinkView(errorBlinkLeft, 500);
            blinkView(errorBlinkRight, 500);
        }
    }

    /**
     * Shows the total score, and on a gain pulses the score icon to 2x and back.
     */
    private void updateScore(boolean add, int score) {
        scoreText.setText(String.valueOf(score));
        if (add) {
            pulseView(scoreIcon, 150);
        }
    }

    /**
     * Fades the view in and back out by repeating once in reverse, so it takes twice the duration,
     * 500 ms for 250, and hides the view at the end.
     */
    private void blinkView(final View view, long duration) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.ALPHA, 1));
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

    /**
     * Scales the view to 2x and back by repeating once in reverse, taking twice the given
     * duration.
     */
    private void pulseView(final View view, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.SCALE_X, 2), PropertyValuesHolder.ofFloat(View.SCALE_Y, 2));
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * After the last question a PK round finishes normally, not as a timeout, and a task round
     * succeeds through showSubmitBox(true). Otherwise the index and progress move on and the
     * per-question references are cleared before the transition builds the next question.
     */
    private void nextQuestion() {
        if (questionIndex >= exercises.size() - 1) {
            if (pkMode) {
                finishGameWithResult(false, false);
            } else if (checkMode) {
                // Check mode has no exam to submit the result to.
                finish();
            } else {
                showSubmitBox(true);
            }
        } else {
            questionIndex++;
            updateProgress(questionIndex);
            // Cleared before the old views fade out, so a hint or handler firing during the
            // transition finds no stale question references.
            clearQuestionViews();
            transitionToNextQuestion();
        }
    }

    /**
     * Spends one hint from the task's count and reveals the answer by running the same answer path
     * a player would, so the hinted question is recorded, scored and advanced like a normal
     * correct answer.
     */
    private void useHint() {
        if (task.prompt > 0) {
            task.prompt--;
            promptText.setText("x" + task.prompt);
            checkAnswerType();
        }
    }

    /**
     * Choice types tap the remembered correct item; spelling types fill the input with the answer
     * and check it; sort types empty the slots, fill them in the right order and check. Each
     * branch checks that its references exist, and an unknown type just moves to the next
     * question.
     */
    private void checkAnswerType() {
        switch (currentExercise.type) {
            case "文字选择文字题":
            case "文字选择题":
            case "文字回显题":
            case "语音选择文字题":
            case "图片选择文字题":
            case "语音选择图片题":
            case "文字选择图片题":
                if (correctAnswerView != null && correctCheckView != null) {
                    onChoiceClicked(correctAnswerView, correctCheckView);
                }
                break;
            case "文字单词拼写题":
            case "语音单词拼写题":
            case "图片单词拼写题":
            case "文字单词默写题":
            case "语音单词默写题":
            case "图片单词默写题":
                if (inputView != null) {
                    inputView.showAnswers();
                    checkInputAnswer();
                }
                break;
            case "文字图片排序题":
            case "语音图片排序题":
            case "语音文字排序题":
            case "文字排序题":
                if (sortTargets != null) {
                    resetSortSlots();
                    fillSortSlotsWithAnswers();
                    checkSortAnswer();
                }
                break;
            default:
                nextQuestion();
                break;
        }
    }

    /**
     * Builds the question and answer views for the exercise at questionIndex, unless the round is
     * already over. Spelling types first rewrite the answer with
     * GameInterpolators.toSpellingAnswer, so that both the input view and the keyboard use the
     * rewritten form. An unknown type skips to the next question without showing the containers.
     */
    private void showCurrentQuestion() {
        // Guards against a transition that ends after the round was finished, such as on timeout
        // or too many wrong attempts, which would otherwise show a new question over the result
        // screen.
        if (!pkFinished) {
            hasWrongAnswer = false;
            startTime = System.currentTimeMillis();
            currentExercise = exercises.get(questionIndex);
            exerciseIdView.setVisibility(View.GONE);
            exerciseIdView.setText(String.valueOf(currentExercise.id));
            switch (currentExercise.type) {
                case "文字选择文字题":
                case "文字选择题":
                    buildTextQuestion();
                    buildTextChoiceAnswers();
                    break;
                case "语音选择文字题":
                    buildAudioQuestion();
                    buildTextChoiceAnswers();
                    break;
                case "图片选择文字题":
                    buildImageQuestion();
                    buildTextChoiceAnswers();
                    break;
                case "语音选择图片题":
                    buildAudioQuestion();
                    buildImageChoiceAnswers();
                    break;
                case "文字选择图片题":
                    buildTextQuestion();
                    buildImageChoiceAnswers();
                    break;
                case "文字单词拼写题":
                    // The rewritten answer is stored back into the exercise, so the input view and
                    // the keyboard built next both read it.
                    currentExercise.answer = GameInterpolators.toSpellingAnswer(currentExercise.answer);
                    buildTextInputQuestion();
                    buildKeyboardAnswers();
                    break;
                case "语音单词拼写题":
                    currentExercise.answer = GameInterpolators.toSpellingAnswer(currentExercise.answer);
                    buildReadingInputQuestion();
                    buildKeyboardAnswers();
                    break;
                case "图片单词拼写题":
                    currentExercise.answer = GameInterpolators.toSpellingAnswer(currentExercise.answer);
                    buildImageInputQuestion();
                    buildKeyboardAnswers();
                    break;
                case "文字单词默写题":
                    buildTextInputQuestion();
                    buildKeyboardAnswers();
                    break;
                case "语音单词默写题":
                    buildReadingInputQuestion();
                    buildKeyboardAnswers();
                    break;
                case "图片单词默写题":
                    buildImageInputQuestion();
                    buildKeyboardAnswers();
                    break;
                case "文字回显题":
                    buildTextShowQuestion();
                    buildTextChoiceAnswers();
                    break;
                case "文字图片排序题":
                    buildImageSortQuestion(false);
                    buildImageSortAnswers();
                    break;
                case "语音图片排序题":
                    buildImageSortQuestion(true);
                    buildImageSortAnswers();
                    break;
                case "语音文字排序题":
                    buildAudioSortQuestion(true);
                    buildTextSortAnswers();
                    break;
                case "文字排序题":
                    buildAudioSortQuestion(false);
                    buildTextSortAnswers();
                    break;
                // An unrecognised type is skipped, and if it is the last exercise the round ends
                // from here.
                default:
                    nextQuestion();
                    return;
            }
            questionLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops every per-question reference so the hint and the answer handlers cannot act on views
     * of the previous question; viewAnswerMap is emptied rather than replaced.
     */
    private void clearQuestionViews() {
        gifDrawable = null;
        inputView = null;
        checkIcon = null;
        resultText = null;
        sortSlots = null;
        selectedSlot = null;
        correctAnswerView = null;
        correctCheckView = null;
        sortTargets = null;
        viewAnswerMap.clear();
    }

    /**
     * Makes the view visible and shrinks it from 3x to its size in 300 ms. The animator that
     * ViewCompat.animate returns is kept per view, so the listener is set again each time to
     * replace the one from any earlier run.
     */
    void animateViewIn(View view, ViewPropertyAnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        view.setScaleX(3);
        view.setScaleY(3);
        ViewCompat.animate(view).scaleX(1).scaleY(1).setDuration(300).setInterpolator(GameInterpolators.SCALE_INTERPOLATOR).setListener(null).setListener(listener).start();
    }

    /**
     * Fades the view out over 200 ms with the given listener, again replacing any listener left on
     * the view's shared animator.
     */
    void animateViewOut(View view, ViewPropertyAnimatorListener listener) {
        ViewCompat.animate(view).alpha(0).setDuration(200).setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR).setListener(null).setListener(listener).start();
    }

    /**
     * Fades out the single child of each container; each end listener removes exactly that old
     * child, so a newly added view is untouched. The next question is built once the answer fade
     * ends, or at once when there was no answer view.
     */
    private void transitionToNextQuestion() {
        final ViewGroup oldQuestion = (ViewGroup) questionLayout.getChildAt(0);
        final ViewGroup oldAnswer = (ViewGroup) answerLayout.getChildAt(0);
        if (oldQuestion != null) {
            animateViewOut(oldQuestion, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    questionLayout.setVisibility(View.GONE);
                    questionLayout.removeView(oldQuestion);
                }
            });
        }
        // Only the answer's fade triggers showCurrentQuestion, so the next question is built once
        // and not twice.
        if (oldAnswer != null) {
            animateViewOut(oldAnswer, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    answerLayout.setVisibility(View.GONE);
                    answerLayout.removeView(oldAnswer);
                    showCurrentQuestion();
                }
            });
        } else {
            showCurrentQuestion();
        }
    }

    /**
     * Slides the children in from the left one after another, in layout order, each starting after
     * 0.2 of the animation's length.
     */
    private void animateListSlideIn(ViewGroup container) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        LayoutAnimationController animationController = new LayoutAnimationController(animation);
        animationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        animationController.setInterpolator(new DecelerateInterpolator());
        animationController.setDelay(0.2f);
        container.setLayoutAnimation(animationController);
        container.startLayoutAnimation();
    }

    /**
     * Scales the children in one after another in random order, each starting after 0.1 of the
     * animation's length.
     */
    private void animateListScaleIn(ViewGroup container) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        LayoutAnimationController animationController = new LayoutAnimationController(animation);
        animationController.setOrder(LayoutAnimationController.ORDER_RANDOM);
        animationController.setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR);
        animationController.setDelay(0.1f);
        container.setLayoutAnimation(animationController);
        container.startLayoutAnimation();
    }

    /**
     * Plays the cached file for the current queue entry, relying on buildPreloadObservable having
     * downloaded it under the same cache name.
     */
    private void playCurrentAudio() {
        getAudioPlayer().play(FileUtils.getCacheFile(getApplicationContext(), audioQueue.get(audioIndex)));
    }

    /**
     * Replaces the queue with one clip and starts it, so tapping the play button restarts the clip
     * rather than adding to the queue.
     */
    private void playAudio(String url) {
        audioQueue.clear();
        audioQueue.add(url);
        audioIndex = 0;
        playCurrentAudio();
    }

    /**
     * Replaces the queue with the given clips and starts the first; playComplete plays the rest in
     * order.
     */
    private void setAudioQueue(List<String> queue) {
        audioQueue.clear();
        audioQueue.addAll(queue);
        audioIndex = 0;
        playCurrentAudio();
    }

    /**
     * The image is loaded from the cache file, not from the URL, so it depends on the preload
     * having finished.
     */
    private void buildImageQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        ImageView questionImage = (ImageView) group.findViewById(R.id.question_image);
        questionTitle.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            com.bumptech.glide.Glide.with(this).load(FileUtils.getCacheFile(this, currentExercise.question.content)).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(questionImage);
        }
        animateListSlideIn(group);
    }

    /**
     * Shows the play animation frozen on its last frame, plays the clip at once and again on each
     * tap; playStateChange animates the image while the clip plays. With no content there is no
     * tap handler and nothing plays.
     */
    private void buildAudioQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_audio_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        ImageView questionAudio = (ImageView) group.findViewById(R.id.question_audio);
        try {
            gifDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), R.drawable.bdc_tm_read1);
            questionAudio.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            questionAudio.setImageResource(R.drawable.bdc_tm_read1);
        }
        // Parked on its last frame so the still image matches what playStateChange shows when
        // playback stops.
        gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
        gifDrawable.stop();
        questionTitle.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            questionAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(currentExercise.question.content);
                }
            });
            playAudio(currentExercise.question.content);
        }
        animateListSlideIn(group);
    }

    /**
     * Setting resultText is what makes onChoiceClicked fly the chosen choice's text into this view
     * before judging it.
     */
    private void buildTextShowQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_show_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        resultText = (TextView) group.findViewById(R.id.question_result);
        questionTitle.setText(currentExercise.question.prompt);
        animateListSlideIn(group);
    }

    /**
     * Shows the prompt and the content as HTML; with no content the content view is hidden and the
     * guideline moves to 45 % so the layout closes up around the title.
     */
    private void buildTextQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        TextView questionContent = (TextView) group.findViewById(R.id.question_content);
        questionTitle.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            questionContent.setText(Html.fromHtml(currentExercise.question.content));
        } else {
            questionContent.setVisibility(View.GONE);
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone((ConstraintLayout) group);
            constraintSet.setGuidelinePercent(R.id.h_guideline1, 0.45f);
            constraintSet.applyTo((ConstraintLayout) group);
        }
        animateListSlideIn(group);
    }

    /**
     * The text input view receives the expected answer; checkInputAnswer later compares the two
     * strings that getTexts returns, and the hint calls showAnswers on the same view.
     */
    private void buildTextInputQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_input_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        inputView = (TextInputView) group.findViewById(R.id.question_input);
        checkIcon = (ImageView) group.findViewById(R.id.input_check);
        TextView questionContent = (TextView) group.findViewById(R.id.question_content);
        questionTitle.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            questionContent.setText(Html.fromHtml(currentExercise.question.content));
        } else {
            questionContent.setVisibility(View.GONE);
        }
        inputView.setText(currentExercise.answer);
        animateListSlideIn(group);
    }

    /**
     * Uses the text input layout but puts a "朗读" label with the play animation in the content
     * view; the clip plays at once and on each tap of the label.
     */
    private void buildReadingInputQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_input_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        inputView = (TextInputView) group.findViewById(R.id.question_input);
        checkIcon = (ImageView) group.findViewById(R.id.input_check);
        TextView questionContent = (TextView) group.findViewById(R.id.question_content);
        questionContent.setCompoundDrawablePadding(CommonUtils.dpToPx(this, 6.0F));
        try {
            gifDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), R.drawable.bdc_tm_read2);
            questionContent.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            questionContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdc_tm_read2, 0, 0, 0);
        }
        gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
        gifDrawable.stop();
        questionContent.setText("朗读");
        questionTitle.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            questionContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(currentExercise.question.content);
                }
            });
            playAudio(currentExercise.question.content);
        }

        inputView.setText(currentExercise.answer);
        animateListSlideIn(group);
    }

    /**
     * Sets up to four image slots. The audio variant has one slot per destination item, expecting
     * that item, and queues every audio item of the source sequence. The text variant maps every
     * source item to its slot position but turns only text items into visible slots. The first
     * slot is then selected; both sequences must hold at most four items, the number of slot
     * views.
     */
    private void buildImageSortQuestion(boolean playSource) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_sort, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        checkIcon = (ImageView) group.findViewById(R.id.sort_check);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        TextView questionAudio = (TextView) group.findViewById(R.id.question_audio);
        TextView[] textSlots = new TextView[4];
        textSlots[0] = (TextView) group.findViewById(R.id.text_sort_1);
        textSlots[1] = (TextView) group.findViewById(R.id.text_sort_2);
        textSlots[2] = (TextView) group.findViewById(R.id.text_sort_3);
        textSlots[3] = (TextView) group.findViewById(R.id.text_sort_4);
        sortSlots = new LinkedHashMap<>();
        ImageView[] imageSlots = new ImageView[4];
        imageSlots[0] = (ImageView) group.findViewById(R.id.item_sort_1);
        imageSlots[1] = (ImageView) group.findViewById(R.id.item_sort_2);
        imageSlots[2] = (ImageView) group.findViewById(R.id.item_sort_3);
        imageSlots[3] = (ImageView) group.findViewById(R.id.item_sort_4);

        questionTitle.setText(currentExercise.question.prompt);
        // Starts at -1 because each loop increments before use, so the first item lands in slot 0.
        int i = -1;
        if (playSource) {
            for (Exercise.SequenceItem item : currentExercise.destination_sequence) {
                i++;
                sortSlots.put(imageSlots[i], null);
                // The slot maps to the destination item it expects; checkSortAnswer compares that
                // item's index with the index of the item placed in the slot.
                viewAnswerMap.put(imageSlots[i], item);
                textSlots[i].setVisibility(View.VISIBLE);
                imageSlots[i].setVisibility(View.VISIBLE);
                imageSlots[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSound(0);
                        toggleSortSelection(v);
                    }
                });
            }
            final List<String> urls = new ArrayList<>();
            for (Exercise.SequenceItem item : currentExercise.source_sequence) {
                if (!TextUtils.isEmpty(item.content_type) && item.content_type.equals("语音")) {
                    urls.add(item.content);
                }
            }
            if (!urls.isEmpty()) {
                questionAudio.setCompoundDrawablePadding(CommonUtils.dpToPx(this, 6.0F));
                try {
                    gifDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), R.drawable.bdc_tm_read2);
                    gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
                    gifDrawable.stop();
                    questionAudio.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    questionAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdc_tm_read2, 0, 0, 0);
                }
                questionAudio.setVisibility(View.VISIBLE);
                questionAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAudioQueue(urls);
                    }
                });
                setAudioQueue(urls);
            }
        } else {
            for (Exercise.SequenceItem item : currentExercise.source_sequence) {
                i++;
                viewAnswerMap.put(imageSlots[i], item);
                // Every source item advances the slot position, but only text items become
                // visible, selectable slots, so a non-text item leaves its position unused.
                if (!TextUtils.isEmpty(item.content_type) && item.content_type.equals("文字")) {
                    sortSlots.put(imageSlots[i], null);
                    textSlots[i].setText(item.content);
                    textSlots[i].setVisibility(View.VISIBLE);
                    imageSlots[i].setVisibility(View.VISIBLE);
                    imageSlots[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playSound(0);
                            toggleSortSelection(v);
                        }
                    });
                }
            }
        }
        // Selects the first slot so that the first tapped item has a place to go.
        toggleSortSelection(imageSlots[0]);
        animateListSlideIn(group);
    }

    /**
     * Same as buildImageSortQuestion but with up to eight text slots, each with an index label and
     * an underline. In the text variant only text items take a slot and the position advances only
     * for them, so the visible slots stay packed; each slot's hint shows its source content.
     */
    private void buildAudioSortQuestion(boolean playSource) {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_audio_sort_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        checkIcon = (ImageView) group.findViewById(R.id.sort_check);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        TextView questionAudio = (TextView) group.findViewById(R.id.question_audio);
        sortSlots = new LinkedHashMap<>();
        TextView[] sortIndex = new TextView[8];
        sortIndex[0] = (TextView) group.findViewById(R.id.sort_index_1);
        sortIndex[1] = (TextView) group.findViewById(R.id.sort_index_2);
        sortIndex[2] = (TextView) group.findViewById(R.id.sort_index_3);
        sortIndex[3] = (TextView) group.findViewById(R.id.sort_index_4);
        sortIndex[4] = (TextView) group.findViewById(R.id.sort_index_5);
        sortIndex[5] = (TextView) group.findViewById(R.id.sort_index_6);
        sortIndex[6] = (TextView) group.findViewById(R.id.sort_index_7);
        sortIndex[7] = (TextView) group.findViewById(R.id.sort_index_8);
        View[] sortLine = new View[8];
        sortLine[0] = group.findViewById(R.id.sort_line_1);
        sortLine[1] = group.findViewById(R.id.sort_line_2);
        sortLine[2] = group.findViewById(R.id.sort_line_3);
        sortLine[3] = group.findViewById(R.id.sort_line_4);
        sortLine[4] = group.findViewById(R.id.sort_line_5);
        sortLine[5] = group.findViewById(R.id.sort_line_6);
        sortLine[6] = group.findViewById(R.id.sort_line_7);
        sortLine[7] = group.findViewById(R.id.sort_line_8);
        TextView[] sortText = new TextView[8];
        sortText[0] = (TextView) group.findViewById(R.id.sort_text_1);
        sortText[1] = (TextView) group.findViewById(R.id.sort_text_2);
        sortText[2] = (TextView) group.findViewById(R.id.sort_text_3);
        sortText[3] = (TextView) group.findViewById(R.id.sort_text_4);
        sortText[4] = (TextView) group.findViewById(R.id.sort_text_5);
        sortText[5] = (TextView) group.findViewById(R.id.sort_text_6);
        sortText[6] = (TextView) group.findViewById(R.id.sort_text_7);
        sortText[7] = (TextView) group.findViewById(R.id.sort_text_8);

        questionTitle.setText(currentExercise.question.prompt);
        // Starts at 0 and increments after use, unlike buildImageSortQuestion, so the first item
        // takes slot 0 here too.
        int i = 0;
        if (playSource) {
            for (Exercise.SequenceItem item : currentExercise.destination_sequence) {
                sortSlots.put(sortText[i], null);
                sortText[i].setVisibility(View.VISIBLE);
                sortIndex[i].setVisibility(View.VISIBLE);
                sortLine[i].setVisibility(View.VISIBLE);
                sortText[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSound(0);
                        toggleSortSelection(v);
                    }
                });
                viewAnswerMap.put(sortText[i], item);
                ++i;
            }
            final List<String> urls = new ArrayList<>();
            for (Exercise.SequenceItem item : currentExercise.source_sequence) {
                if (!TextUtils.isEmpty(item.content_type) && item.content_type.equals("语音")) {
                    urls.add(item.content);
                }
            }
            if (!urls.isEmpty()) {
                questionAudio.setCompoundDrawablePadding(CommonUtils.dpToPx(this, 6.0F));
                try {
                    gifDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), R.drawable.bdc_tm_read2);
                    gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
                    gifDrawable.stop();
                    questionAudio.setCompoundDrawablesWithIntrinsicBounds(gifDrawable, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    questionAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bdc_tm_read2, 0, 0, 0);
                }
                questionAudio.setVisibility(View.VISIBLE);
                questionAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setAudioQueue(urls);
                    }
                });
                setAudioQueue(urls);
            }
        } else {
            for (Exercise.SequenceItem item : currentExercise.source_sequence) {
                if (!TextUtils.isEmpty(item.content_type) && item.content_type.equals("文字")) {
                    sortText[i].setHint(item.content);
                    sortText[i].setVisibility(View.VISIBLE);
                    sortIndex[i].setVisibility(View.VISIBLE);
                    sortLine[i].setVisibility(View.VISIBLE);
                    sortSlots.put(sortText[i], null);
                    viewAnswerMap.put(sortText[i], item);
                    sortText[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playSound(0);
                            toggleSortSelection(v);
                        }
                    });
                    ++i;
                }
            }
        }
        // Selects the first text slot so that the first tapped item has a place to go.
        toggleSortSelection(sortText[0]);
        animateListScaleIn(group);
    }

    /**
     * Selects the given slot and empties it: its content is cleared, a placed item goes back to
     * state 0 so it can be tapped again, and its entry becomes null. Every other slot gets the
     * unselected background. Tapping a filled slot thus takes its item back.
     */
    private void toggleSortSelection(View view) {
        for (View slot : sortSlots.keySet()) {
            if (slot == view) {
                selectedSlot = slot;
                if (slot instanceof ImageView) {
                    slot.setBackgroundResource(R.drawable.bdc_image_sort_checked_bg);
                    ((ImageView) slot).setImageDrawable(null);
                } else {
                    slot.setBackgroundResource(R.drawable.bdc_text_choice_bg);
                    ((TextView) slot).setText("");
                }
                // Returning the placed item to state 0 makes it available again in the answer
                // area.
                View view1 = sortSlots.get(slot);
                if (view1 != null) {
                    ((SortItem) view1).setState(0);
                }
                sortSlots.put(slot, null);
            } else {
                if (slot instanceof ImageView) {
                    slot.setBackgroundResource(R.drawable.bdc_image_sort_bg);
                } else {
                    slot.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Empties every slot and returns every placed item to state 0, selecting the first slot; used
     * after a wrong sort attempt and before the hint fills the slots.
     */
    private void resetSortSlots() {
        int i = 0;
        for (View slot : sortSlots.keySet()) {
            if (i == 0) {
                selectedSlot = slot;
                if (slot instanceof ImageView) {
                    slot.setBackgroundResource(R.drawable.bdc_image_sort_checked_bg);
                } else {
                    slot.setBackgroundResource(R.drawable.bdc_text_choice_bg);
                }
            }

            if (slot instanceof ImageView) {
                ((ImageView) slot).setImageDrawable(null);
            } else {
                ((TextView) slot).setText("");
            }
            View view = sortSlots.get(slot);
            if (view != null) {
                ((SortItem) view).setState(0);
            }
            sortSlots.put(slot, null);
            ++i;
        }
    }

    /**
     * Like buildTextInputQuestion but with an image from the cache; with no content the image view
     * is hidden.
     */
    private void buildImageInputQuestion() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_input_question, questionLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        questionLayout.addView(group, lp);
        TextView questionTitle = (TextView) group.findViewById(R.id.question_title);
        inputView = (TextInputView) group.findViewById(R.id.question_input);
        checkIcon = (ImageView) group.findViewById(R.id.input_check);
        ImageView questionImage = (ImageView) group.findViewById(R.id.question_image);
        questionTitle.setText(currentExercise.question.prompt);
        if (!TextUtils.isEmpty(currentExercise.question.content)) {
            com.bumptech.glide.Glide.with(this).load(FileUtils.getCacheFile(this, currentExercise.question.content)).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
        }
        inputView.setText(currentExercise.answer);
        animateListSlideIn(group);
    }

    /**
     * Shows up to four text choices, ignoring extras, and sets the two guidelines by count: 2
     * choices use 0.25 and 0.7, 3 use 0.1 and 0.85, and any other count 0.05 and 0.95. Each item
     * carries its Choice as a tag for onChoiceClicked, and the last correct choice is remembered
     * for the hint.
     */
    private void buildTextChoiceAnswers() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_answer, answerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answerLayout.addView(group, lp);
        float h1, h2;
        if (currentExercise.choices.size() == 2) {
            h1 = 0.25f;
            h2 = 0.7f;
        } else if (currentExercise.choices.size() == 3) {
            h1 = 0.1f;
            h2 = 0.85f;
        } else {
            h1 = 0.05f;
            h2 = 0.95f;
        }
        android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
        constraintSet.clone((ConstraintLayout) group);
        constraintSet.setGuidelinePercent(R.id.h_guideline1, h1);
        constraintSet.setGuidelinePercent(R.id.h_guideline2, h2);
        constraintSet.applyTo((ConstraintLayout) group);
        final TextItemView[] answerItems = new TextItemView[4];
        answerItems[0] = (TextItemView) group.findViewById(R.id.answer_item1);
        answerItems[1] = (TextItemView) group.findViewById(R.id.answer_item2);
        answerItems[2] = (TextItemView) group.findViewById(R.id.answer_item3);
        answerItems[3] = (TextItemView) group.findViewById(R.id.answer_item4);
        final ImageView[] answerChecks = new ImageView[4];
        answerChecks[0] = (ImageView) group.findViewById(R.id.answer_check1);
        answerChecks[1] = (ImageView) group.findViewById(R.id.answer_check2);
        answerChecks[2] = (ImageView) group.findViewById(R.id.answer_check3);
        answerChecks[3] = (ImageView) group.findViewById(R.id.answer_check4);
        int i = 0;
        for (Exercise.Choice choice : currentExercise.choices) {
            if (i >= answerItems.length) break;
            // If several choices are marked correct, the later one overwrites the earlier, so the
            // hint taps the last of them.
            if (choice.correct) {
                correctAnswerView = answerItems[i];
                correctCheckView = answerChecks[i];
            }
            answerItems[i].setVisibility(View.VISIBLE);
            answerItems[i].setText(Html.fromHtml(choice.content));
            answerItems[i].setTag(choice);
            final int finalI = i;
            answerItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceClicked(answerItems[finalI], answerChecks[finalI]);
                }
            });
            ++i;
        }
        animateListSlideIn(group);
    }

    /**
     * Shows up to four image choices loaded from the cache; only two choices move the guideline,
     * to 0.75. As with text choices, the correct item is remembered for the hint.
     */
    private void buildImageChoiceAnswers() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_answer, answerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answerLayout.addView(group, lp);
        if (currentExercise.choices.size() == 2) {
            android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
            constraintSet.clone((ConstraintLayout) group);
            constraintSet.setGuidelinePercent(R.id.h_guideline1, 0.75f);
            constraintSet.applyTo((ConstraintLayout) group);
        }
        final ImageItemView[] answerItems = new ImageItemView[4];
        answerItems[0] = (ImageItemView) group.findViewById(R.id.answer_item1);
        answerItems[1] = (ImageItemView) group.findViewById(R.id.answer_item2);
        answerItems[2] = (ImageItemView) group.findViewById(R.id.answer_item3);
        answerItems[3] = (ImageItemView) group.findViewById(R.id.answer_item4);
        final ImageView[] answerChecks = new ImageView[4];
        answerChecks[0] = (ImageView) group.findViewById(R.id.answer_check1);
        answerChecks[1] = (ImageView) group.findViewById(R.id.answer_check2);
        answerChecks[2] = (ImageView) group.findViewById(R.id.answer_check3);
        answerChecks[3] = (ImageView) group.findViewById(R.id.answer_check4);
        int i = 0;
        for (Exercise.Choice choice : currentExercise.choices) {
            if (i >= answerItems.length) break;
            if (choice.correct) {
                correctAnswerView = answerItems[i];
                correctCheckView = answerChecks[i];
            }
            answerItems[i].setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).load(FileUtils.getCacheFile(this, choice.content)).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(answerItems[i]);
            answerItems[i].setTag(choice);
            final int finalI = i;
            answerItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoiceClicked(answerItems[finalI], answerChecks[finalI]);
                }
            });
            ++i;
        }

        animateListScaleIn(group);
    }

    /**
     * Shows the destination items as image tiles in random order, with the guideline at 0.7 for
     * two items and 0.35 otherwise. Each tile is mapped to its item and stored in sortTargets at
     * the item's index, and the next button checks the order.
     */
    private void buildImageSortAnswers() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_image_answer, answerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        answerLayout.addView(group, lp);
        float h = currentExercise.destination_sequence.size() == 2 ? 0.7f : 0.35f;
        android.support.constraint.ConstraintSet constraintSet = new android.support.constraint.ConstraintSet();
        constraintSet.clone((ConstraintLayout) group);
        constraintSet.setGuidelinePercent(R.id.h_guideline1, h);
        constraintSet.applyTo((ConstraintLayout) group);
        final ImageItemView[] answerItems = new ImageItemView[4];
        answerItems[0] = (ImageItemView) group.findViewById(R.id.answer_item1);
        answerItems[1] = (ImageItemView) group.findViewById(R.id.answer_item2);
        answerItems[2] = (ImageItemView) group.findViewById(R.id.answer_item3);
        answerItems[3] = (ImageItemView) group.findViewById(R.id.answer_item4);
        TextItemView textItemView = (TextItemView) group.findViewById(R.id.btn_next);
        textItemView.setStyle(1);
        textItemView.setVisibility(View.VISIBLE);
        textItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSortAnswer();
            }
        });
        // The shuffle reorders the exercise's own list; the slots were built from it just before
        // in showCurrentQuestion, so the slot order keeps the original order and only the tiles
        // are mixed.
        Collections.shuffle(currentExercise.destination_sequence);
        sortTargets = new View[currentExercise.destination_sequence.size()];
        int i = 0;
        for (Exercise.SequenceItem item : currentExercise.destination_sequence) {
            if (i >= answerItems.length) break;
            answerItems[i].setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(this).load(FileUtils.getCacheFile(this, item.content)).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform()).into(answerItems[i]);
            viewAnswerMap.put(answerItems[i], item);
            // item.index must lie between 0 and size - 1 and be unique, because it is used
            // directly as a position in sortTargets.
            sortTargets[item.index] = answerItems[i];
            answerItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortItemClicked(v);
                }
            });
            ++i;
        }

        animateListScaleIn(group);
    }

    /**
     * Marks the tapped item with state 4, shows its content in the selected slot, with images
     * fading in over 200 ms, and records the pairing. It then selects the first slot that is still
     * empty, moving on as a player would expect.
     */
    private void onSortItemClicked(View v) {
        playSound(0);
        ((SortItem) v).setState(4);
        // The item comes from viewAnswerMap; a view with no entry still fills the slot in
        // sortSlots but shows no content.
        Exercise.SequenceItem item = (Exercise.SequenceItem) viewAnswerMap.get(v);
        if (item != null) {
            if (selectedSlot instanceof ImageView) {
                com.bumptech.glide.request.transition.ViewPropertyTransition.Animator target = new com.bumptech.glide.request.transition.ViewPropertyTransition.Animator() {
                    @Override
                    public void animate(View resource) {
                        resource.setAlpha(0);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(resource, "alpha", 0, 1);
                        animator.setDuration(200);
                        animator.start();
                    }
                };
                com.bumptech.glide.Glide.with(this).load(FileUtils.getCacheFile(this, item.content)).transition(com.bumptech.glide.GenericTransitionOptions.with(target)).into((ImageView) selectedSlot);
            } else {
                ((TextView) selectedSlot).setText(item.content);
            }
        }
        // Records the tapped view, not its item, so checkSortAnswer and toggleSortSelection can
        // reach both the view and its item later.
        sortSlots.put(selectedSlot, v);

        // Only the first empty slot is selected; when every slot is filled the selection stays on
        // the slot just filled.
        for (View slot : sortSlots.keySet()) {
            View slotItem = sortSlots.get(slot);
            if (slotItem == null) {
                toggleSortSelection(slot);
                break;
            }
        }
    }

    /**
     * Fills the i-th slot, in sortSlots order, with sortTargets[i], the item whose index is i, and
     * marks each as used. The result is judged correct only when the i-th slot expects the item
     * with index i, which holds when slots follow the sequence order.
     */
    private void fillSortSlotsWithAnswers() {
        int i = 0;
        for (View slot : sortSlots.keySet()) {
            Exercise.SequenceItem item = (Exercise.SequenceItem) viewAnswerMap.get(sortTargets[i]);
            if (item != null) {
                if (slot instanceof ImageView) {
                    com.bumptech.glide.request.transition.ViewPropertyTransition.Animator target = new com.bumptech.glide.request.transition.ViewPropertyTransition.Animator() {
                        @Override
                        public void animate(View resource) {
                            resource.setAlpha(0);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(resource, "alpha", 0, 1);
                            animator.setDuration(200);
                            animator.start();
                        }
                    };
                    com.bumptech.glide.Glide.with(this).load(FileUtils.getCacheFile(this, item.content)).transition(com.bumptech.glide.GenericTransitionOptions.with(target)).into((ImageView) slot);
                } else {
                    ((TextView) slot).setText(item.content);
                }
            }
            ((SortItem) sortTargets[i]).setState(4);
            sortSlots.put(slot, sortTargets[i]);
            ++i;
        }
    }

    /**
     * Text counterpart of buildImageSortAnswers with up to eight items; it shuffles the same list
     * in place and fills sortTargets by item index in the same way.
     */
    private void buildTextSortAnswers() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_text_sort_answer, answerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        answerLayout.addView(group, lp);
        final TextItemView[] answerItems = new TextItemView[8];
        answerItems[0] = (TextItemView) group.findViewById(R.id.answer_item1);
        answerItems[1] = (TextItemView) group.findViewById(R.id.answer_item2);
        answerItems[2] = (TextItemView) group.findViewById(R.id.answer_item3);
        answerItems[3] = (TextItemView) group.findViewById(R.id.answer_item4);
        answerItems[4] = (TextItemView) group.findViewById(R.id.answer_item5);
        answerItems[5] = (TextItemView) group.findViewById(R.id.answer_item6);
        answerItems[6] = (TextItemView) group.findViewById(R.id.answer_item7);
        answerItems[7] = (TextItemView) group.findViewById(R.id.answer_item8);
        TextItemView textItemView = (TextItemView) group.findViewById(R.id.btn_next);
        textItemView.setStyle(1);
        textItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSortAnswer();
            }
        });
        Collections.shuffle(currentExercise.destination_sequence);
        sortTargets = new View[currentExercise.destination_sequence.size()];
        int i = 0;
        for (Exercise.SequenceItem item : currentExercise.destination_sequence) {
            if (i >= answerItems.length) break;
            answerItems[i].setVisibility(View.VISIBLE);
            answerItems[i].setText(item.content);
            viewAnswerMap.put(answerItems[i], item);
            sortTargets[item.index] = answerItems[i];
            answerItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSortItemClicked(v);
                }
            });
            ++i;
        }

        animateListScaleIn(group);
    }

    /**
     * Builds a 15-letter keyboard from GameInterpolators.keyboardLetters of the answer, plus keys
     * for case, space, delete and enter, all acting on inputView. The case key rebinds every
     * letter key to upper or lower case.
     */
    private void buildKeyboardAnswers() {
        ViewGroup group = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_keyboard_answer, answerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        answerLayout.addView(group, lp);
        final TextItemView[] keyItems = new TextItemView[15];
        keyItems[0] = (TextItemView) group.findViewById(R.id.kb_item1);
        keyItems[1] = (TextItemView) group.findViewById(R.id.kb_item2);
        keyItems[2] = (TextItemView) group.findViewById(R.id.kb_item3);
        keyItems[3] = (TextItemView) group.findViewById(R.id.kb_item4);
        keyItems[4] = (TextItemView) group.findViewById(R.id.kb_item5);
        keyItems[5] = (TextItemView) group.findViewById(R.id.kb_item6);
        keyItems[6] = (TextItemView) group.findViewById(R.id.kb_item7);
        keyItems[7] = (TextItemView) group.findViewById(R.id.kb_item8);
        keyItems[8] = (TextItemView) group.findViewById(R.id.kb_item9);
        keyItems[9] = (TextItemView) group.findViewById(R.id.kb_item10);
        keyItems[10] = (TextItemView) group.findViewById(R.id.kb_item11);
        keyItems[11] = (TextItemView) group.findViewById(R.id.kb_item12);
        keyItems[12] = (TextItemView) group.findViewById(R.id.kb_item13);
        keyItems[13] = (TextItemView) group.findViewById(R.id.kb_item14);
        keyItems[14] = (TextItemView) group.findViewById(R.id.kb_item15);
        CheckImageItemView checkItem = (CheckImageItemView) group.findViewById(R.id.kb_item16);
        TextItemView spaceItem = (TextItemView) group.findViewById(R.id.kb_item17);
        ImageItemView deleteItem = (ImageItemView) group.findViewById(R.id.kb_item18);
        TextItemView enterItem = (TextItemView) group.findViewById(R.id.kb_item19);
        enterItem.setStyle(1);

        // The list is read by position from 0 to 14, so it must hold at least 15 characters.
        final List<Character> answerChar = GameInterpolators.keyboardLetters(currentExercise.answer);
        bindKeyboardLetters(answerChar, keyItems, false);
        checkItem.setOnCheckedChangeListener(new CheckImageItemView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckImageItemView view, boolean on) {
                playSound(0);
                bindKeyboardLetters(answerChar, keyItems, on);
            }
        });
        spaceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(0);
                inputView.inputChar(' ');
            }
        });
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(0);
                inputView.deleteChar();
            }
        });
        enterItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInputAnswer();
            }
        });

        animateListScaleIn((ViewGroup) group.findViewById(R.id.keyboard_layout));
    }

    /**
     * Rebinds the label and click handler of every letter key from the same list, so switching
     * case never changes which letters are offered: with uppercase on, 'a' becomes 'A', both on
     * the key and in the typed character.
     */
    private void bindKeyboardLetters(List<Character> answerChar, TextItemView[] keyItems, boolean uppercase) {
        for (int i = 0; i < keyItems.length; i++) {
            char value;
            if (uppercase) {
                value = Character.toUpperCase(answerChar.get(i));
            } else {
                value = answerChar.get(i);
            }
            keyItems[i].setText(String.valueOf(value));
            final char finalValue = value;
            keyItems[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(0);
                    inputView.inputChar(finalValue);
                }
            });
        }
    }

    /**
     * Judges the current order when at least 500 ms have passed since the last answer check
     * (lastClickTime is shared with checkInputAnswer and onChoiceClicked). An empty slot, or a
     * slot whose placed item has a different index from the item it expects, makes the attempt
     * wrong. The attempt is recorded with an empty answer text.
     */
    private void checkSortAnswer() {
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            boolean correct = true;
            // Stops at the first empty or mismatched slot; with every slot filled in sequence
            // order all indexes match and the attempt is correct.
            for (View slot : sortSlots.keySet()) {
                Exercise.SequenceItem destItem = (Exercise.SequenceItem) viewAnswerMap.get(slot);
                View slotItem = sortSlots.get(slot);
                if (slotItem == null) {
                    correct = false;
                    break;
                }
                Exercise.SequenceItem srcItem = (Exercise.SequenceItem) viewAnswerMap.get(slotItem);
                if (destItem.index != srcItem.index) {
                    correct = false;
                    break;
                }
            }
            playSound(correct ? 1 : 2);
            recordAnswer(correct, "");
            // Outside PK and check mode, the round fails as soon as wrong answers exceed the task's
            // chance.
            // Otherwise the check mark is shown and, on a wrong answer, the player may retry.
            if (!pkMode && !checkMode && resultRecord.wrong_exercise_count > task.chance) {
                showSubmitBox(false);
            } else {
                // A correct order shows the tick and moves on when its pop-in ends.
                if (correct) {
                    checkIcon.setImageResource(R.drawable.bdc_tm_d1);
                    animateViewIn(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            nextQuestion();
                        }
                    });
                } else {
                    checkIcon.setImageResource(R.drawable.bdc_tm_c1);
                    animateViewIn(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            // After a wrong order a PK round moves on at once, while other modes
                            // clear the slots so the player can try again.
                            if (pkMode) {
                                nextQuestion();
                            } else {
                                checkIcon.setVisibility(View.GONE);
                                resetSortSlots();
                            }
                        }
                    });
                }
                showCorrectTips();
            }
        }
    }

    /**
     * Compares the two strings returned by getTexts under the same 500 ms debounce and records the
     * second as the player's answer. The wrong-attempt limit, the marks and the retry work as in
     * checkSortAnswer, except that a retry clears the input.
     */
    private void checkInputAnswer() {
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            String[] result = inputView.getTexts();
            // The strings are compared exactly with equals, so case and spaces count.
            boolean correct = result[0].equals(result[1]);
            playSound(correct ? 1 : 2);
            recordAnswer(correct, result[1]);
            if (!pkMode && !checkMode && resultRecord.wrong_exercise_count > task.chance) {
                showSubmitBox(false);
            } else {
                if (correct) {
                    checkIcon.setImageResource(R.drawable.bdc_tm_d1);
                    animateViewIn(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            nextQuestion();
                        }
                    });
                } else {
                    checkIcon.setImageResource(R.drawable.bdc_tm_c1);
                    animateViewIn(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            // After a wrong answer a PK round moves on, while other modes clear
                            // the typed letters for another try.
                            if (pkMode) {
                                nextQuestion();
                            } else {
                                checkIcon.setVisibility(View.GONE);
                                inputView.clearInputs();
                            }
                        }
                    });
                }
                showCorrectTips();
            }
        }
    }

    /**
     * Makes the view start exactly over the source rectangle and animate back to its own place in
     * 300 ms. With the pivot at the top-left corner, scaling and shifting by the corner difference
     * line up; for example a 200x100 source at (50, 400) over a 400x100 view at (0, 100) gives a
     * scale of 0.5 by 1 and a shift of 50 by 300.
     */
    private void animateFlyIn(View view, Rect sourceRect, Rect destRect, ViewPropertyAnimatorListener listener) {
        float scaleX = sourceRect.width() * 1.0f / destRect.width();
        float scaleY = sourceRect.height() * 1.0f / destRect.height();
        float translateX = sourceRect.left - destRect.left;
        float translateY = sourceRect.top - destRect.top;
        // The top-left pivot makes the scale keep the left and top edges in place, so the
        // translation alone decides where the view starts.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(translateX);
        view.setTranslationY(translateY);
        ViewCompat.animate(view).scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).setListener(null).setListener(listener).start();
    }

    /**
     * Under the shared 500 ms debounce, reads the Choice from the item's tag. In the text-show
     * question it first flies the choice's text from the tapped item into the result view and
     * judges only when that ends; otherwise it judges at once.
     */
    private void onChoiceClicked(final View view, final ImageView statusImage) {
        if (System.currentTimeMillis() - lastClickTime >= 500) {
            lastClickTime = System.currentTimeMillis();
            final Exercise.Choice choice = (Exercise.Choice) view.getTag();
            if (resultText != null) {
                resultText.setText(choice.content);
                Rect sourceRect = new Rect();
                view.getGlobalVisibleRect(sourceRect);
                Rect destRect = new Rect();
                resultText.getGlobalVisibleRect(destRect);
                float scaleX = sourceRect.width() * 1.0f / destRect.width();
                float scaleY = sourceRect.height() * 1.0f / destRect.height();
                // Trims the source rectangle to the result view's shape so the fly-in scales
                // evenly. For a 300x60 item over a 200x60 view, scaleX is 1.5 and scaleY 1, so 50
                // px are cut from each side and the width becomes 200.
                if (scaleX > scaleY) {
                    float dy = sourceRect.width() - scaleY * destRect.width();
                    sourceRect.left += dy / 2;
                    sourceRect.right -= dy / 2;
                } else {
                    float dy = sourceRect.height() - scaleX * destRect.height();
                    sourceRect.top += dy / 2;
                    sourceRect.bottom -= dy / 2;
                }
                animateFlyIn(resultText, sourceRect, destRect, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View v) {
                        applyChoiceResult(view, statusImage, choice);
                    }
                });
            } else {
                applyChoiceResult(view, statusImage, choice);
            }
        }
    }

    /**
     * Marks the item with state 2 for correct or 1 for wrong, plays the sound and records the
     * attempt, failing the round once a non-PK, non-check round exceeds its chance. A correct
     * choice pops in the tick and moves on; a wrong one pops in the cross, then a PK round moves
     * on while other modes hide the cross and restore the item so the player can choose again.
     */
    private void applyChoiceResult(final View view, final ImageView statusImage, final Exercise.Choice choice) {
        ((SortItem) view).setState(choice.correct ? 2 : 1);
        playSound(choice.correct ? 1 : 2);
        recordAnswer(choice.correct, choice.content);
        if (!pkMode && !checkMode && resultRecord.wrong_exercise_count > task.chance) {
            showSubmitBox(false);
        } else {
            statusImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() { // 确保图片宽高初始化后设置pivot中心点
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    v.setPivotX((right - left) / 2);
                    v.setPivotY((bottom - top) / 2);
                }
            });
            // The status image pops in from 3x around its centre, because the listener above sets
            // the pivot once the image has its size.
            if (choice.correct) {
                statusImage.setImageResource(R.drawable.bdc_tm_d);
                animateViewIn(statusImage, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View v) {
                        nextQuestion();
                    }
                });
            } else {
                statusImage.setImageResource(R.drawable.bdc_tm_c);
                animateViewIn(statusImage, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View v) {
                        if (pkMode) {
                            nextQuestion();
                        } else {
                            statusImage.setVisibility(View.GONE);
                            ((SortItem) view).setState(0);
                        }
                    }
                });
            }
            showCorrectTips();
        }
    }

    /**
     * Shows the combo banner for streaks from 3 to 19, using one digit image up to 9 and two from
     * 10; longer streaks show nothing. It is called after recordAnswer, so a wrong answer, which
     * resets the streak, never shows it.
     */
    private void showCorrectTips() {
        if (correctStreak >= 3) {
            if (correctStreak < 10) {
                correctTipsNum1.setVisibility(View.GONE);
                // For streaks 3 to 9 the tens image is hidden and the units image is frame
                // correctStreak.
                correctTipsNum2.setImageResource(bdcLoadingFrames[correctStreak]);
            } else if (correctStreak < 20) {
                correctTipsNum1.setVisibility(View.VISIBLE);
                correctTipsNum1.setImageResource(bdcLoadingFrames[1]);
                correctTipsNum2.setImageResource(bdcLoadingFrames[correctStreak % 10]);
            } else {
                return;
            }
            correctTipsLayout.setVisibility(View.VISIBLE);
            correctTipsLayout.setTranslationX(screenWidth);
            final ViewPropertyAnimatorCompat animatorCompat = ViewCompat.animate(correctTipsLight).rotation(360).setInterpolator(GameInterpolators.DEFAULT_INTERPOLATOR).setDuration(5000);
            animatorCompat.start();
            // The banner slides in from the right in 150 ms, waits 300 ms and slides out, then the
            // light's rotation is cancelled and the banner hidden. The start delay is reset to 0
            // because the view's animator is reused and would otherwise keep the 300 ms delay from
            // the slide-out of the last banner.
            ViewCompat.animate(correctTipsLayout).translationX(0).setDuration(150).setStartDelay(0).setInterpolator(new DecelerateInterpolator(2)).setListener(null).setListener(new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    ViewCompat.animate(correctTipsLayout).translationX(screenWidth).setDuration(150).setStartDelay(300).setInterpolator(new AccelerateInterpolator(2)).setListener(null).setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            animatorCompat.cancel();
                            correctTipsLayout.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }).start();
        }
    }

    /**
     * Stores one ResultItem per question and updates it on retries, so the final record keeps the
     * last attempt's speed, answer and correctness. Correct answers raise the streak and, in task
     * mode, the score; wrong ones reset the streak, count toward the wrong total and, in task
     * mode, cost a life. A socket match reports every attempt to the opponent.
     */
    private void recordAnswer(boolean correct, String answer) {
        ResultItem item = null;
        // Items are looked up by list position, which equals questionIndex as long as every
        // earlier question recorded an attempt before moving on.
        if (resultRecord.results.size() > questionIndex) {
            item = resultRecord.results.get(questionIndex);
        }
        if (item == null) {
            item = new ResultItem();
            resultRecord.results.add(item);
            item.index = questionIndex;
            item.exercise_id = exercises.get(questionIndex).id;
        }
        // Seconds since the question appeared, as a float: 3500 ms gives 3.5.
        item.speed = (System.currentTimeMillis() - startTime) / 1000f;
        item.user_answer = answer;
        if (correct) {
            correctStreak++;
            item.correct = true;
            // Only a socket match sends game_step; a simulated opponent gets nothing, since its
            // pace comes from opponent_results.
            if (pkMode) {
                if (!simulatedOpponent) {
                    sendSocketMessage("game_step", new Gson().a(item));
                }
            } else if (!checkMode) {
                // Each correct answer adds the result of ScoreCalculator.calculate for the task's
                // difficulty, whether this question had a wrong attempt, the speed, the current
                // streak and the task's passed times; check mode earns nothing.
                resultRecord.earned_score += ScoreCalculator.calculate(task.difficult_level, hasWrongAnswer, item.speed,
                        correctStreak, task.passed_times);
                updateScore(true, resultRecord.earned_score);
            }
        } else {
            item.correct = false;
            hasWrongAnswer = true;
            correctStreak = 0;
            // Counts attempts, not questions, so two wrong tries on one question add 2 and bring
            // the round closer to failure.
            resultRecord.wrong_exercise_count++;
            if (pkMode) {
                if (!simulatedOpponent) {
                    sendSocketMessage("game_step", new Gson().a(item));
                }
            } else if (!checkMode) {
                updateLife(true, task.chance - resultRecord.wrong_exercise_count);
            }
        }
    }

    /**
     * Moves to the next queued clip when one finishes; after the last clip, or a single clip from
     * playAudio, nothing more plays.
     */
    @Override
    public void playComplete() {
        if (!audioQueue.isEmpty() && audioIndex < audioQueue.size() - 1) {
            audioIndex++;
            playCurrentAudio();
        }
    }

    /**
     * Keeps the question's play animation in step with the player: state 3 starts it, and any
     * other state stops it and parks it on the last frame, matching the still image shown when the
     * question was built.
     */
    @Override
    public void playStateChange(int state) {
        super.playStateChange(state);
        if (state == 3) {
            if (gifDrawable != null) {
                gifDrawable.start();
            }
        } else {
            if (gifDrawable != null) {
                gifDrawable.stop();
                gifDrawable.seekToFrame(gifDrawable.getNumberOfFrames() - 1);
            }
        }
    }
}
