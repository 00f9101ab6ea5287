package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.game.api.GameControllerFactory;
import com.jalrorix.game.model.FeedbackList;
import com.jalrorix.game.model.FeedbackResult;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Game screen for practice and PK matches. The handler is built with this activity as its
 * callback, so delayed messages such as the one posted by startRematch are delivered to this
 * class's handleMessage.
 */
@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {

    private Handler handler = new Handler(this);
    private String unitId;
    private String extraInfo;
    private LevelList.UnitsBean.TasksBean task;
    private List<TaskInfo.ExercisesBean> exercises;
    private int milessonId;
    private int gameMode;
    private boolean hasOpponent;
    private boolean opponentLeft;
    private TaskInfo.ExercisesBean currentExercise;
    private String failText;
    private String expText;
    private String brokenText;
    private String hintText;
    private String countdownText;
    private String selfAvatar;
    private int matchState;
    private List<TaskInfo.ExercisesBean> answeredExercises = new ArrayList<>();
    private int gameType;
    private io.reactivex.disposables.b disposable;
    private List<FeedbackList.DataBean> errorTypes;
    private CountDownTimer countDownTimer;
    private CountDownTimer answerTimer;
    private boolean isBackPressed;
    private boolean isPaused;
    ImageView imageView;
    PkProgressView pkProgressView;
    TextView textView;

    private static class IndexedText {
        int index;
        String text;

        IndexedText(int i, String t) {
            index = i;
            text = t;
        }
    }

    /**
     * Shows the PK result screen in stages. Both avatars scale in over 300 ms, the scores flicker
     * randomly for 2 s, then the final signed scores and the result image appear. The buttons,
     * close control and light are revealed last. All three are hidden first so they cannot be
     * tapped mid-animation.
     */
    private void showPkResult(final boolean win, final int score, final int otherScore) {
        sendPkUpdateBroadcast();
        // Same gameType-to-background mapping as in showSubmittingState; keep the two in sync.
        if (gameType == 1) {
            bgView.setImageResource(ResourceIds.DrawableIds.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(ResourceIds.DrawableIds.jyw_gq_bd);
        } else {
            bgView.setImageResource(ResourceIds.DrawableIds.bdc_pk_bj);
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

        pkResultImage.setImageResource(win ? ResourceIds.DrawableIds.bdc_pkjg_tzsl : ResourceIds.DrawableIds.bdc_pkjg_tzsb);
        pkResultVs.setImageResource(win ? ResourceIds.DrawableIds.bdc_pkjg_vs2 : ResourceIds.DrawableIds.bdc_pkjg_vs1);
        // Self and opponent use swapped colours: the winner's side gets 0xFFFDFF00 and the loser's
        // 0xFFE3F4FF. The score colours below follow the same rule.
        pkResultSelfIcon.setBorderColor(win ? 0xFFFDFF00 : 0xFFE3F4FF);
        // These fields are used by what the code does with them, not by their names. hintText and
        // countdownText are the self and opponent display names, selfAvatar and expText are the
        // avatar URLs, and failText and brokenText are the ids passed to IntentUtil.openSpace.
        pkResultSelfName.setText(hintText);
        if (gameType == 2) {
            pkResultSelfName.setTextColor(0xFF0079BF);
        }
        RequestOptions selfOptions = new RequestOptions().a(ResourceIds.DrawableIds.bdc_default_icon).b(DiskCacheStrategy.c).m();
        com.bumptech.glide.e.a(this).a(selfAvatar).a(selfOptions).a(pkResultSelfIcon);
        pkResultSelfIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openSpace(failText);
            }
        });
        pkResultSelfScoreIcon.setImageResource(win ? ResourceIds.DrawableIds.bdc_pkjg_jyz2 : ResourceIds.DrawableIds.bdc_pkjg_jyz1);
        pkResultSelfScore.setStrokeColor(win ? 0xFFFDFF00 : 0xFFE3F4FF);
        pkResultSelfScore.setTextColor(win ? 0xFFF69E00 : 0xFF6F7DA6);
        pkResultOpIcon.setBorderColor(win ? 0xFFE3F4FF : 0xFFFDFF00);
        pkResultOpName.setText(countdownText);
        if (gameType == 2) {
            pkResultOpName.setTextColor(0xFF0079BF);
        }
        com.bumptech.glide.e.a(this).a(expText).a(selfOptions).a(pkResultOpIcon);
        pkResultOpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opponent may have no space id, so a dialog is shown instead of opening the
                // space.
                if (TextUtils.isEmpty(brokenText)) {
                    showDialog("", "TA还没有开通个人空间哦", "确定", null);
                } else {
                    IntentUtil.openSpace(brokenText);
                }
            }
        });
        pkResultOpScoreIcon.setImageResource(win ? ResourceIds.DrawableIds.bdc_pkjg_jyz1 : ResourceIds.DrawableIds.bdc_pkjg_jyz2);
        pkResultOpScore.setStrokeColor(!win ? 0xFFFDFF00 : 0xFFE3F4FF);
        pkResultOpScore.setTextColor(!win ? 0xFFF69E00 : 0xFF6F7DA6);

        pkResultBtn1.setText("换个对手");
        pkResultBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult comes before quit() so the caller receives RESULT_OK when this screen
                // closes after "换个对手". The close button below skips it.
                setResult(Activity.RESULT_OK, null);
                quit();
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

        // ObjectAnimator is given only end values, so it starts from the view's current scale.
        // Zeroing the scale here is what makes the icon grow from nothing.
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
        // The listener is added after start(). It still receives the end event, because the 300 ms
        // set finishes on a later frame.
        animatorSet2.start();
        animatorSet2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setPkResultState(8);
                // The 0..20 values are never read. This animator only acts as a 2 s ticker that
                // redraws random scores on each frame.
                ValueAnimator animator = ValueAnimator.ofInt(0, 20);
                final Random random = new Random();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Gives a value from 20 to 39 + |score|; for a score of 15 that is 20..54.
                        // Math.abs keeps the bound at least 20 for negative scores, since nextInt
                        // rejects a bound of zero or less.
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
                        // A zero score carries no sign of its own, so win decides it: the winner
                        // shows "+0" and the loser "-0". A non-zero score gets "+" only when
                        // positive, because a negative value already prints its "-", for example
                        // 12 gives "+12" and -5 gives "-5".
                        if (score == 0) {
                            pkResultSelfScore.setText(win ? "+" + score : "-" + score);
                        } else {
                            pkResultSelfScore.setText(score > 0 ? "+" + score : "" + score);
                        }
                        // Mirror of the self rule: when the opponent's score is 0, it shows "-0"
                        // if self won and "+0" if self lost.
                        if (otherScore == 0) {
                            pkResultOpScore.setText(win ? "-" + otherScore : "+" + otherScore);
                        } else {
                            pkResultOpScore.setText(otherScore > 0 ? "+" + otherScore : "" + otherScore);
                        }
                        setPkResultState(win ? 5 : 4);
                        pkResultImage.setVisibility(View.VISIBLE);
                        pkResultImage.setScaleX(3);
                        pkResultImage.setScaleY(3);
                        // spring the result image back to its normal size
                        android.support.a.d springAnimation3 = new android.support.a.d(pkResultImage,
                                android.support.a.d.d, 1);
                        springAnimation3.c().a(2000f);
                        springAnimation3.c().b(0.3f);
                        android.support.a.d springAnimation4 = new android.support.a.d(pkResultImage,
                                android.support.a.d.e, 1);
                        springAnimation4.c().a(2000f);
                        springAnimation4.c().b(0.3f);
                        // Only springAnimation3 has this callback, so the buttons and light depend
                        // on that one animation alone. springAnimation4 has none.
                        springAnimation3.a(new android.support.a.b.b_2() {
                            @Override
                            public void a(android.support.a.b animation, boolean canceled, float value, float velocity) {
                                pkResultBtn1.setVisibility(View.VISIBLE);
                                pkResultBtn2.setVisibility(View.VISIBLE);
                                pkSubmitClose.setVisibility(View.VISIBLE);
                                // The replay entry is offered only when something was answered,
                                // because startRound replays answeredExercises.
                                pkCthg.setVisibility(answeredExercises.isEmpty() ? View.GONE : View.VISIBLE);
                                pkCthg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startRound(true);
                                    }
                                });
                                // The light and the hg view are placed on the winner's side.
                                View light = win ? pkResultSelfLight : pkResultOpLight;
                                light.setVisibility(View.VISIBLE);
                                light.setScaleX(0);
                                light.setScaleY(0);
                                AnimatorSet animatorLight = new AnimatorSet();
                                ObjectAnimator lightScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(light,
                                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
                                lightScaleAnimator.setInterpolator(GameUtils.accelerateInterpolator);
                                // The hg view appears only after the light has finished scaling
                                // in.
                                lightScaleAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        View hg = win ? pkResultHg1 : pkResultHg2;
                                        hg.setVisibility(View.VISIBLE);
                                        hg.setScaleX(4);
                                        hg.setScaleY(4);
                                        android.support.a.d hgAnimX = new android.support.a.d(hg, android.support.a.d.d, 1);
                                        hgAnimX.c().a(3000f);
                                        hgAnimX.c().b(0.3f);
                                        android.support.a.d hgAnimY = new android.support.a.d(hg, android.support.a.d.e, 1);
                                        hgAnimY.c().a(3000f);
                                        hgAnimY.c().b(0.3f);

                                        hgAnimX.a();
                                        hgAnimY.a();
                                    }
                                });
                                lightScaleAnimator.setDuration(200);

                                ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(light,
                                        PropertyValuesHolder.ofFloat(View.ROTATION, 360));
                                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                                rotateAnimator.setInterpolator(GameUtils.linearInterpolator);
                                rotateAnimator.setDuration(5000);
                                // The light scales in over 200 ms, then rotates every 5 s. The
                                // rotation repeats INFINITE, so it never ends by itself.
                                animatorLight.play(lightScaleAnimator).before(rotateAnimator);
                                animatorLight.start();
                            }
                        });
                        springAnimation3.a();
                        springAnimation4.a();
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Starts a round over the exercises answered so far, with matchState 7 and gameMode 3.
     */
    private void startRound(boolean hasOpponnet) {
        matchState = 7;
        gameMode = 3;
        hasOpponent = hasOpponnet;

        pkSubmitLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);

        // exercises now refers to the same list object as answeredExercises, not a copy. Changes
        // to either are seen through both.
        exercises = answeredExercises;

        // Clears the old header so setupGameHeader starts from an empty layout and does not stack
        // a second header.
        headerLayout.removeAllViews();
        setupGameHeader();
        updateBackground();
        setupExercise();

        headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reports an error on currentExercise. Nothing happens without a current exercise. The network
     * checks run before any request.
     */
    private void requestFeedbackList() {
        if (currentExercise == null) {
            return;
        }

        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            IntentUtil.openNetworkSettings();
            return;
        }
        if (!NetworkUtils.isConnected(this)) {
            toast("无网络，请检查网络连接");
            return;
        }

        // The error types are fetched once and then reused. After a null reply, errorTypes stays
        // null, so the next call fetches again.
        if (errorTypes != null) {
            showErrorTypeDialog();
            return;
        }
        showProgress("请稍候...");
        GameControllerFactory.getInstance().fetchFeedbackList("game")
                .subscribeOn(io.reactivex.e.a_2.b()).observeOn(io.reactivex.a.b.a_2.a())
                .subscribe(new io.reactivex.observers.b<FeedbackList>() {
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

    /**
     * The choice list is built in errorTypes order, so a chosen position indexes errorTypes
     * directly in submitFeedback.
     */
    private void showErrorTypeDialog() {
        List<String> list = new ArrayList<>();
        for (FeedbackList.DataBean dataBean : errorTypes) {
            list.add(dataBean.error_type);
        }
        DialogUtil.showChoiceDialog(this, "选择错误类型", list, "取消", null, "提交", new DialogUtil.OnChoiceListener() {
            @Override
            public void onChoice(int pos) {
                // A negative position means nothing was chosen. Only positions of zero or more
                // reach submitFeedback.
                if (pos < 0) {
                    toast("请选择错误类型");
                    return;
                }
                submitFeedback(pos);
            }
        });
    }

    /**
     * pos must be a valid index into errorTypes. currentExercise and task are read without null
     * checks.
     */
    private void submitFeedback(int pos) {
        FeedbackList.DataBean item = errorTypes.get(pos);
        Map<String, String> map = new HashMap<>();
        map.put("report_src", "游戏");
        map.put("cid", String.valueOf(currentExercise.id));
        map.put("milesson_id", String.valueOf(milessonId));
        map.put("unit_id", unitId);
        map.put("task_id", task.id);
        map.put("error_code", item.error_code);
        map.put("error_type", item.error_type);
        ExerciseApi.submitReport(map)
                .subscribeOn(io.reactivex.e.a_2.b()).observeOn(io.reactivex.a.b.a_2.a())
                .subscribe(new io.reactivex.observers.b<FeedbackResult>() {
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

    /**
     * Asks the same opponent for a rematch. It refuses if the opponent has left or if stamina is
     * below sp_consume_each_exam. In both refusal cases, confirming the dialog leaves the game.
     */
    private void startRematch() {
        if (opponentLeft) {
            showDialog("提示", "对方已离开，请重新寻找对手吧", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }

        // This only checks stamina; nothing is deducted here.
        if (!PowerStore.hasEnoughPower(this, virtualRole.external_info.config.sp_consume_each_exam)) {
            showDialog("提示", "您的体力不足，请休息一会，等待体力恢复！(" + staminaRecoveryTip() + ")", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quit();
                }
            });
            return;
        }

        // The state moves to 3 and the waiting UI is shown before play_again is sent.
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
        handler.sendEmptyMessageDelayed(3, 15000);
    }

    /**
     * Saves a snapshot of contentLayout, as JPEG-quality 85, to a fixed file in the public
     * Downloads folder; each share overwrites that file. The file is written even when the network
     * check then stops the share.
     */
    private void shareScreenshot() {
        // 获取控件的截图，并分享
        contentLayout.setDrawingCacheEnabled(true);
        contentLayout.buildDrawingCache();
        final Bitmap bitmap = contentLayout.getDrawingCache();
        File imgFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_share_bmp");
        // Must run before destroyDrawingCache, because the bitmap belongs to the view's drawing
        // cache.
        ImageUtils.saveBitmap(bitmap, 85, imgFile);
        contentLayout.destroyDrawingCache();
        if (!AppUtils.isNetworkAvailable(this)) {
            IntentUtil.openNetworkSettings();
            return;
        }

        showShareImage(imgFile);
    }

    /**
     * Both timers are cancelled and the player is released first, so no tick or audio continues
     * into the submitting screen (matchState 6).
     */
    private void showSubmittingState() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        getExoUtil().release();
        matchState = 6;
        if (gameType == 1) {
            bgView.setImageResource(ResourceIds.DrawableIds.sscg_loading_bg);
        } else if (gameType == 2) {
            bgView.setImageResource(ResourceIds.DrawableIds.jyw_gq_bd);
        } else {
            bgView.setImageResource(ResourceIds.DrawableIds.bdc_pk_bj);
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

    @BindView(R.id.bg_view)
    ImageView bgView;
    @BindView(R.id.content_layout)
    View contentLayout;
    @BindView(R.id.header_layout)
    FrameLayout headerLayout;
    @BindView(R.id.answer_layout)
    FrameLayout answerLayout;
    @BindView(R.id.question_layout)
    FrameLayout questionLayout;
    @BindView(R.id.ice_layout)
    ImageView iceLayout;
    @BindView(R.id.ice_time_view)
    ImageView iceTimeView;
    private VirtualRoleBean virtualRole;

    @BindView(R.id.matching_anim_bg)
    ImageView matchingAnimBg;
    @BindView(R.id.matching_anim)
    ImageView matchingAnim;
    @BindView(R.id.matching_layout)
    View matchingLayout;
    @BindView(R.id.matching_textView)
    TextView matchingTextView;
    @BindView(R.id.matching_pk1)
    ImageView matchingPk1;
    @BindView(R.id.matching_pk2)
    ImageView matchingPk2;
    @BindView(R.id.matching_vs)
    ImageView matchingVs;
    @BindView(R.id.pk_result_layout)
    View pkResultLayout;
    @BindView(R.id.pk_result_image)
    ImageView pkResultImage;
    @BindView(R.id.pk_result_vs)
    ImageView pkResultVs;
    @BindView(R.id.pk_result_self_icon)
    CircleImageView pkResultSelfIcon;
    @BindView(R.id.pk_result_self_name)
    TextView pkResultSelfName;
    @BindView(R.id.pk_result_self_scoreIcon)
    ImageView pkResultSelfScoreIcon;
    @BindView(R.id.pk_result_self_score)
    StrokeTextView pkResultSelfScore;
    @BindView(R.id.pk_result_self_light)
    ImageView pkResultSelfLight;
    @BindView(R.id.pk_result_hg1)
    ImageView pkResultHg1;
    @BindView(R.id.pk_result_op_icon)
    CircleImageView pkResultOpIcon;
    @BindView(R.id.pk_result_op_name)
    TextView pkResultOpName;
    @BindView(R.id.pk_result_op_scoreIcon)
    ImageView pkResultOpScoreIcon;
    @BindView(R.id.pk_result_op_score)
    StrokeTextView pkResultOpScore;
    @BindView(R.id.pk_result_op_light)
    ImageView pkResultOpLight;
    @BindView(R.id.pk_result_hg2)
    ImageView pkResultHg2;
    @BindView(R.id.pk_result_btn1)
    TextItemView pkResultBtn1;
    @BindView(R.id.pk_result_btn2)
    TextItemView pkResultBtn2;
    @BindView(R.id.pk_submit_layout)
    View pkSubmitLayout;
    @BindView(R.id.pk_cthg)
    View pkCthg;
    @BindView(R.id.pk_submit_text)
    TextView pkSubmitText;
    @BindView(R.id.pk_submit_close)
    View pkSubmitClose;
    @BindView(R.id.submit_layout)
    View submitLayout;
}
