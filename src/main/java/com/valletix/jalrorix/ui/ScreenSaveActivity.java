/*
 * Shows a full-screen rest reminder whose text comes from the launch intent: arg_time gives the
 * minutes of continuous use, and arg_brightness chooses between two messages. With arg_brightness
 * set, the message reports the usage time and starts a countdown on the close button that ends by
 * enabling it. Without it, the message also warns about brightness and enables the close button at
 * once. A BallView offers two or three tappable balls that open a content page, open the settings
 * screen, or write a screen brightness taken from saved preferences. The back button does nothing,
 * and a static flag shows whether an instance is alive.
 */
package com.valletix.jalrorix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.view.BallView;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.dialog.DialogUtil;
import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;
import com.jalrorix.tools.IntentUtil;

public class ScreenSaveActivity extends AppCompatActivity {
    /**
     * Set true in onCreate and false in onDestroy, so other code can check for a live reminder
     * without holding a reference.
     */
    public static boolean isRunning;
    @BindView(R.id.tips_text)
    TextView tipsText;
    @BindView(R.id.close_btn)
    TextView closeBtn;
    @BindView(R.id.ball_view)
    BallView ballView;

    /**
     * Runs for 15,000 ms with a tick every 100 ms; it is started only on the usage-time branch of
     * onCreate.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(15000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time up to whole seconds: 14,950 ms gives 14 + 1 = 15 and 400
            // ms gives 0 + 1 = 1, so the button never shows 0 before onFinish.
            String s = String.valueOf(millisUntilFinished / 1000 + 1);
            closeBtn.setText(s);
        }

        @Override
        public void onFinish() {
            // Replaces the countdown digits with a fixed label and makes the button usable.
            closeBtn.setText("关闭");
            closeBtn.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_save);
        // Must run before any use of tipsText, closeBtn or ballView, which are null until bound.
        ButterKnife.bind(this);
        isRunning = true;

        Intent intent = getIntent();
        // A missing extra gives 0, which is shown as zero minutes.
        int time = intent.getIntExtra("arg_time", 0);

        // A missing extra defaults to true, which selects the usage-time message and the
        // countdown.
        boolean appBrightnessDetection = intent.getBooleanExtra("arg_brightness", true);
        SimplifySpanBuild spanBuilder = new SimplifySpanBuild(this, tipsText);
        if (appBrightnessDetection) {
            spanBuilder.append("您已连续使用纳米盒超过");
            SpecialTextUnit span = new SpecialTextUnit(time + "分钟").setTextSize(18.0F).setTextStyle(3).setTextColor(Color.RED);
            spanBuilder.append(span);
            spanBuilder.append("啦，要注意保护眼睛哦，让眼睛休息一会吧~");
            countDownTimer.start();
        } else {
            spanBuilder.append("屏幕亮度");
            SpecialTextUnit brightnessSpan = new SpecialTextUnit("太高或太低").setTextSize(19.0F).setTextStyle(3).setTextColor(Color.RED);
            spanBuilder.append(brightnessSpan);
            spanBuilder.append("对眼睛不好哦，您已连续使用纳米盒超过");
            SpecialTextUnit timeSpan = new SpecialTextUnit(time + "分钟").setTextSize(19.0F).setTextStyle(3).setTextColor(Color.RED);
            spanBuilder.append(timeSpan);
            spanBuilder.append("啦，让眼睛休息一会吧~");
            // No timer is started on this branch, so the button is enabled immediately.
            closeBtn.setText("关闭");
            closeBtn.setEnabled(true);
        }
        tipsText.setText(spanBuilder.build());

        Drawable blueBall = ContextCompat.getDrawable(this, R.drawable.ic_ball_blue);
        Drawable purpleBall = ContextCompat.getDrawable(this, R.drawable.ic_ball_purple);
        Drawable yellowBall = ContextCompat.getDrawable(this, R.drawable.ic_ball_yellow);
        // The first argument is the index later passed to onBallClick; index 2 is added only on
        // the brightness branch, so that case is reached only there.
        ballView.addBall(0, 0.25f, 0.7f, 0, 2800, blueBall, "护眼专栏");
        ballView.addBall(1, 0.75f, 0.6f, 500, 3000, purpleBall, "护眼设置");
        if (!appBrightnessDetection) {
            ballView.addBall(2, 0.5f, 0.3f, 1000, 3200, yellowBall, "一键调节亮度");
        }
        ballView.setCallback(new BallView.OnBallClickListener() {
            @Override
            public void onBallClick(int index) {
                if (index == 0) {
                    openPushContent();
                } else if (index == 1) {
                    Intent intent = new Intent(ScreenSaveActivity.this, SettingsActivity.class);
                    startActivity(intent);
                } else if (index == 2) {
                    // Settings.System.canWrite exists only from API 23; older versions write the
                    // setting directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(ScreenSaveActivity.this)) {
                            setSafeBrightness();
                        } else {
                            // The confirm action opens the system screen for granting
                            // write-settings access; brightness is not changed on return, so the
                            // user must tap the ball again.
                            DialogUtil.showDialog(ScreenSaveActivity.this, "提示", "修改亮度需要系统权限，请在弹出的界面中选中纳米盒", "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "取消", null, null);
                        }
                    } else {
                        setSafeBrightness();
                    }
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openPushContent() {
        IntentUtil.openUrl(AppUtils.getBaseUrl(this) + "/v/push/d/jct3content/001387");
    }

    private void setSafeBrightness() {
        // The stored values default to 4 and 6 when unset.
        int start = PrefUtils.getInt(ScreenSaveActivity.this, "safe_brightness_start", 4);
        int end = PrefUtils.getInt(ScreenSaveActivity.this, "safe_brightness_end", 6);
        // Middle of the saved safe range, scaled to the system's 0..255 brightness
        int brightness = (start + end) * 255 / 20;
        // With the defaults, (4 + 6) * 255 / 20 = 2550 / 20 = 127 in integer division; the clamps
        // catch saved ranges outside that scale, for example start + end = 22 gives 280, which
        // becomes 255.
        if (brightness > 255)
            brightness = 255;
        if (brightness < 0)
            brightness = 0;
        Log.d("ScreenSaveActivity", "set safe brightness: " + brightness);
        // Writes the system-wide brightness value, not just this window's; this needs the
        // write-settings access checked above on API 23 and later.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    // Back is ignored; the screen can only be left through the close button
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that pending ticks stop updating closeBtn after the activity is gone.
        countDownTimer.cancel();
        isRunning = false;
    }
}
