package com.galveren.ienglish.recorde;

import java.util.Locale;
import java.util.Timer;

/**
 * Play times of the tape screen as "mm:ss", and the tick that has the screen's handler show them once a second
 * while a tape plays.
 */
class MediaFormatUtils {
    final ListenTapeActivity activity;
    private Timer timer;

    MediaFormatUtils(ListenTapeActivity activity) {
        this.activity = activity;
    }

    void start() {
        stop();
        timer = new Timer();
        timer.schedule(new HandlerTickTask(this), 0, 1000);
    }

    void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
