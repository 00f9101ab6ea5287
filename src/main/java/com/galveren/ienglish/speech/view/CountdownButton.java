/*
 * Shows a per-second countdown on a text view. A new countdown cancels any running one first, and
 * stopping clears the text.
 */
package com.galveren.ienglish.speech.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/** The record button of the role talk: shows the seconds left to speak while a line is recorded. */
public class CountdownButton extends TextView {
    private CountDownTimer timer;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown(int seconds) {
        stopCountdown();
        setText(String.valueOf(seconds));
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label shows whole seconds left: 2500 ms shows 3, and 1000 ms
                // shows 1.
                setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setText("0");
            }
        }.start();
    }

    public void stopCountdown() {
        if (timer != null) timer.cancel();
        timer = null;
        setText("");
    }
}
