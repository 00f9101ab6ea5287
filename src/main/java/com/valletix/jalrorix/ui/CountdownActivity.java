/*
 * Base activity that closes itself when a countdown ends. Subclasses call startCountdown, receive
 * the remaining milliseconds in onCountdownTick about every 100 ms, and the timer's onFinish calls
 * finish. cancelAndFinish and onDestroy cancel any running timer, so no tick reaches a finished
 * activity.
 */
package com.valletix.jalrorix.ui;

import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

/**
 * 文件名：CountdownActivity<br>
 * 功能描述：带倒计时的activity基类，倒计时结束时关闭页面<br>
 *
 */
public abstract class CountdownActivity extends AppCompatActivity {

    protected ActivityCountdownTimer countdownTimer;

    protected void cancelAndFinish() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        finish();
    }

    protected void startCountdown(int millisInFuture) {
        // The tick interval is fixed at 100 ms, so a millisInFuture of 3000 gives roughly 30
        // ticks.
        countdownTimer = new ActivityCountdownTimer(millisInFuture, 100);
        countdownTimer.start();
    }

    protected abstract void onCountdownTick(long time);

    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    public class ActivityCountdownTimer extends CountDownTimer {

        public ActivityCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long time) {
            CountdownActivity.this.onCountdownTick(time);
        }

        @Override
        public void onFinish() {
            CountdownActivity.this.finish();
        }
    }
}
