/*
 * Runs a verification walk-through of lesson exercises grouped into interrupts. It fetches the
 * exercise set from the URL passed in the launching intent, then shows one interrupt's exercises
 * at a time in ExerciseVerifyFragment, while an optional review panel lists every exercise.
 * showVerifyFragment sets up the shared state (the fetched VerifyExercise, the current interrupt
 * index and the flattened exercise list), and the other methods read it, so they assume the fetch
 * has succeeded. The summary dialog steps between interrupts, and player, engine and evaluation
 * callbacks from the base activity are passed on to whichever fragments exist.
 */
package com.jalrorix.wangxiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.wangxiao.api.ServiceFactory;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.bean.ExerciseReview;
import com.jalrorix.wangxiao.bean.VerifyExercise;
import com.jalrorix.wangxiao.util.FormatUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/jalrorixWangXiao/verifyExercise")
public class VerifyExerciseActivity extends BaseWangXiaoActivity {

    /**
     * Created once the fetch succeeds; the forwarding callbacks below skip it while it is still
     * null.
     */
    ExerciseVerifyFragment verifyFragment;
    /**
     * Set only when the review panel is first opened, and it keeps referring to the last one
     * created even after toggleAnalysis removes it from the layout.
     */
    ExerciseReviewFragment reviewFragment;
    VerifyExercise verifyExercise;
    /**
     * Position of the interrupt now shown; it starts from the server data and the previous/next
     * methods then move it one step at a time.
     */
    int interruptIndex;
    /**
     * All exercises of all interrupts in order; it stays null until data arrives, and
     * toggleAnalysis uses that as its not-ready check.
     */
    List<Exercise> exercises;
    /**
     * Handle of the pending fetch, disposed in onDestroy so a late response cannot act on a
     * finished activity.
     */
    Disposable disposable;
    View analyseLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_wx_verify);
        analyseLayout = findViewById(R.id.exercise_analyse_layout);
        // The back control opens or closes the analysis panel rather than leaving the screen.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnalysis();
            }
        });
        initEngine();
        loadVerifyExercise();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void loadVerifyExercise() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("exercise_info_url");
        // Requests the exercise set on the IO scheduler and delivers it on the main thread, since
        // onNext builds fragments.
        ServiceFactory.create().getVerifyExercise(url)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<VerifyExercise>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(VerifyExercise verifyExercise2) {
                    verifyExercise = verifyExercise2;
                    showVerifyFragment();
                }

                @Override
                public void onError(Throwable e) {
                    // Any failure ends the screen after a toast; nothing is retried.
                    toast("获取数据失败");
                    finish();
                }

                @Override
                public void onComplete() {

                }
            });
    }

    private void showVerifyFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        verifyFragment = new ExerciseVerifyFragment();

        // The starting interrupt comes from the server, so the session may open partway through
        // the list.
        interruptIndex = verifyExercise.interrupt_index;
        exercises = new ArrayList<>();
        for (VerifyExercise.Interrupt interrupt : verifyExercise.interrupts) {
            exercises.addAll(interrupt.exercises);
        }

        // The offset counts the exercises in all interrupts before the current one, so the
        // fragment can number its questions across the whole set. Example: interrupt sizes 3, 2, 4
        // with interruptIndex 2 give offset 3+2 = 5 and total 9, so the shown questions are
        // numbers 6 to 9.
        int offset = 0;
        if (interruptIndex - 1 >= 0) {
            for (int i = 0; i < interruptIndex; i++) {
                offset += verifyExercise.interrupts.get(i).exercises.size();
            }
        }
        verifyFragment.setOffset(offset);
        verifyFragment.setTotal(exercises.size());
        verifyFragment.setExercises(verifyExercise.interrupts.get(interruptIndex).exercises);
        verifyFragment.setCurrentIndex(0);
        // commitAllowingStateLoss lets the swap go through even if the response lands after the
        // activity state was saved.
        transaction.replace(R.id.exercise, verifyFragment, "中断答题中");
        transaction.commitAllowingStateLoss();
    }

    /**
     * One review entry per flattened exercise, in the same order, with my_answer left empty.
     */
    private List<ExerciseReview.ExerciseReviewBean> buildReviews() {
        List<ExerciseReview.ExerciseReviewBean> list = new ArrayList<>();
        for (Exercise content : exercises) {
            ExerciseReview.ExerciseReviewBean bean = new ExerciseReview.ExerciseReviewBean();
            bean.content = content;
            bean.my_answer = "";
            list.add(bean);
        }
        return list;
    }

    /**
     * Panel visibility and the fragment's presence flip together: the first call shows the layout
     * and adds a new review fragment, and the next call hides it and removes that fragment.
     */
    public void toggleAnalysis() {
        if (exercises == null) {
            return;
        }
        if (analyseLayout.getVisibility() == View.VISIBLE) {
            analyseLayout.setVisibility(View.GONE);
        } else {
            analyseLayout.setVisibility(View.VISIBLE);
        }
        Fragment fl = getSupportFragmentManager().findFragmentById(R.id.exercise_analyse);
        if (fl == null) {
            reviewFragment = new ExerciseReviewFragment();
            reviewFragment.setReviews(buildReviews());
            getSupportFragmentManager().beginTransaction().replace(R.id.exercise_analyse, reviewFragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().remove(fl).commitAllowingStateLoss();
        }
    }

    /**
     * Receives the seconds actually spent. The dialog shows the 1-based interrupt number, its
     * page, and its set duration divided by 1000 beside that value. Confirming moves back one
     * interrupt when pass is true and forward one otherwise.
     */
    public void showInterruptDialog(int seconds, final boolean pass) {
        VerifyExercise.Interrupt interrupt = verifyExercise.interrupts.get(interruptIndex);
        showDialog(FormatUtils.format("第%d个中断概况", interruptIndex + 1), FormatUtils.format("PPT页面：%d页\n设定时间：%d秒\n实际用时：%d秒", interrupt.page, interrupt.duration / 1000, seconds), "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pass) {
                    showPreviousInterrupt();
                } else {
                    showNextInterrupt();
                }
            }
        });
    }

    /**
     * At the first interrupt the activity finishes instead of moving. Otherwise it keeps the same
     * fragment, swaps in the new exercises, recomputes the offset as showVerifyFragment does and
     * restarts at the first question.
     */
    private void showPreviousInterrupt() {
        if (interruptIndex <= 0) {
            toast("前面没有更多题目了");
            finish();
            return;
        }
        interruptIndex--;
        verifyFragment.setExercises(verifyExercise.interrupts.get(interruptIndex).exercises);
        int offset = 0;
        if (interruptIndex - 1 >= 0) {
            for (int i = 0; i < interruptIndex; i++) {
                offset += verifyExercise.interrupts.get(i).exercises.size();
            }
        }
        verifyFragment.setOffset(offset);
        verifyFragment.setCurrentIndex(0);
        verifyFragment.revealContent();
    }

    /**
     * Mirror of showPreviousInterrupt: it finishes at the last interrupt and otherwise advances by
     * one. With sizes 3, 2, 4, going from index 0 to 1 sets offset 3.
     */
    private void showNextInterrupt() {
        if (interruptIndex >= verifyExercise.interrupts.size() - 1) {
            toast("后面没有更多题目了");
            finish();
            return;
        }
        interruptIndex++;
        verifyFragment.setExercises(verifyExercise.interrupts.get(interruptIndex).exercises);
        int offset = 0;
        if (interruptIndex - 1 >= 0) {
            for (int i = 0; i < interruptIndex; i++) {
                offset += verifyExercise.interrupts.get(i).exercises.size();
            }
        }
        verifyFragment.setOffset(offset);
        verifyFragment.setCurrentIndex(0);
        verifyFragment.revealContent();
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        if(verifyFragment != null) {
            verifyFragment.onStatusChanged(playWhenReady, playbackState);
        }
        if(reviewFragment != null) {
            reviewFragment.onStatusChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onInitFinished(boolean ok, int code, String e) {
        super.onInitFinished(ok, code, e);
        if(verifyFragment != null) {
            verifyFragment.updateRecordButton(ok);
        }
    }

    @Override
    public void onVolumeChanged2(int volume) {
        super.onVolumeChanged2(volume);
        if(verifyFragment != null) {
            verifyFragment.setVolume2(volume);
        }
    }

    @Override
    public void onResult2(EvalResult evalResult) {
        super.onResult2(evalResult);
        if(verifyFragment != null) {
            verifyFragment.onEvalResult(evalResult);
        }
    }
}
