/*
 * Runs a timed verification pass over exercises on top of InteruptFragment. The prev and next
 * buttons move between exercises, the answer button shows the exercise's answer in a dialog, and
 * the analysis button toggles analysis in VerifyExerciseActivity. A handler message with what == 1
 * refreshes an elapsed-time label each second from timerStartTime, and startTimer and stopTimer
 * post and cancel it. When there are no exercises or the finish page is reached, the timer stops
 * and the elapsed seconds go to the activity's interrupt dialog.
 */
package com.jalrorix.wangxiao;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jalrorix.wangxiao.bean.Exercise;
import com.jalrorix.wangxiao.util.FormatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ExerciseVerifyFragment extends InteruptFragment {

    /**
     * total and offset feed only the index label; offset shifts the displayed number when this
     * fragment covers part of a larger set.
     */
    private int total;
    private int offset;
    private TextView indexText;
    private long timerStartTime;

    @Override
    public boolean handleMessage(Message msg) {
        // message 1 refreshes the elapsed time once per second
        if (msg.what == 1) {
            updateTimerText();
            handler.sendEmptyMessageDelayed(1, 1000);
            return true;
        }
        return super.handleMessage(msg);
    }

    private void updateTimerText() {
        int interval = elapsedSeconds();
        setTimerText(FormatUtils.formatDuration(interval));
    }

    private int elapsedSeconds() {
        // Whole seconds since timerStartTime, truncated: 61,999 ms gives 61.
        return (int) ((System.currentTimeMillis() - timerStartTime) / 1000);
    }

    /**
     * The host activity must be a VerifyExerciseActivity, or the cast fails.
     */
    private VerifyExerciseActivity getVerifyActivity() {
        return (VerifyExerciseActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.drawable.wx_interupt_bg);
        indexText = (TextView) view.findViewById(R.id.all_index);
        indexText.setVisibility(View.VISIBLE);
        view.findViewById(R.id.screenShot).setVisibility(View.GONE);
        View prev = view.findViewById(R.id.prev);
        prev.setVisibility(View.VISIBLE);
        View next = view.findViewById(R.id.next);
        next.setVisibility(View.VISIBLE);
        View answer = view.findViewById(R.id.answer);
        answer.setVisibility(View.VISIBLE);
        View analysis = view.findViewById(R.id.analysis);
        analysis.setVisibility(View.VISIBLE);

        // 0: previous, 1: next, 2: answer, 3: analysis
        RxView.clicks(prev).map(v -> 0).mergeWith(RxView.clicks(next).map(v -> 1))
                .mergeWith(RxView.clicks(answer).map(v -> 2))
                .mergeWith(RxView.clicks(analysis).map(v -> 3))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread()).
                subscribe(o -> {
                    // throttleFirst lets through at most one click per second across all four
                    // buttons.
                    if (o == 0) {
                        showExercise(getCurrentIndex() - 1);
                    } else if (o == 1) {
                        showExercise(getCurrentIndex() + 1);
                    } else if (o == 2) {
                        showAnswer(currentExercise());
                    } else {
                        getVerifyActivity().toggleAnalysis();
                    }
                });
    }

    @Override
    protected void showGroups() {

    }

    @Override
    protected void updateIndexTitle() {
        super.updateIndexTitle();
        // Numbers are 1-based and shifted by offset: offset 10 at index 2 shows 13, out of total.
        indexText.setText(FormatUtils.format("第%d题/共%d题", offset + getCurrentIndex() + 1, total));
    }

    @Override
    protected void onContentRevealed() {
        super.onContentRevealed();
        // Resets timerStartTime, so the elapsed time counts from zero again after every
        // onContentRevealed.
        startTimer();
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Starts at the first exercise and restarts the clock.
     */
    public void revealContent() {
        showExercise(0);
        startTimer();
    }

    @Override
    protected void onNoExercises() {
        stopTimer();
        // true marks the no-exercises case; showFinishPage passes false to the same dialog.
        getVerifyActivity().showInterruptDialog(elapsedSeconds(), true);
    }

    @Override
    protected void showFinishPage() {
        stopTimer();
        getVerifyActivity().showInterruptDialog(elapsedSeconds(), false);
    }

    private void startTimer() {
        // Sending message 1 at once shows the label straight away, and handleMessage reposts it
        // every second after that.
        timerStartTime = System.currentTimeMillis();
        handler.sendEmptyMessage(1);
    }

    private void stopTimer() {
        handler.removeMessages(1);
    }

    /**
     * Shows the exercise's answer: correct_answer when it has one, else the correct options, else the
     * destination sequence in order.
     */
    private void showAnswer(Exercise exercise) {
        // Correct options are joined by newlines, so A and C give "A\nC"; sequence items are
        // joined by spaces. If nothing applies, the dialog body is empty.
        StringBuilder answer = new StringBuilder();
        if (!TextUtils.isEmpty(exercise.correct_answer)) {
            answer.append(exercise.correct_answer);
        } else if (exercise.options != null && !exercise.options.isEmpty()) {
            for (Exercise.OptionsBean option : exercise.options) {
                if (option.is_correct) {
                    answer.append(answer.length() > 0 ? "\n" : "").append(option.content);
                }
            }
        } else if (exercise.destination_sequence != null) {
            for (Exercise.ContentBean bean : exercise.destination_sequence) {
                answer.append(answer.length() > 0 ? " " : "").append(bean.content);
            }
        }
        getVerifyActivity().showDialog("答案", answer.toString());
    }
}
