package com.valletix.jalrorix.receiver;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.ui.ScreenSaveActivity;

/**
 * 每分钟统计前台使用时长，超时后打开护眼页面，处理完后重新启动自身
 */
public class OngoingService extends IntentService {
    /**
     * One tick per minute. Each run moves foregroundTime by this amount.
     */
    private static final long DELAY_TIME = 60 * 1000;
    private static final String TAG = "OngoingService";
    /**
     * Held in memory only, so it restarts at zero whenever a new service instance is created.
     */
    private long foregroundTime;

    public OngoingService() {
        super("OngoingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean screenSaveOpt = PrefUtils.getBoolean(this, "pref_save_option", true);
        String screenSaveTime = PrefUtils.getString(this, "pref_save_time", "20");
        int silentBrightnessStart = PrefUtils.getInt(this,
                "safe_brightness_start", 4);
        int silentBrightnessEnd = PrefUtils.getInt(this,
                "safe_brightness_end", 6);
        boolean showTipMsg = false;
        try {
            if (Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                showTipMsg = true;
            } else {
                int brightness = Settings.System.getInt(
                        getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // Brightness runs 0 to 255, and the preferences are in tenths. With the defaults 4
                // and 6, integer math gives 102 to 153.
                if (brightness >= 255 * silentBrightnessStart / 10 &&
                        brightness <= 255 * silentBrightnessEnd / 10) {
                    showTipMsg = true;
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // The limit is 10 minutes unless the brightness check above passed. Only then is the
        // preference used (default "20"). Integer.valueOf throws NumberFormatException if the
        // stored text is not a number.
        int saveTime = 10;
        if (showTipMsg) {
            saveTime = Integer.valueOf(screenSaveTime);
        }
        //PAD上保护时间缩减至原来的1／2
        if (CommonUtils.isPad(this)) {
            // Integer halving, e.g. 20 becomes 10 and 10 becomes 5.
            saveTime = saveTime / 2;
        }
        Log.d(TAG, "screen save:" + screenSaveOpt + ", saveTimeMinutes:" + saveTime);
        if (CommonUtils.isForeground(this) && !ScreenSaveActivity.show) {
            foregroundTime += DELAY_TIME;
            Log.d(TAG, "foreground, foregroundTime=" + foregroundTime);
        } else {
            // Time in the background, or while the screen saver is showing, counts down at the
            // same rate.
            foregroundTime -= DELAY_TIME;
            Log.d(TAG, "background, foregroundTime=" + foregroundTime);
        }
        if (foregroundTime < 0) {
            foregroundTime = 0;
        }
        // The threshold is in milliseconds, e.g. saveTime 20 gives 1,200,000 ms, which is 20
        // foreground ticks. The counter resets even when the option is off, so no page opens.
        if (foregroundTime >= 1000 * 60 * saveTime) {
            foregroundTime = 0;
            if (screenSaveOpt) {
                Intent saveIntent = new Intent(this, ScreenSaveActivity.class);
                saveIntent.putExtra("arg_time", saveTime);
                saveIntent.putExtra("arg_brightness", showTipMsg);
                saveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(saveIntent);
            }
        }
        try {
            // Blocks this worker for a minute before queueing the next tick. An interrupt only
            // shortens the wait.
            Thread.sleep(DELAY_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        startService(new Intent(this, OngoingService.class));
    }
}
