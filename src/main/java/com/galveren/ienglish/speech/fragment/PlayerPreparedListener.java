/*
 * Starts playback once the fragment's MediaPlayer is prepared. It then stores the formatted clip
 * duration on the current sentence and starts the progress bar with the same value.
 */
package com.galveren.ienglish.speech.fragment;

import android.media.MediaPlayer;

import com.galveren.ienglish.speech.model.SpeechSession;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
   final SpeechTestFragment fragment;

   PlayerPreparedListener(SpeechTestFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onPrepared(MediaPlayer mediaPlayer) {
      mediaPlayer.start();
      ((SpeechSession.Sentence2)this.fragment.sentences.get(this.fragment.currentIndex)).setDuration(this.fragment.formatDuration(this.fragment.mediaPlayer.getDuration()));
      this.fragment.progressBar.start(this.fragment.formatDuration(this.fragment.mediaPlayer.getDuration()));
   }
}
