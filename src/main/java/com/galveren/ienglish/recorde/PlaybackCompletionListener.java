/*
 * At the end of a track it fills the seek bar, rewinds and pauses, resets the play state, then
 * picks the next track by loop mode.
 */
package com.galveren.ienglish.recorde;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final ListenTapeActivity activity;

    PlaybackCompletionListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.seekBar.setProgress(activity.mediaPlayer.getDuration());
        mp.seekTo(0);
        mp.pause();
        activity.resetPlayState();
        if (activity.singleLoop) {
            activity.loadTrack(activity.currentIndex);
        } else if (activity.abLoop) {// A-B 循环
            if (activity.currentIndex == activity.loopEnd) {
                activity.currentIndex = activity.loopStart;
            } else {
                activity.currentIndex++;
            }

            activity.loadTrack(activity.currentIndex);
        } else {
            // Normal mode stops after the last item instead of wrapping.
            if (activity.currentIndex == activity.tapeList.size() - 1) {
                return;
            }

            activity.currentIndex++;

            activity.loadTrack(activity.currentIndex);
        }
    }
}
