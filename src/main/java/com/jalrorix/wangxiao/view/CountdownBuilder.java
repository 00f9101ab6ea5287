package com.jalrorix.wangxiao.view;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Reveals the characters of a range of a text view's text one by one over the duration, e.g. the
 * dots of "please wait...", again and again when repeating. The hidden characters keep their room.
 */
public class CountdownBuilder implements ValueAnimator.AnimatorUpdateListener {
    private final TextView view;
    private int start;
    private int end;
    private boolean repeat;
    private long duration = 1000;
    private ValueAnimator animator;

    private CountdownBuilder(TextView view) {
        this.view = view;
    }

    public static CountdownBuilder with(TextView view) {
        return new CountdownBuilder(view);
    }

    /** The characters from start (inclusive) to end (exclusive) are revealed. */
    public CountdownBuilder range(int start, int end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public CountdownBuilder repeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    public CountdownBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public CountdownBuilder build() {
        animator = ValueAnimator.ofInt(start, end + 1);
        animator.setDuration(duration);
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        animator.addUpdateListener(this);
        animator.start();
        return this;
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        String text = view.getText().toString();
        int shown = Math.min((Integer) animation.getAnimatedValue(), end);
        SpannableString span = new SpannableString(text);
        if (shown < end && end <= text.length()) {
            span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), shown, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(span);
    }
}
