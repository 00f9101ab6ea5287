package com.galveren.flippedjxb.sdk.player;

import android.media.MediaPlayer;

/** The reader's one audio player: plays a book's audio file; reading aloud pauses, goes on and stops it. */
public class AudioPlayer {
    private static final AudioPlayer instance = new AudioPlayer();
    private final MediaPlayer player = new MediaPlayer();
    private String playing;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public static MediaPlayer getPlayer() {
        return instance.player;
    }

    /** Plays the file from its start; onDone hears its end. */
    public void play(String path, MediaPlayer.OnCompletionListener onDone) {
        try {
            player.reset();
            player.setDataSource(path);
            player.setOnCompletionListener(onDone);
            player.prepare();
            player.start();
            playing = path;
        } catch (Exception e) {
            playing = null;
        }
    }

    /** The file playing or last played, null after an error or stop. */
    public String getPlaying() {
        return playing;
    }

    public void start() {
        if (playing != null) player.start();
    }

    public void pause() {
        if (player.isPlaying()) player.pause();
    }

    public void stop() {
        if (player.isPlaying()) player.stop();
        playing = null;
    }
}
