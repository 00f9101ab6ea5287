package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.animation.DynamicAnimation;
import android.support.animation.FloatPropertyCompat;
import android.support.animation.SpringAnimation;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.game.model.CheckResult;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualPkInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 闯关主Activity
 */
@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {

    @BindView(R2.id.answer_layout)
    FrameLayout answerLayout;//答案层
    @BindView(R2.id.headerLayout)
    FrameLayout headerLayout;
    @BindView(2131493282)
    FrameLayout questionLayout;

    @BindView(2131493056)
    View feedbackView;//反馈问题按钮

    @BindView(R2.id.loading_layout)
    View loadingLayout;

    @BindView(2131493175)
    ImageView matchingAnim;
    @BindView(2131493176)
    ImageView matchingAnimBg;
    @BindView(2131493178)
    View matchingLayout;
    @BindView(2131493180)
    ImageView matchingOpIcon;
    @BindView(2131493181)
    TextView matchingOpName;
    @BindView(2131493182)
    ImageView matchingPk1;
    @BindView(2131493183)
    ImageView matchingPk2;
    @BindView(2131493184)
    ImageView matchingSelfIcon;
    @BindView(2131493185)
    TextView matchingSelfName;
    @BindView(2131493186)
    TextView matchingTextView;
    @BindView(2131493187)
    ImageView matchingVs;

    private MathView mathView;
    private TextInputView inputView;
    private View answerView;

    TextView hintLabel;
    TextView hintText2;
    TextView countdownText2;
    ImageView hintImage;
    ImageView scoreIcon;
    TextView lifeText;
    ImageView lifeIcon;
    @BindView(R2.id.exercise_id)
    TextView exerciseIdView;

    ImageView answerImage;
    TextView comboLabel;
    TextView lifeLabel;
    TextView pkProgressText2;
    ImageView pkIconCenter;
    PkProgressView selfProgress;
    PkProgressView opponentProgress;

    private TextView feedbackText;

    @BindView(2131492952)
    View pkPrevExercise;//上一题按钮

    @BindView(2131492951)
    View pkNextExercise;//下一题按钮

    @BindView(R2.id.btn_check_exercise)
    View btnCheckExercise;//提交"check"并进入下一题

    @BindView(R2.id.btn_uncheck_exercise)
    View btnUnCheckExercise;//提交"uncheck"并进入下一题

    @BindView(R2.id.promptLayout)
    View promptLayout;
    @BindView(R2.id.promptText)
    TextView promptText;

    //答题状态
    private int matchState;

    private VirtualPkInfo pkInfo;

    private int limitTime;//闯关时间限制
    private int answerCount;

    private float screenWidth;
    private int retryCount;
    private TaskInfo.ExercisesBean currentExercise;//当前题目
    private List<TaskInfo.ExercisesBean> exercises;//所有题目
    private List<TaskInfo.ExercisesBean> answeredExercises = new ArrayList<>();
    private LevelList.UnitsBean.TasksBean task;
    private long startTime2;//本关作答开始时间
    private int currentIndex;

    private int currentIndex2;//当前题目序号
    private String expText;
    private boolean busy;
    private boolean isPaused2;
    private String selfAvatar;

    private pl.droidsonroids.gif.b gifDrawable;

    private int blinkCount;
    private CountDownTimer countDownTimer;
    private float density;
    private boolean hasOpponent;
    /**
     * This activity handles the handler's messages itself. Message 5 drives the opponent replay
     * scheduled in setupExercise().
     */
    private Handler handler = new Handler(this);
    private String checkUrl;
    private int gameMode;
    private int count;

    private io.reactivex.disposables.b disposable;
    private boolean isBackPressed;

    /**
     * This pairs a text with its position index.
     */
    private static class IndexedText {

        int index;
        String text;

        IndexedText(int idx, String txt) {
            index = idx;
            text = txt;
        }
    }

    //闯关模式顶部栏
    private void setupGameHeader() {

        // It is inflated without attaching so it can be added below with explicit layout params.
        ViewGroup gameHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_game_header,
                headerLayout, false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width header as tall as its
        // content.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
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
                playSound(7);
                // Mode 2 quits without asking. In mode 3 quitting is attached to the second
                // action, labelled by whether there is an opponent. Other modes attach it to the
                // first action, "确定".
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
        ViewGroup pkHeader = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.bdc_layout_pk_header,
                headerLayout, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2);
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
        updateBackground();
        setupGameHeader();
        // The header is inflated before the fade starts so that its views exist by the time
        // setupExercise() hides or updates them at fade end.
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
        // The PK header must be built here, because finishMatchingAnimation() sets up selfProgress
        // and opponentProgress and loads the avatars into its image views.
        setupPkHeader();
        // The header stays hidden while matching runs and is shown again in
        // finishMatchingAnimation().
        headerLayout.setVisibility(View.GONE);
        matchingAnim.setVisibility(View.GONE);
        matchingAnimBg.setVisibility(View.GONE);
        matchingTextView.setVisibility(View.GONE);
        // This is half the screen width minus 61 dp. For example, on a 1080 px wide screen at
        // density 3 that is 540 - 183 = 357 px. Self views move left by it and opponent views move
        // right.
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
                // Each PK image starts half a screen width off its side and springs back to its
                // laid-out position at 0.
                matchingPk1.setTranslationX(-screenWidth / 2);
                matchingPk2.setVisibility(View.VISIBLE);
                matchingPk2.setTranslationX(screenWidth / 2);
                SpringAnimation springAnim1 = new SpringAnimation(matchingPk1, SpringAnimation.TRANSLATION_X, 0);
                springAnim1.c().a(3000f);
                springAnim1.c().b(0.3f);
                SpringAnimation springAnim2 = new SpringAnimation(matchingPk2, SpringAnimation.TRANSLATION_X, 0);
                springAnim2.c().a(3000f);
                springAnim2.c().b(0.3f);
                // The VS step is chained only to the end of the second spring, and
                // finishMatchingAnimation() only to the end of the VS spring. Neither listener
                // checks the canceled flag, so both run even after a cancel.
                springAnim2.a(new DynamicAnimation.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                        matchingVs.setVisibility(View.VISIBLE);
                        matchingVs.setScaleX(4f);
                        matchingVs.setScaleY(4f);
                        // The property reads only scaleX but writes both axes, so the VS image
                        // always scales uniformly from 4x down to 1x.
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
                        springAnimVs.c().a(3000f);
                        springAnimVs.c().b(0.3f);
                        springAnimVs.a(0.002f);
                        springAnimVs.a(new DynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                                finishMatchingAnimation();
                            }
                        });
                        springAnimVs.a();
                    }
                });
                springAnim1.a();
                springAnim2.a();
            }
        });
        set.start();
    }

    private void finishMatchingAnimation() {
        // Animation callbacks can fire after the activity begins finishing. Returning here keeps
        // views from being updated and an exercise from being started on a closing screen.
        if (isFinishing()) {
            return;
        }
        updateBackground();
        headerLayout.setVisibility(View.VISIBLE);
        // The scale runs to one past the exercise count, so 10 exercises give a max of 11. The
        // opponent bar uses the same max but is set reverted.
        selfProgress.setMax(exercises.size() + 1);
        opponentProgress.setRevert(true);
        opponentProgress.setMax(exercises.size() + 1);
        RequestOptions options = new RequestOptions().a(R.drawable.bdc_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.c).m();
        Glide.with(this).load(selfAvatar).apply(options).into(answerImage);
        Glide.with(this).load(expText).apply(options).into(pkIconCenter);
        ViewCompat.animate(matchingLayout)
                .alpha(0f)
                .setDuration(100)
                .setListener(null)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // Alpha is restored and translations are zeroed after hiding, so the next
                        // time the matching layout is shown it is opaque and the icons and names
                        // start from their layout positions.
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
        // This is reached from animation end callbacks, so it stops if the activity is already
        // finishing.
        if (isFinishing()) {
            return;
        }
        // With no exercises nothing else is initialised. The only way forward is the dialog, which
        // quits.
        if (exercises.isEmpty()) {
            showDialog("提示", "题目数据为空，请退出重试", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }

        // The exercise id is shown when sound is enabled or in mode 2, and otherwise keeps its
        // layout visibility.
        if (soundEnabled || gameMode == 2) {
            exerciseIdView.setVisibility(View.VISIBLE);
        }
        // Counters and both layouts are reset before the current exercise is loaded. The index
        // text is refreshed and the start time taken only after loading.
        answerCount = 0;
        blinkCount = 0;
        currentIndex2 = 0;
        questionLayout.removeAllViews();
        answerLayout.removeAllViews();
        questionLayout.setVisibility(View.INVISIBLE);
        answerLayout.setVisibility(View.INVISIBLE);
        resetState();
        loadCurrentExercise();
        updateIndexText(currentIndex2);
        startTime2 = System.currentTimeMillis();
        // Mode 1 keeps the limitTime already held in the field. The last branch instead takes it
        // from task.limit_time.
        if (gameMode == 1) {
            // Answered exercises and the retry count are reset only in mode 1.
            answeredExercises.clear();

            retryCount = 0;
            updateStarCount(false, 0);
            updateProgress(-1, 0, false);

            if (limitTime > 0) {
                startCountDown();
            }

            // In replay state 5 the first opponent result's speed, in seconds, sets the delay of
            // message 5. For example, a speed of 2.5 gives 2500 ms. Pending message 5s are removed
            // first so only one is queued. With no opponent results, nothing is scheduled and only
            // an error is logged.
            if (matchState == 5) {
                //回放
                currentIndex = 0;
                if (pkInfo.opponent_results != null && !pkInfo.opponent_results.isEmpty()) {
                    float speed = pkInfo.opponent_results.get(0).speed;
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, (long) (speed * 1000f));
                } else {
                    Logger2.e("对手做题数据为空");
                }
            }
        } else if (gameMode == 3) {
            pkPrevExercise.setVisibility(View.VISIBLE);
            pkNextExercise.setVisibility(View.VISIBLE);
            hintText2.setVisibility(View.GONE);
            scoreIcon.setVisibility(View.GONE);
            lifeText.setVisibility(View.GONE);
            lifeIcon.setVisibility(View.GONE);
            pkPrevExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(0);
                    // The sound plays even for clicks that are then ignored. The shared timestamp
                    // allows one navigation per second, and it is updated before the busy check,
                    // so a click made while busy still starts a new one-second window.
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
                    playSound(0);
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
            // Unlike mode 3, mode 2 navigation has no busy check, only the one-second throttle.
            pkPrevExercise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound(0);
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
                    playSound(0);
                    if (System.currentTimeMillis() - timestamp < 1000) {
                        return;
                    }
                    timestamp = System.currentTimeMillis();
                    nextExercise();
                }
            });
        } else {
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
            // The countdown and its icon are shown only for a positive time limit. Zero or less
            // means no timer.
            if (limitTime > 0) {
                startCountDown();
                countdownText2.setVisibility(View.VISIBLE);
                hintImage.setVisibility(View.VISIBLE);
            }

            // The prompt button appears only when the task grants prompts, shown as a count such
            // as "×3".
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
        // Whatever the request yields is ignored, and both error and completion call
        // nextExercise(), so a failed submission still advances to the next exercise.
        ExerciseApi.checkExercise(checkUrl, currentExercise.id, answer)
                .b(io.reactivex.e.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new io.reactivex.f.a_2<CheckResult>() {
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
        // A running timer is cancelled first so that restarting never leaves two countdowns
        // updating the same text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // limitTime is in seconds and the timer takes milliseconds, ticking every 100 ms. For
        // example, 60 gives 60000 ms, about 600 ticks. On finish, mode 1 ends the round and every
        // other mode ends the game with false.
        countDownTimer = new CountDownTimer(limitTime * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdown(millisUntilFinished);
            }

            @Override
            public void onFinish() {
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
        // This is a local broadcast, so only receivers registered in this app's process get the
        // update.
        Intent intent = new Intent("jalrorix.action.updatePkData");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
