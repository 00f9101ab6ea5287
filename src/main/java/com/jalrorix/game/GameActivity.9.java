package com.jalrorix.game;

import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.jalrorix.util.Logger2;
import com.jalrorix.game.model.LevelList;
import com.jalrorix.game.model.LotteryResult;
import com.jalrorix.game.model.SortAnswer;
import com.jalrorix.game.model.SubmitScoreData;
import com.jalrorix.game.model.TaskInfo;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

@Route(path = "/jalrorixGame/openGame")
public class GameActivity extends BaseGameActivity implements Handler.Callback {
    private LevelList.UnitsBean.TasksBean task;
    private int passedCount;
    private GifDrawable gifDrawable;
    private TextInputView inputView;
    private MathView mathView;
    private ImageView checkIcon;
    private TextView feedbackText;
    private TaskInfo.ExercisesBean.ContentBean[] sortSlots;
    /**
     * Blocks a new answer check while feedback for the previous one is still running. Each check
     * method sets it, and in this class it is cleared only in feedback or animation callbacks.
     */
    private boolean busy;
    private int currentIndex2;
    /**
     * Consecutive correct answers. It is reset to 0 on any wrong answer and drives both scoring
     * and the streak badge.
     */
    private int answerCount;
    /**
     * Consecutive wrong answers. It is reset on a correct answer and sets the freeze length.
     */
    private int blinkCount;
    private long startTime;
    private boolean hadWrongAnswer;
    private TaskInfo.ExercisesBean currentExercise;
    private String extraInfo;
    private SubmitScoreData submitData;
    private long lastTime;
    private LotteryResult lotteryResult;
    /**
     * Modes change behaviour throughout this class. Mode 0 counts lives against task.chance. Mode
     * 1 deducts punish_score, shows the ice freeze and may send steps over the socket. Modes 2 and
     * 3 release busy right after a correct answer and show no streak badge. Mode 3 also ignores
     * the keyboard and plays no sound for choices.
     */
    private int gameMode;
    private int matchState;
    TextView infoText;

    @BindView(R2.id.answer_layout) FrameLayout answerLayout;
    @BindView(R2.id.ice_time_layout) ImageView iceLayout;
    @BindView(R2.id.ice_time_view) ImageView iceTimeView;
    @BindView(R2.id.correct_tips_layout) View correctTipsLayout;
    @BindView(R2.id.correct_tips_light) View correctTipsLight;
    @BindView(R2.id.correct_tips_num1) ImageView correctTipsNum1;
    @BindView(R2.id.correct_tips_num2) ImageView correctTipsNum2;

