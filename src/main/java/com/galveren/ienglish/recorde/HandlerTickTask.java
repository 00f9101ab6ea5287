/*
 * Timer tick that posts message 0 to the activity's handler, reached through MediaFormatUtils,
 * except while playback is paused.
 */
package com.galveren.ienglish.recorde;

import java.util.TimerTask;

class HandlerTickTask extends TimerTask {

    final MediaFormatUtils owner;

    HandlerTickTask(MediaFormatUtils mfu) {
        owner = mfu;
    }

    public void run() {
        if (owner.activity.paused) {
            return;
        }

        owner.activity.handler.sendEmptyMessage(0);
    }
}
