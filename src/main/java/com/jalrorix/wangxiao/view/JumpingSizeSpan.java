package com.jalrorix.wangxiao.view;

import android.animation.ValueAnimator;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * Grows its text to the given scale and back once over the given time, redrawing the view that
 * shows it (the last seconds of a countdown).
 */
public class JumpingSizeSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {
    private final TextView view;
    private float scale = 1f;

    public JumpingSizeSpan(TextView view, float maxScale, long duration) {
        this.view = view;
        ValueAnimator animator = ValueAnimator.ofFloat(1f, maxScale, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        scale = (Float) animation.getAnimatedValue();
        view.setText(view.getText());
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * scale);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTextSize(paint.getTextSize() * scale);
    }
}
