package com.tencent.qcloud.timchat.utils;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 媒体播放: plays one voice clip at a time and tells its listener when it stops.
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";
    private static MediaUtil instance;

    private MediaPlayer player;
    private EventListener eventListener;

    private MediaUtil() {
    }

    public static synchronized MediaUtil getInstance() {
        if (instance == null) {
            instance = new MediaUtil();
        }
        return instance;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Stops what plays and plays the clip; the listener hears when it has played out.
     */
    public void play(FileInputStream inputStream) {
        stop();
        player = new MediaPlayer();
        try {
            player.setDataSource(inputStream.getFD());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play error: " + e);
            stop();
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
                // the descriptor was handed to the player already
            }
        }
    }

    /**
     * Stops and releases the player; the listener hears of it once.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (eventListener != null) {
            EventListener listener = eventListener;
            eventListener = null;
            listener.onStop();
        }
    }

    public interface EventListener {
        void onStop();
    }
}
