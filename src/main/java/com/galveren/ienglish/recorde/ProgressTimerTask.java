/*
 * Timer tick that posts message 0 to the handler and moves the seek bar to the player position; it
 * does nothing while the user drags the bar or playback is paused.
 */
package com.galveren.ienglish.recorde;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final ListenTapeActivity activity;

    ProgressTimerTask(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void run() {
        if (activity.seeking || activity.paused) {
            return;
        }

        activity.handler.sendEmptyMessage(0);

        try {
            activity.seekBar.setProgress(activity.mediaPlayer
                    .getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
