/*
 * Plays sounds by path, each in its own MediaPlayer, so different files overlap while a new play
 * of the same path replaces the old one. Both maps are keyed by path; the completion listener
 * counts remaining down and restarts the file or stops it.
 */
package com.jalrorix.tools;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sound effects of a web page: one player per file, so that several play at once. A file plays
 * repeat times (a negative repeat loops until stopped).
 */
public class MediaPlayerPool {

    /**
     * A path has entries in both maps only while its player is live; stop removes them together.
     */
    private final Map<String, MediaPlayer> players = new HashMap<>();
    private final Map<String, Integer> remaining = new HashMap<>();

    public void play(final String path, int repeat, float volume) {
        stop(path);
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(repeat < 0);
            player.setVolume(volume, volume);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Integer left = remaining.get(path);
                    // The identity check skips a completion from a player that a later play of the
                    // same path has replaced.
                    if (left != null && left > 1 && players.get(path) == mp) {
                        remaining.put(path, left - 1);
                        mp.seekTo(0);
                        mp.start();
                    } else if (players.get(path) == mp) {
                        stop(path);
                    }
                }
            });
            player.prepare();
            // Stored only after prepare succeeds, so a path that fails to load leaves no entry.
            players.put(path, player);
            remaining.put(path, repeat);
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
        }
    }

    public void stop(String path) {
        MediaPlayer player = players.remove(path);
        remaining.remove(path);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started: released below
            }
            player.release();
        }
    }

    public void setVolume(String path, float volume) {
        MediaPlayer player = players.get(path);
        if (player != null) player.setVolume(volume, volume);
    }

    public void release() {
        // Keys are copied first because stop removes them from the map, which iterating the key
        // set directly would not allow.
        for (String path : players.keySet().toArray(new String[0])) stop(path);
    }
}
