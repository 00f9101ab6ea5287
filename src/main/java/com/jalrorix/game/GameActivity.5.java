package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.LotteryResult;
import com.jalrorix.game.model.SubmitPkResult;
import com.jalrorix.game.model.SubmitScoreData;
import com.jalrorix.game.model.SubmitScoreResult;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualPkInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import io.reactivex.annotations.NonNull;
import io.reactivex.e_2;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {
    @BindView(R2.id.submitClose)
    View submitClose;

    ImageView hintImage;
    ImageView answerImage;

    @BindView(R2.id.questionLayout)
    FrameLayout questionLayout;
    @BindView(R2.id.answerLayout)
    FrameLayout answerLayout;
    @BindView(R2.id.headerLayout)
    FrameLayout headerLayout;
    PkProgressView selfProgress;
    @BindView(R2.id.submitLayout)
    View submitLayout;
    @BindView(R2.id.bgView)
    ImageView bgView;
    @BindView(R2.id.submitHead)
    ImageView submitHead;
    @BindView(R2.id.submitBox)
    ImageView submitBox;
    @BindView(R2.id.submitTitle)
    TextView submitTitle;
    @BindView(R2.id.submitBtn)
    TextItemView submitBtn;
    @BindView(R2.id.submitSpCost)
    TextView submitSpCost;
    @BindView(R2.id.submitBoxTitle)
    ImageView submitBoxTitle;
    @BindView(R2.id.submitBoxFirework)
    ImageView submitBoxFirework;
    @BindView(R2.id.submitBgFlashView)
    View submitBgFlashView;
    @BindView(R2.id.promptLayout)
    View promptLayout;
    @BindView(R2.id.iceLayout)
    ImageView iceLayout;
    @BindView(R2.id.iceTimeView)
    ImageView iceTimeView;

    @BindView(R2.id.cthgView)
    View cthgView;

    @BindView(R2.id.submitBtn2)
    TextItemView submitBtn2;

    /**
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

    private boolean isBackPressed;
    private float density;
    private int currentIndex;
    private int gameMode;
    private int gameType;
    private int limitTime;
    private int passedCount;
    private int retryCount;
    private int matchState;

    private CountDownTimer countDownTimer;
    private CountDownTimer answerTimer;

    private List<TaskInfo.ExercisesBean> answeredExercises = new ArrayList();
    private Handler handler = new Handler(this);

    private SubmitScoreData submitData;

    private LevelList.UnitsBean.TasksBean task;

    private VirtualRoleBean virtualRole;

    private VirtualPkInfo pkInfo;
    private LotteryResult lotteryResult;

    private List<TaskInfo.ExercisesBean> exercises;
    private String pkRecordId;
    private long startTime2;//开始时刻的时间戳，毫秒值

    /**
     * Only match states 5 and 4 end a PK round: 5 submits over HTTP, 4 tells the socket peer the
     * game is over. Other states do nothing.
     */
    private void finishRound() {
        if (matchState == 5) {
            showSubmittingState();
            submitPkScore();
        } else if (matchState == 4) {
            showSubmittingState();
            sendSocketMessage("game_over", null);
        }
    }

    private void submitPkScore() {
        ExerciseApi.submitPkResult(pkInfo.submit_url, submitData)
                .b(io.reactivex.e.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new io.reactivex.f.a_2<SubmitPkResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();

                        // A failed PK submission offers no retry; closing the dialog leaves the
                        // game.
                        showAlertDialog("提示", "提交失败", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quit();
                            }
                        });
                    }

                    @Override
                    public void onNext(SubmitPkResult result) {
                        // The casts drop any fraction, so a score of 87.9 is shown as 87.
                        showPkResult(result.win, (int) result.my_score, (int) result.opponent_score);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Ends the round with success or failure. Timers, pending message 1 and playback are stopped
     * first so that nothing fires into the hidden game views afterwards.
     */
    private void endGame(boolean isSuccess) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (answerTimer != null) {
            answerTimer.cancel();
        }

        handler.removeMessages(1);

        getExoUtil().stop();

        // In modes 2 and 3 the activity closes with no result screen and no score submission.
        if (gameMode == 2 || gameMode == 3) {
            quit();
            return;
        }

        // State 6 marks the result screen as shown, so a second call (timer end plus a last
        // answer, for example) returns here and does not submit twice.
        if (matchState == 6) {
            return;
        }
        matchState = 6;
        // isBackPressed holds the success flag from here on, and every result method branches on
        // it.
        isBackPressed = isSuccess;
        // The clamp keeps a backwards clock change from producing a negative duration; the time is
        // sent in seconds, so 12345 ms becomes 12.345.
        long useTime = System.currentTimeMillis() - startTime2;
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
            bgView.setImageResource(ResourceIds.DrawableIds.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(ResourceIds.DrawableIds.jyw_gq_bd);
        } else {
            bgView.setImageResource(ResourceIds.DrawableIds.bdc_pk_bj);
        }
        // Only logged-in users submit a score. Guests get the result panel and buttons locally,
        // with null lottery URL and challenge.
        if (AppUtils.isLoggedIn(this)) {
            //已登录用户
            submitScore();
            // On success the enlarged title stays on "submitting" until handleSubmitResult starts
            // the count-up. On failure the panel is shown at once without waiting for the server.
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

    /**
     * With zero earned score the count-up is skipped and the panel appears at once. Otherwise the
     * title counts from 0 to earned_score over 2 s; for 40 points that is about 20 per second.
     */
    private void showEarnedScore(final SubmitScoreResult.Challenge challenge) {
        if (submitData.earned_score == 0) {
            showResultPanel(challenge);
        } else {
            playSound(8);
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
            // Existing listeners are cleared before the end listener is added, so the panel is
            // shown only once per animator.
            valueAnimator.removeAllListeners();
            AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The count-up can outlive the activity, and touching views after destroy is
                    // avoided; isDestroyed exists only from API 17.
                    if (Build.VERSION.SDK_INT >= 17 && isDestroyed())
                        return;
                    // This shrinks the title back from the 2x scale set in endGame.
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

    /**
     * Sound 5 plays on success and sound 4 on failure. The retry view is shown only when
     * answeredExercises has entries.
     */
    private void showResultPanel(final SubmitScoreResult.Challenge challenge) {
        playSound(isBackPressed ? 5 : 4);
        submitBtn.setVisibility(View.VISIBLE);
        cthgView.setVisibility((answeredExercises.isEmpty()) ? View.GONE : View.VISIBLE);
        cthgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRound(false);
            }
        });
        if (isBackPressed) {
            submitBtn2.setVisibility(View.VISIBLE);
            submitBtn2.setText("炫耀一下");
            submitBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });
            // The champion branch reads virtualRole.head_image, so virtualRole must be set
            // whenever a champion challenge can arrive.
            if (challenge != null && challenge.be_champion) {
                submitBox.setImageResource(ResourceIds.DrawableIds.sscg_mz);
                submitHead.setVisibility(View.VISIBLE);
                com.bumptech.glide.request.d options = new com.bumptech.glide.request.d()
                        .a(ResourceIds.DrawableIds.bdc_default_icon)
                        .b(com.bumptech.glide.load.engine.g.c)
                        .m()
                        .k();
                com.bumptech.glide.e.a(GameActivity.this)
                        .a(virtualRole.head_image)
                        .a(options)
                        .a(submitHead);
                animateChampionBox();
            } else if (challenge != null && challenge.success) {
                submitBox.setImageResource(ResourceIds.DrawableIds.bdc_gq_bx1);
                submitBoxTitle.setImageResource(ResourceIds.DrawableIds.ssyx_tzsl);
                submitBoxFirework.setImageResource(ResourceIds.DrawableIds.bdc_gq_cgsl2);
                animateBoxDrop();
            } else {
                submitBox.setImageResource(ResourceIds.DrawableIds.bdc_gq_bx1);
                submitBoxTitle.setImageResource(ResourceIds.DrawableIds.bdc_gq_cgsl1);
                submitBoxFirework.setImageResource(ResourceIds.DrawableIds.bdc_gq_cgsl2);
                // The energy cost label is shown only in the plain-success case, the one whose
                // button opens a box.
                submitSpCost.setVisibility(View.VISIBLE);
                animateBoxDrop();
            }
        } else {
            submitBox.setImageResource(ResourceIds.DrawableIds.bdc_gq_bx3);
            submitBoxTitle.setImageResource(ResourceIds.DrawableIds.bdc_gq_cgsb1);
            submitBoxFirework.setImageResource(ResourceIds.DrawableIds.bdc_gq_cgsb2);
            animateBoxDrop();
        }
    }


    private void animateBoxDrop() {
        // The offset is in dp: at density 2 the box starts 500 px above its resting place.
        submitBox.setTranslationY(-250 * density);
        final android.support.a.d dy = new android.support.a.d(submitBox, android.support.a.d.b, 0f);
        dy.c().a(3000f);
        dy.c().b(0.3f);
        dy.a();

        // Title and firework are set to scale 0 so they stay hidden until the callback below runs.
        submitBoxTitle.setScaleX(0);
        submitBoxTitle.setScaleY(0);
        submitBoxFirework.setScaleX(0);
        submitBoxFirework.setScaleY(0);

        dy.a(new android.support.a.b.b_2() {
            @Override
            public void a(android.support.a.b animation, boolean canceled, float value, float velocity) {
                android.support.a.d dx = new android.support.a.d(submitBoxTitle, android.support.a.d.d, 1);
                dx.c().a(2000f);
                dx.c().b(0.3f);
                dx.a();
                android.support.a.d dy1 = new android.support.a.d(submitBoxTitle, android.support.a.d.e, 1);
                dy1.c().a(2000f);
                dy1.c().b(0.3f);
                dy1.a();
                android.support.a.d dx1 = new android.support.a.d(submitBoxFirework, android.support.a.d.d, 1);
                dx1.c().a(2000f);
                dx1.c().b(0.3f);
                dx1.a();
                android.support.a.d dy2 = new android.support.a.d(submitBoxFirework, android.support.a.d.e, 1);
                dy2.c().a(2000f);
                dy2.c().b(0.3f);
                dy2.a();
                // The rotating flash appears only on success, because this method also serves the
                // failure panel. It grows over 200 ms, then turns once every 5 s without end.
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

    /**
     * The champion box starts at three times its size; the flash is added when the callback below
     * runs.
     */
    private void animateChampionBox() {
        submitBox.setScaleX(3);
        submitBox.setScaleY(3);
        final android.support.a.d dx = new android.support.a.d(submitBox, android.support.a.d.d, 1);
        dx.c().a(3000f);
        dx.c().b(0.3f);
        dx.a();
        android.support.a.d dy = new android.support.a.d(submitBox, android.support.a.d.e, 1);
        dy.c().a(3000f);
        dy.c().b(0.3f);
        dy.a();
        dx.a(new android.support.a.b.b_2() {
            @Override
            public void a(android.support.a.b animation, boolean canceled, float value, float velocity) {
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
        // The button stays disabled during the request and is enabled again only in
        // showResultButtons, which prevents double submission.
        submitBtn.setEnabled(false);
        submitBtn.setText("正在提交结果...");
        // The millisecond timestamp makes each submission URL distinct, including retries.
        final String timeStampValue = String.valueOf(System.currentTimeMillis());
        String url = pkRecordId + "?ts=" + timeStampValue;
        ExerciseApi.submitScore(url, submitData)
                .b(io.reactivex.e.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .a(new io.reactivex.f.a_2<SubmitScoreResult>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showConfirmDialog("提示", "提交结果失败，请重试！", "重新提交", "退出",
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

    /**
     * error_code 0 means accepted. The role broadcast goes out on every accepted result, while the
     * challenge broadcast and score count-up happen only on success. Any other code offers
     * resubmit or quit.
     */
    private void handleSubmitResult(final SubmitScoreResult result) {
        if (result.error_code == 0) {
            sendVirtualRoleBroadcast(result.virtualRole);
            if (isBackPressed) {
                sendChallengeBroadcast(result.challenge);
                showEarnedScore(result.challenge);
            }
            showResultButtons(result.lottery_url, result.challenge);
        } else {
            showConfirmDialog("提示", "提交结果失败：" + result.message, "重新提交", "退出",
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

    /**
     * This always re-enables the submit button and shows a close button that quits. Guests pass
     * null for both arguments, which leads to the open-box branch on success.
     */
    private void showResultButtons(final String lotteryUrl, final SubmitScoreResult.Challenge challenge) {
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
                // This branch reads virtualRole.external_info.config even for guests, so
                // virtualRole must be non-null here. A cost of 0 leaves the label text unset.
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
            // failTips must not be empty, since Random.nextInt(0) throws IllegalArgumentException.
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

    /**
     * The challenge JSON is attached only when present, but task.id is always sent, so task must
     * be set. LocalBroadcastManager delivers only inside this app process.
     */
    private void sendChallengeBroadcast(final SubmitScoreResult.Challenge challenge) {
        Intent intent = new Intent("jalrorix.action.Challenge");
        if (challenge != null) {
            Gson gson = new Gson();
            String s = gson.toJson(challenge);
            intent.putExtra("Challenge", s);
        }
        intent.putExtra("tasksBean", task.id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendVirtualRoleBroadcast(final VirtualRoleBean virtualRole) {
        Intent intent = new Intent("jalrorix.action.virtualRole");
        Gson gson = new Gson();
        String s = gson.toJson(virtualRole);
        intent.putExtra("virtualRole", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Guests are sent to login and the game closes. A shortage of energy ends the game before any
     * request is made.
     */
    private void openLotteryBox(final String lotteryUrl) {
        if (!AppUtils.isLoggedIn(getApplicationContext())) {
            showConfirmDialog("提示", "您当前是试玩，开启宝箱需要登录哦！", "登录", "取消",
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
            showAlertDialog("提示", "您的体力不足，无法打开宝箱！", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }
        submitBtn.setEnabled(false);
        submitBtn.setText("正在打开宝箱...");
        // The blink is cancelled in onError and onComplete, so every outcome stops it.
        final ObjectAnimator animator = startSubmitBlink();
        ExerciseApi.openLottery(lotteryUrl)
                .b(io.reactivex.e.a_2.b())
                .c(new io.reactivex.b.h<LotteryResult, e_2<Boolean>>() {
                    @Override
                    public e_2<Boolean> apply(@NonNull LotteryResult lotteryResult) throws Exception {
                        // The field is set before prepareRewardsTask runs, because onNext reads it
                        // and not the stream value.
                        GameActivity.this.lotteryResult = lotteryResult;

                        sendVirtualRoleBroadcast(lotteryResult.virtualRole);

                        return prepareRewardsTask();
                    }
                })
                .a(io.reactivex.a.b.a_2.a())
                .a(new io.reactivex.f.a_2<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        animator.cancel();

                        // After an error the button is re-enabled, so a cancelled retry dialog
                        // still leaves the box openable.
                        submitBtn.setEnabled(true);

                        showConfirmDialog("提示", "开启宝箱失败，点击重试", "重试", "退出",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openLotteryBox(lotteryUrl);
                                    }
                                }, null);
                    }

                    @Override
                    public void onNext(Boolean isLegend) {
                        // The box counts as opened only when prepareRewardsTask yields true and
                        // the server returned error_code 0. A 403 is reported as not enough
                        // energy, and both failure dialogs quit.
                        if (isLegend && lotteryResult.error_code == 0) {
                            submitSpCost.setVisibility(View.GONE);
                            showSubmitResult(lotteryResult.rewards);
                        } else {
                            submitBtn.setEnabled(true);
                            if (lotteryResult.error_code == 403) {
                                showAlertDialog("提示", "开启宝箱失败，您的体力不足", "确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        quit();
                                    }
                                });
                            } else {
                                showAlertDialog("提示", "开启宝箱失败，错误码：" + lotteryResult.error_code, "确定", new View.OnClickListener() {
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

}
