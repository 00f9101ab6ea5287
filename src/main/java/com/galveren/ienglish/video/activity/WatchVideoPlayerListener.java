/*
 * Reacts to player callbacks on the watch screen. A scale change switches between a full-screen
 * layout and a 4:3 box sized from the screen width. onStart sets the pause icon, the seek bar
 * range and the total time, and sends message 1 to start the progress loop in
 * PlayerProgressHandler; pause and completion put the play icon back.
 */
package com.galveren.ienglish.video.activity;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.flippedjxb.utils.TimeUtils;
import com.galveren.ienglish.video.R;
import com.universalvideoview.UniversalVideoView;

/**
 * 播放器状态监听器
 */
class WatchVideoPlayerListener implements UniversalVideoView.VideoViewCallback {

    WatchVideoPlayerListener(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onScaleChange(boolean isFullScreen) {
        activity.isFullScreen = isFullScreen;
        if (isFullScreen) {
            ViewGroup.LayoutParams layoutParams = activity.playerLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            activity.playerLayout.setLayoutParams(layoutParams);

            activity.seekBar.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = activity.videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            activity.videoLayout.setLayoutParams(params);

            activity.fullScreenBar.setVisibility(View.VISIBLE);
            activity.bottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = activity.videoLayout.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The height is width times 480 over 640, which makes a 4:3 box; multiplying first
            // keeps integer division from truncating to zero, e.g. 1080 * 480 / 640 = 810.
            params.height = FlippedjxbUtils.getScreenWidth(activity) * 480 / 640;
            activity.videoLayout.setLayoutParams(params);

            activity.fullScreenBar.setVisibility(View.GONE);
            activity.bottomLayout.setVisibility(View.VISIBLE);
            activity.restoreLayout();
        }
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        activity.playButton.setImageResource(R.drawable.ienglish_btn_tapeplay);
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        activity.playButton.setImageResource(R.drawable.ienglish_btn_tapepause);
        // Message 1 starts the loop that repeats every 200 ms while the video is playing.
        activity.handler.sendEmptyMessage(1);
        // The seek bar's range is the duration in milliseconds, so its progress values match
        // player positions.
        activity.seekBar.setMax(activity.videoView.getDuration());

        activity.totalTimeText.setText(TimeUtils.toTime(activity.videoView.getDuration()));
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.playButton.setImageResource(R.drawable.ienglish_btn_tapeplay);
        activity.seekTo(-1);
    }
}
