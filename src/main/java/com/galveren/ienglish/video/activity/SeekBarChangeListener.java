/*
 * Keeps the time label in step with the seek bar and turns user drags into video seeks; progress
 * is in milliseconds because onStart sets the bar's maximum to the video duration.
 */
package com.galveren.ienglish.video.activity;

import android.widget.SeekBar;

import com.galveren.flippedjxb.utils.TimeUtils;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    SeekBarChangeListener(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.currentTimeText.setText(TimeUtils.toTime(progress));
        // The progress handler's own setProgress calls arrive with fromUser false, so they never
        // trigger a seek.
        if (fromUser) {

            activity.videoView.seekTo(progress);
            if (!activity.videoView.isPlaying()) {
                activity.videoView.start();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
