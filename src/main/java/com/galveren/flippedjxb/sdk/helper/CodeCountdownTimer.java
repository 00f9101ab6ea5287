/*
 * Drives a resend-code button from a countdown: while ticking it is unclickable and shows a
 * pressed background and the whole seconds left, and at the end its text, clickability and
 * background are restored.
 */
package com.galveren.flippedjxb.sdk.helper;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.galveren.flippedjxb.sdk.R;

public class CodeCountdownTimer extends CountDownTimer {
    private TextView button;

    public CodeCountdownTimer(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.button = button;

    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        button.setClickable(false);
        // Integer division floors, so 59999 ms left shows 59.
        button.setText("重新发送(" + millisUntilFinished / 1000 + "秒)");
        button.setBackgroundResource(R.drawable.ienglish_dialog_code_bg_press);

    }

    @Override
    public void onFinish() {//计时完毕时触发
        button.setText("获取验证码");
        button.setClickable(true);
        button.setBackgroundResource(R.drawable.ienglish_dialog_code_bg_normal);

    }
}
