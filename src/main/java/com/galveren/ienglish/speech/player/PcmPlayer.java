/*
 * Plays a byte array of PCM audio through a streaming AudioTrack, writing it from a worker thread
 * and reporting each state change to the handler as an empty message. Calls go setConfig and
 * setData, then prepare to build the track, then play. stop can come from the caller or from the
 * worker once all bytes are written, and both paths hold the player's lock.
 */
package com.galveren.ienglish.speech.player;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays raw PCM bytes with an AudioTrack on its own thread, telling the handler each state as message what:
 * 0 uninit, 1 prepare, 2 playing, 3 pause, 4 stop.
 */
public class PcmPlayer {
    public static final int MPS_UNINIT = 0, MPS_PREPARE = 1, MPS_PLAYING = 2, MPS_PAUSE = 3, MPS_STOP = 4;
    private final Handler handler;
    private PcmConfig config;
    private byte[] data;
    private AudioTrack track;
    private Thread thread;
    private volatile boolean stopped;

    public PcmPlayer(Handler handler) {
        this.handler = handler;
    }

    public void setConfig(PcmConfig config) {
        this.config = config;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void prepare() {
        // The buffer is at least 3200 bytes, the same size as each chunk the worker writes.
        int size = Math.max(AudioTrack.getMinBufferSize(config.sampleRate, config.channelConfig, config.audioFormat), 3200);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, config.sampleRate, config.channelConfig, config.audioFormat,
                size, AudioTrack.MODE_STREAM);
        setState(MPS_PREPARE);
    }

    public void play() {
        if (track == null || data == null) {
            return;
        }
        stopped = false;
        final AudioTrack playing = track;
        playing.play();
        setState(MPS_PLAYING);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes 3200-byte chunks with a shorter last one, so 8000 bytes go out as 3200,
                // 3200 and 1600. The volatile stopped flag lets stop end this loop from another
                // thread.
                for (int at = 0; at < data.length && !stopped
                        && playing.getState() == AudioTrack.STATE_INITIALIZED; at += 3200) {
                    playing.write(data, at, Math.min(3200, data.length - at));
                }
                synchronized (PcmPlayer.this) {
                    // Stops only when no one has stopped already and the track is still the one
                    // this thread played, so a track from a later prepare is not released.
                    if (!stopped && track == playing) {
                        stop();
                    }
                }
            }
        });
        thread.start();
    }

    public synchronized void stop() {
        stopped = true;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.stop();
            track.release();
        }
        track = null;
        setState(MPS_STOP);
    }

    private void setState(int state) {
        handler.sendEmptyMessage(state);
    }
}
