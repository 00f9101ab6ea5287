/*
 * Base activity for role-play screens that play raw PCM audio files. playFile reads a whole file
 * into memory, hands it to a new PcmPlayer that reports through one shared RolePlayHandler, and
 * starts playback. onPlayStateChanged keeps the playing flag in step with the player's reported
 * state. onDestroy stops playback and drops pending handler messages.
 */
package com.galveren.ienglish.speech.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.galveren.flippedjxb.utils.ACache;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;
import com.galveren.ienglish.speech.player.PcmConfig;
import com.galveren.ienglish.speech.player.PcmPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RoleBaseActivity extends Activity {
    public ACache cache = null;
    public boolean playing = false;
    public String bookId;
    public String moduleName;
    private PcmPlayer player;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = ACache.get(this);
        moduleName = getIntent().getStringExtra("moduleName");
        bookId = getIntent().getStringExtra("bookID");
    }

    @Override
    public void onDestroy() {
        // The exception thrown when no file was ever played and player is null is swallowed inside
        // stopPlayback.
        stopPlayback();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void stopPlayback() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so that two calls cannot interleave the stop, replace and start of player. On
     * the first call player is null, and the exception from stopping it is ignored.
     */
    public synchronized void playFile(String path) {
        try {
            player.stop();
        } catch (Exception e) {
        }
        if (handler == null) {
            handler = new RolePlayHandler(this);
        }
        // A new player is made for each file, while the handler is created once and reused.
        player = new PcmPlayer(handler);
        PcmConfig config = createConfig();
        player.setConfig(config);
        byte[] bytes = readFileBytes(path);
        player.setData(bytes);
        player.prepare();
        // A missing or unreadable file still leaves a prepared player holding null data, but
        // playback is not started and a toast is shown instead.
        if (bytes == null) {
            playing = false;
            FlippedjxbUtils.showToast(this, "文件未找到", 1000);
        } else {
            startPlayback();
        }
    }

    public void startPlayback() {
        playing = true;
        // This needs player set by an earlier playFile call.
        player.play();
    }

    public void onPlayStateChanged(int playState) {
        String msg = "";
        switch (playState) {
            case PcmPlayer.MPS_UNINIT:
                msg = "MPS_UNINIT";
                break;
            case PcmPlayer.MPS_PREPARE:
                msg = "MPS_PREPARE";
                break;
            case PcmPlayer.MPS_PLAYING:
                msg = "MPS_PLAYING";
                break;
            case PcmPlayer.MPS_PAUSE:
                msg = "MPS_PAUSE";
                break;
            case PcmPlayer.MPS_STOP:
                msg = "MPS_STOP";
                break;
            default:
                break;
        }

        // Only the stop and uninitialized states clear playing; prepare, pause and unknown states
        // leave the flag as it was.
        if (msg.equals("MPS_STOP")) {
            playing = false;
        } else if (msg.equals("MPS_UNINIT")) {
            playing = false;
        }
    }

    public PcmConfig createConfig() {
        PcmConfig config = new PcmConfig();
        config.sampleRate = 16000;
        config.channelConfig = 2;
        config.audioFormat = 2;

        return config;
    }

    public byte[] readFileBytes(String path) {
        File file = new File(path);
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning null here is what makes playFile show its not-found toast.
            return null;
        }

        int length = (int) file.length();
        byte[] bytes = new byte[length];

        try {
            inputStream.read(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
