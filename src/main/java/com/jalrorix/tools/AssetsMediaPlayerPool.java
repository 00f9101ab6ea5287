/*
 * Plays one asset sound at a time: play stops the current player, then opens the asset in a new
 * MediaPlayer, which the completion listener restarts until its plays run out. stop releases the
 * player and clears the field.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Background sound from the app's assets: one file at a time, played repeat times (a negative
 * repeat loops until stopped), at a volume that can change while it plays.
 */
public class AssetsMediaPlayerPool {

    private MediaPlayer player;
    private int remaining;
    private float volume = 1f;

    public void play(Context context, String filename, int repeat, float volume) {
        stop();
        this.volume = volume;
        remaining = repeat;
        MediaPlayer mp = new MediaPlayer();
        try (AssetFileDescriptor fd = context.getAssets().openFd(filename)) {
            mp.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // Looping means completion never fires, so a negative repeat plays until stop.
            mp.setLooping(repeat < 0);
            mp.setVolume(volume, volume);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer done) {
                    // A completion from a replaced player is ignored.
                    if (done != player) return;
                    // repeat 3 restarts twice (3 to 2, 2 to 1), then stops: three plays; 0 or 1
                    // give one play.
                    if (remaining > 1) {
                        remaining--;
                        done.seekTo(0);
                        done.start();
                    } else {
                        stop();
                    }
                }
            });
            mp.prepare();
            // Set only after prepare succeeds; on failure the new player is released and the field
            // stays null.
            player = mp;
            mp.start();
        } catch (IOException | RuntimeException e) {
            mp.release();
        }
    }

    public void stop() {
        MediaPlayer mp = player;
        // Cleared before stopping, so a late completion from this player no longer counts as
        // current.
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // not started: released below
            }
            mp.release();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public void release() {
        stop();
    }
}
