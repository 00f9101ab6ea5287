/*
 * Runs when the role-talk media player reaches the end: it clears the playing index and puts the
 * autoplay, read and play controls back to their idle icons and the start-reading label.
 */
package com.galveren.ienglish.speech.activity;

import android.media.MediaPlayer;

import com.galveren.ienglish.speech.R;

class RoleTalkCompletionListener implements MediaPlayer.OnCompletionListener {
    final RoleTalkActivity activity;

    RoleTalkCompletionListener(RoleTalkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp.isPlaying()) {
            mp.pause();
        }
        activity.playingIndex = -1;
        // The rewind, the seek bar, the time label, the list highlight and the list touch listener
        // are reset only when a sentence is marked for retry (retryIndex not -1); otherwise they
        // keep their last values.
        if (activity.retryIndex != -1) {
            activity.player.seekTo(0);
            activity.seekBar.setProgress(0);
            activity.highlightItem(-1);
            activity.listView.setOnTouchListener(null);
            activity.timeView.setText("00:00");
        }
        activity.autoPlayView.setImageResource(R.drawable.ienglish_fragment_gd_auto_play);
        activity.readTextView.setText("开始朗读");
        activity.playView.setImageResource(R.drawable.uvv_player_player_btn);
    }
}
