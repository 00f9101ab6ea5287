package com.jalrorix.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalrorix.util.AppUtils;
import com.jalrorix.b.FileUtils;
import com.jalrorix.b.Logger2;
import com.jalrorix.b.NetworkUtils;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.LotteryResult;
import com.jalrorix.game.model.RewardsBean;
import com.jalrorix.game.model.TaskInfo;
import com.jalrorix.game.model.VirtualRoleBean;
import com.jalrorix.tools.IntentUtil;
import io.reactivex.e_2;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {
    private int gameMode;

    @BindView(R2.id.error_blink_left) View errorBlinkLeft;
    @BindView(R2.id.error_blink_right) View errorBlinkRight;
    @BindView(R2.id.exercise_id) TextView exerciseIdView;
    @BindView(R2.id.question_layout) FrameLayout questionLayout;
    @BindView(R2.id.answer_layout) FrameLayout answerLayout;
    @BindView(R2.id.prompt_text) TextView promptText;
    @BindView(R2.id.submit_box) ImageView submitBox;
    @BindView(R2.id.submit_title) TextView submitTitle;
    @BindView(R2.id.submit_btn) TextItemView submitBtn;
    @BindView(R2.id.submit_result_shadow) View submitResultShadow;
    @BindView(R2.id.submit_reward1) ImageView submitReward1;
    @BindView(R2.id.submit_reward1_title) TextView submitReward1Text;
    @BindView(R2.id.submit_reward2) ImageView submitReward2;
    @BindView(R2.id.submit_reward_score) TextView submitRewardScore;

    private VirtualRoleBean virtualRole;
    private pl.droidsonroids.gif.b gifDrawable;
    private LevelList.UnitsBean.TasksBean task;
    private int matchState;
    private List<TaskInfo.ExercisesBean> exercises;
    private int currentIndex2;
    TextView hintLabel;
    TextView hintText2;
    ImageView scoreIcon;
    TextView countdownText2;
    ImageView headerIcon;
    private CountDownTimer countDownTimer;
    private int lastSecond;

    TextView lifeLabel;
    TextView lifeText;
    ImageView lifeIcon;
    TextView comboLabel;
    PkProgressView selfProgress;
    PkProgressView opponentProgress;
    TextView pkProgressText2;

    private boolean isPaused;
    private TaskInfo.ExercisesBean currentExercise;
    private View answerView;
    private ImageView answerMark;
    private TextView contentView;
    private ImageView[] imageChoiceChecks;
    private TextView[] scoreTexts;
    private TextItemView[] textItems;
    private ImageItemView[] imageItems;
    private String cardUrl;
    private LotteryResult lotteryResult;
    private boolean busy;

    private TextInputView inputView;
    private CountDownTimer answerTimer;
    private int answerCount;
    private int passedCount;
    private MathView mathView;
    private TextView feedbackText;
    private int retryCount;
    private ImageView checkIcon;
    private long startTime;
    private boolean hadWrongAnswer;
    private int limitTime;
    private Handler handler = new Handler(this);

    private static class IndexedText {
        int index;
        String text;

        IndexedText(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }

    /**
     * Builds the deferred reward preparation. The reward list is captured now, while error_code is
     * read only when the Callable runs.
     */
    private e_2<Boolean> prepareRewardsTask() {
        final List<RewardsBean> rewards = lotteryResult.rewards;
        return e_2.b(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A 403 error_code yields false before any download is tried.
                if (lotteryResult.error_code == 403) {
                    return false;
                }
                // A null or empty reward list still counts as success, so the result screen can
                // open with nothing to show.
                if (rewards == null || rewards.isEmpty()){
                    return true;
                }
                for (RewardsBean rewardsBean : rewards) {
                    // Only card rewards with a thumb are fetched. showRewards looks up the same
                    // cache file for the image and uses a placeholder if it is still missing.
                    if (rewardsBean.type.equals("card") && !TextUtils.isEmpty(rewardsBean.thumb)) {
                        //需要下载图片
                        File file = FileUtils.getCacheFile(getApplicationContext(), rewardsBean.thumb);
                        // Thumbs already in the cache are not downloaded again.
                        if (!file.exists()) {
                            NetworkUtils.downloadFile(getOkHttpClient(), rewardsBean.thumb, file);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Repeats forever, so the caller must cancel the returned animator or the box keeps shaking.
     */
    private ObjectAnimator startSubmitBlink() {
        ObjectAnimator blink = GameUtils.shake(submitBox, 1);
        blink.setDuration(500);
        blink.setInterpolator(GameUtils.linearInterpolator);
        blink.setRepeatCount(ValueAnimator.INFINITE);
        blink.setRepeatMode(ValueAnimator.RESTART);
        // Clears any listeners already on the animator so that no end callback fires.
        blink.removeAllListeners();
        blink.start();
        return blink;
    }

    /**
     * Plays the shake twice, 500 ms each with repeatCount 1, which is about 1 s. Only then does it
     * swap the box image and reveal the rewards.
     */
    private void showSubmitResult(final List<RewardsBean> rewards) {
        //结束动画
        ObjectAnimator blink = GameUtils.shake(submitBox, 1);
        blink.setDuration(500);
        blink.setInterpolator(GameUtils.linearInterpolator);
        // This must stay finite. With INFINITE repeat, onAnimationEnd would never run and the
        // rewards would never appear.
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

    /**
     * Enables the continue button and fades in the shadow even when there are no rewards. Reward
     * types other than card, score and sp are ignored. Repeated entries of one type overwrite the
     * same view.
     */
    private void showRewards(List<RewardsBean> rewards) {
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
        for (RewardsBean rewardsBean : rewards) {
            if (rewardsBean.type.equals("card")) {
                submitReward2.setVisibility(View.VISIBLE);
                File rewardIconFile = FileUtils.getCacheFile(getApplicationContext(), rewardsBean.thumb);
                if (rewardIconFile.exists()) {
                    submitReward2.setImageURI(Uri.fromFile(rewardIconFile));
                } else {
                    submitReward2.setImageResource(R.drawable.bdc_lhgl_zw);
                }
                // Scale is set to 0 before the animations below start.
                submitReward2.setScaleX(0);
                submitReward2.setScaleY(0);
                android.support.a.d scaleX = new android.support.a.d(submitReward2,
                        android.support.a.d.d, 1f);
                scaleX.c().a(1500);
                scaleX.c().b(0.3f);
                scaleX.a();
                android.support.a.d scaleY = new android.support.a.d(submitReward2,
                        android.support.a.d.e, 1f);
                scaleY.c().a(1500);
                scaleY.c().b(0.3f);
                scaleY.a();

                // Tapping the card opens cardUrl, not the reward's own thumb.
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
                // The text is kept at alpha 0 until the callback on the X animation fades it in
                // over 200 ms.
                submitReward1Text.setAlpha(0);
                submitReward1Text.setText("体力+" + rewardsBean.count);
                submitReward1.setScaleX(0);
                submitReward1.setScaleY(0);
                android.support.a.d scaleX = new android.support.a.d(submitReward1,
                        android.support.a.d.d, 1f);
                scaleX.c().a(1500);
                scaleX.c().b(0.3f);
                scaleX.a();
                android.support.a.d scaleY = new android.support.a.d(submitReward1,
                        android.support.a.d.e, 1f);
                scaleY.c().a(1500);
                scaleY.c().b(0.3f);
                scaleY.a();
                scaleX.a(new android.support.a.b.b_2() {
                    @Override
                    public void a(android.support.a.b animation, boolean canceled, float value, float velocity) {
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
        if (!AppUtils.isNetworkConnected(this)) {
            IntentUtil.showNetworkError();
        } else {
            // imgUrl is always passed as null. The image comes only from the url_image setting.
            String imgUrl = null;
            String imageUrl = virtualRole.external_info.config.share_setting.get("url_image");
            String url = virtualRole.external_info.config.share_setting.get("url_link");
            String title = virtualRole.external_info.config.share_setting.get("share_title");
            String friend = virtualRole.external_info.config.share_setting.get("share_friend");
            String content = virtualRole.external_info.config.share_setting.get("share_content");
            showShare(imgUrl, imageUrl, url, title, friend, content, null);
        }
    }

    /**
     * Mode 1 shows the position on selfProgress offset by two. For example, index 0 sets progress
     * 2. Other modes show a 1-based "n/size" label, so index 0 of 10 shows "1/10".
     */
    private void updateIndexText(int index) {
        if (gameMode == 1) {
            selfProgress.setProgress(index + 1 + 1);
        } else {
            hintLabel.setText((index + 1) + "/" + exercises.size());
        }
    }

    private void updateProgress(int index, int passedCount, boolean animRequired) {
        // Clamped to the exercise count at the last index. For 10 exercises, index 3 gives 5 and
        // then sets 6, while index 9 gives 10 and then sets 11.
        int myProgress = index >= exercises.size() - 1 ? exercises.size() : index + 2;
        opponentProgress.setProgress(myProgress + 1);
        // Adds to a running total instead of replacing it, so each call must pass only the newly
        // earned amount.
        this.retryCount += passedCount;
        pkProgressText2.setText(String.valueOf(this.retryCount));
        if (animRequired) {
            pulseView(pkProgressText2, 150);
        }
    }

    /**
     * Mode 1 pulses the number itself. Other modes pulse scoreIcon rather than the text.
     */
    private void updateStarCount(boolean animRequired, int starCount) {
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
        // Integer division truncates. For example, 10999 ms gives 10, so the warning starts once
        // fewer than 11 s remain.
        int second = (int) (millisUntilFinished / 1000);
        if (gameMode == 1) {
            // lastSecond filters timer ticks so the sound, red flash and side blink happen at most
            // once per whole second.
            if (second != lastSecond) {
                lastSecond = second;
                lifeLabel.setText(lastSecond + "秒");
                if (lastSecond <= 10) {
                    playSoundDefault(3);
                    lifeLabel.setTextColor(Color.RED);
                    // The red text reverts to white after 200 ms, which gives a short flash for
                    // each second.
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
            // This runs on every tick, outside the per-second check, so the text is refreshed even
            // when the second has not changed.
            countdownText2.setText(AppUtils.formatSeconds((int) millisUntilFinished));
        }
    }

    /**
     * Without animRequired, only the number is updated.
     */
    private void updateLifeCount(boolean animRequired, int livesLeft) {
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
                // Restores the white text once the 200 ms shake finishes.
                lifeText.setTextColor(Color.WHITE);
            }
        });
        animator.start();
        flashView(errorBlinkLeft, 500);
        flashView(errorBlinkRight, 500);
    }

    /**
     * Fades in over duration and back out over the same time through REVERSE. It then hides the
     * view. With 250 ms the whole flash takes 500 ms.
     */
    private void flashView(final View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 so that a flash restarted mid-way always begins from invisible.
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

    /**
     * Grows to 2x and shrinks back, taking twice the duration. For example, 150 ms gives 300 ms.
     * The start scale is not reset, so this assumes the view is at 1x.
     */
    private void pulseView(View view, long duration) {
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
        // At the last exercise the index is not advanced. Mode 3 shows a dialog, mode 1 finishes
        // the round, and other modes end the game.
        if (currentIndex2 >= exercises.size() - 1) {
            if (gameMode == 3) {
                showDialog("提示", "后面没有更多啦", "确定", null);
            } else if (gameMode == 1) {
                finishRound();
            } else {
                endGame(true);
            }
            return;
        }
        // Pending message 8 and playback belong to the exercise being left, so both are cleared
        // before the index moves.
        handler.removeMessages(8);
        getExoUtil().stop();
        currentIndex2++;
        updateIndexText(currentIndex2);
        resetState();

        // The question slides out first and then the answer. Each layout is emptied only after its
        // own animation. The next exercise loads only after both are done.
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
        // Index 0 is the lower bound. Only a dialog is shown and nothing is reset.
        if (currentIndex2 <= 0) {
            showDialog("提示", "前面没有更多啦", "确定", null);
            return;
        }
        handler.removeMessages(8);
        getExoUtil().stop();
        currentIndex2--;

        updateIndexText(currentIndex2);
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

    /**
     * Taps less than 300 ms after the previous one are dropped. The timestamp is updated before
     * the pause and busy checks.
     */
    private void usePrompt() {
        if (System.currentTimeMillis() - timestamp < 300) {
            return;
        }
        timestamp = System.currentTimeMillis();
        if (isPaused || busy) {
            return;
        }
        // The count only decreases while it is positive, so it never goes below 0. isPaused is
        // set, so later prompts are blocked until it is cleared.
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

    /**
     * Type strings not listed here do nothing. Each branch skips quietly if its view has not been
     * built yet.
     */
    private void prepareAnswerInput() {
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
                if (answerView == null || answerMark == null) {
                    break;
                }
                checkChoiceResult(answerView, answerMark);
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
        // State 6 stops loading, both here and again after the question slides in.
        if (matchState == 6) {
            return;
        }
        // The wrong-answer flag and start time are reset for each exercise shown.
        hadWrongAnswer = false;
        startTime = System.currentTimeMillis();
        currentExercise = exercises.get(currentIndex2);
        if (exerciseIdView.isShown()) {
            exerciseIdView.setText(String.valueOf(currentExercise.id));
        }
        Logger2.e("parseCurrentExercise: " + currentExercise.id + ", "
                + currentExercise.type
                + ", currentIndex=" + currentIndex2);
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
                showImageChoiceQuestion();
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
                // The stored answer is replaced in place with the spellOut result before the input
                // is built.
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
            default:
                // An unknown type is skipped by moving on. At the last index this ends the round
                // or game through nextExercise's rules instead.
                nextExercise();
                return;
        }

        slideIn(questionLayout, new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                if (matchState == 6) {
                    return;
                }
                slideIn(answerLayout, new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(View view) {
                        // busy is cleared only after both layouts have slid in, so prompts stay
                        // blocked during transitions.
                        busy = false;
                        // Modes 2 and 3 run prepareAnswerInput automatically for every exercise,
                        // as if a prompt had been used.
                        if (gameMode == 2 ||
                                gameMode == 3) {
                            prepareAnswerInput();
                        }
                    }
                });
            }
        });
    }
}