    private List<TaskInfo.ExercisesBean> answeredExercises = new ArrayList<>();
    private Handler handler = new Handler(this);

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
            // 0x30 + i is the character code of digit i, so i = 3 types '3'. keyboard[0] is
            // kb_item10, which types '0'.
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
                // Presses within 100 ms of the last accepted one are dropped. This key checks
                // neither busy nor the mode-3 lockout itself; checkMathResult rejects the call
                // while busy.
                if (System.currentTimeMillis() - timestamp < 100) {
                    return;
                }
                timestamp = System.currentTimeMillis();
                checkMathResult();
            }
        });
    }

    /**
     * Correctness only holds if every slot is filled and slot i holds the item whose index is i.
     * Empty slots are recorded as "". The flag only decides whether source_sequence is added to
     * the submitted answer; correctness is computed the same way in both branches.
     */
    private synchronized void checkAnswer(boolean isCorrect) {
        Logger2.e("checkSortResult: " + busy);
        if (busy) {
            return;
        }
        busy = true;
        if (sortSlots == null) {
            return;
        }
        SortAnswer answer = new SortAnswer();
        boolean correct;
        if (isCorrect) {
            answer.destination_sequence = new ArrayList<>();
            correct = true;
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
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    // Modes 3 and 2 accept the next answer at once. The other modes keep busy set
                    // and post message 1 after 20 ms.
                    if (gameMode == 3 || gameMode == 2) {
                        busy = false;
                    } else {
                        handler.sendEmptyMessageDelayed(1, 20);
                    }
                }
            });
        } else {
            checkIcon.setImageResource(R.drawable.bdc_tm_c1);
            animateFeedbackPop(checkIcon, new ViewPropertyAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(View view) {
                    // Only mode 1 goes on to the freeze. Other modes hide the mark and accept a
                    // new answer right away.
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

    private synchronized void checkInputResult() {
        Logger2.e("checkInputResult: " + busy);
        if (busy) {
            return;
        }
        busy = true;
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
                        handler.sendEmptyMessageDelayed(1, 20);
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
                        handler.sendEmptyMessageDelayed(1, 20);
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

    /**
     * Makes the view start out covering rect1 and then shrink back into its own rect2 in 200 ms.
     * The pivot is put at the top-left so that scale and translation line up. For example, if
     * rect1 is 100 wide and rect2 is 200 wide, the view starts at scaleX 0.5. rect2 must have
     * non-zero width and height, or the scale is divided by zero.
     */
    private void animateFromRect(final View view, Rect rect1, Rect rect2, ViewPropertyAnimatorListener listener) {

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
        // The clicked view's tag must be the ChoicesBean it shows.
        final TaskInfo.ExercisesBean.ChoicesBean bean = (TaskInfo.ExercisesBean.ChoicesBean) view.getTag();
        // Without a feedback text view, the result is applied at once with no fly-in animation.
        if (feedbackText != null) {
            feedbackText.setText(bean.content);
            Rect btnRect = new Rect();
            view.getGlobalVisibleRect(btnRect);
            Rect textRect = new Rect();
            feedbackText.getGlobalVisibleRect(textRect);
            // This shrinks the button rect along one axis so that it keeps the text's aspect ratio
            // and stays centred. For a 300x100 button and 150x100 text, ratiox is 2 and ratioy is
            // 1, so offset = (300 - 150*1)/2 = 75, leaving a 150x100 start rect.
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
        // Centres the pivot on the next layout so that the pop in animateFeedbackPop shrinks
        // around the icon's middle. The listener removes itself, so it runs only once.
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
                        handler.sendEmptyMessageDelayed(1, 20);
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
                        icon.setVisibility(View.GONE);
                        ((Stateful) view).setState(0);
                        busy = false;
                    }
                }
            });
        }
        showCorrectTips();
    }

    /**
     * The mark starts at three times its size and shrinks to normal size in 150 ms.
     */
    private void animateFeedbackPop(View view, ViewPropertyAnimatorListener listener) {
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

    private float screenWidth;

    private void showCorrectTips() {
        if (gameMode == 3 || gameMode == 2) {
            return;
        }
        // The streak badge shows only for 3 to 19 consecutive correct answers. For example, 14
        // uses digit images 1 and 4.
        if (answerCount < 3) {
            return;
        }
        if (answerCount < 10) {
            correctTipsNum1.setVisibility(View.GONE);
            correctTipsNum2.setImageResource(digitResIds[answerCount]);
        } else if (answerCount < 20) {
            correctTipsNum1.setVisibility(View.VISIBLE);
            correctTipsNum1.setImageResource(digitResIds[1]);
            correctTipsNum2.setImageResource(digitResIds[answerCount % 10]);
        } else {
            return;
        }
        correctTipsLayout.setVisibility(View.VISIBLE);
        // The badge slides in from the right edge in 100 ms, waits 200 ms, and slides back out.
        // The light rotation is cancelled once the badge has left.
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
        // Fewer than two consecutive wrong answers skip the freeze entirely and move on as after a
        // correct answer.
        if (blinkCount < 2) {
            handler.sendEmptyMessageDelayed(1, 20);
            return;
        }
        iceLayout.setAlpha(0);
        iceLayout.setVisibility(View.VISIBLE);
        // A clickable overlay takes the touches, so the answer area underneath cannot be used
        // during the freeze.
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
        // digit within digitResIds.
        int countdown = Math.min(blinkCount + 3, 9);
        startIceCountdown(countdown);
    }

    private CountDownTimer answerTimer;
    private void startIceCountdown(int countdown) {
        iceTimeView.setVisibility(View.VISIBLE);
        // Cancels any running countdown so that two timers never update the same view.
        if (answerTimer != null) {
            answerTimer.cancel();
        }
        // onTick fires every 100 ms. l/1000 is truncated, so the +1 makes a 5 s countdown display
        // 5 down to 1 rather than 4 down to 0.
        answerTimer = new CountDownTimer(countdown * 1000, 100) {
            @Override
            public void onTick(long l) {
                int second = (int) (l / 1000);
                iceTimeView.setImageResource(digitResIds[second + 1]);
            }

            @Override
            public void onFinish() {
                hideIceLayer();
            }
        };
        answerTimer.start();
    }

    private void hideIceLayer() {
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
                        // Sent without delay, unlike the 20 ms used after feedback animations.
                        handler.sendEmptyMessage(1);
                    }
                })
                .start();
    }

    private void recordAnswer(boolean correct, String answer) {
        SubmitScoreData.ResultsBean bean = new SubmitScoreData.ResultsBean();
        // The result is appended first and then filled in; the list holds this same object.
        submitData.results.add(bean);
        bean.index = currentIndex2;
        bean.exercise_id = currentExercise.id;
        // Speed is the number of seconds since startTime, as a fraction.
        bean.speed = (System.currentTimeMillis() - startTime) / 1000.0f;
        bean.user_answer = answer;
        bean.correct = correct;
        if (correct) {
            answerCount++;
            blinkCount = 0;
            // The streak passed in already includes this answer.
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
            if (gameMode == 1) {
                // Steps go over the socket only when matchState is 4.
                if (matchState == 4) {
                    sendSocketMessage("game_step", new Gson().toJson(bean));
                }
                updateStarCount(true, submitData.earned_score);
            } else if (gameMode == 0) {
                updateStarCount(true, submitData.earned_score);
            }
        } else {
            currentExercise.user_answer = answer;
            // Each wrongly answered exercise is kept once, and user_answer holds the latest wrong
            // answer.
            if (!answeredExercises.contains(currentExercise)) {
                answeredExercises.add(currentExercise);
            }
            hadWrongAnswer = true;
            answerCount = 0;
            blinkCount++;
            submitData.wrong_exercise_count++;
            if (gameMode == 1) {
                // In mode 1 a wrong answer subtracts punish_score from the earned score.
                bean.score = -currentExercise.punish_score;
                submitData.earned_score += bean.score;
                if (matchState == 4) {
                    sendSocketMessage("game_step", new Gson().toJson(bean));
                }
                updateStarCount(true, submitData.earned_score);
            } else if (gameMode == 0) {
                // The life display shows task.chance minus the wrong answers so far.
                updateLifeCount(true, task.chance - submitData.wrong_exercise_count);
            }
        }
    }

    @Override
    public void playStateChange(boolean isPlaying, int state) {
        // The GIF plays only while state is 3 and playback is on; any other change stops it.
        if (state == 3 && isPlaying) {
            if (gifDrawable != null) {
                gifDrawable.start();
            }
        } else {
            if (gifDrawable != null) {
                gifDrawable.stop();
                gifDrawable.b(gifDrawable.c() - 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 禁用返回键
    }

    private static class IndexedText {
        int index;
        String text;
        IndexedText(int index, String text) {
            this.index = index;
            this.text = text;
        }
    }
}
