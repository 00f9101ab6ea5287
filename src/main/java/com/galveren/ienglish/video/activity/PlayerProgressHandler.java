package com.galveren.ienglish.video.activity;

import android.os.Handler;
import android.os.Message;

class PlayerProgressHandler extends Handler {

    PlayerProgressHandler(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each tick reposts itself after 200 ms only while videoView.isPlaying() is true. Otherwise the
        // loop stops until message 1 is sent again.
        if (msg.what == 1) {
            activity.updateProgress();
            if (activity.videoView.isPlaying()) {
                activity.seekBar.setProgress(activity.videoView.getCurrentPosition());
                activity.handler.sendEmptyMessageDelayed(1, 200L);
            }
        }
    }
}
