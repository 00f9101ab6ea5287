/*
 * Plays one audio file for a page: setMusicpath picks the file, start builds a new MediaPlayer for
 * it and stop releases it. Because start calls stop first, at most one player is held at a time.
 */
package com.galveren.flippedjxb.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galveren.flippedjxb.listener.MusicStateListener;

/** A page's music: plays its file while shown; its end hides it through the listener. */
public class MusicRelaitive extends RelativeLayout {
    private String musicpath;
    private MediaPlayer player;

    public MusicRelaitive(Context context) {
        super(context);
    }

    public MusicRelaitive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMusicpath(String musicpath) {
        this.musicpath = musicpath;
    }

    public void start(final MusicStateListener listener) {
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(musicpath);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    listener.onMusicChanged(false, musicpath);
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A bad path or a failed prepare reports the same false state with the path that the
            // end of playback reports, so the listener sees both the same way.
            listener.onMusicChanged(false, musicpath);
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            // Clearing the field lets a second stop call, or the next start, skip the release.
            player = null;
        }
    }
}
