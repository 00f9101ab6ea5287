/*
 * Downloads the audio of one voice message at a time through the IM SDK, writes it to a
 * caller-given path and starts playback through MediaUtil. A lazily created singleton tracks the
 * message being fetched. Starting a new download clears the previous message's downloading flag,
 * so that earlier callback later neither plays nor shows an error. stop() marks the instance
 * stopped and drops the singleton: callbacks pending on the old instance stay silent, and the next
 * getInstance() builds a fresh one.
 */
package com.tencent.qcloud.timchat.utils;

import android.util.Log;

import com.jalrorix.util.Utils;
import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.message.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownLoadUtil {


    private static volatile DownLoadUtil instance;
    private VoiceMessage mVoiceMessage;
    private static final String TAG = "DownLoadUtil";
    /**
     * Set only by stop(); after that, callbacks on this instance show no failure toast and start
     * no playback.
     */
    private boolean stopTag = false;

    private DownLoadUtil() {
        stopTag = false;
    }

    public static DownLoadUtil getInstance() {
        if (instance == null) {
            synchronized (DownLoadUtil.class) {
                if (instance == null) {
                    instance = new DownLoadUtil();
                }
            }
        }
        return instance;
    }

    public void downLoadSound(final VoiceMessage voiceMessage, final String path) {
        if (voiceMessage == null) {
            return;
        }
        //取消当前
        if (mVoiceMessage != null) {
            mVoiceMessage.setDownloading(false);
        }
        voiceMessage.setDownloading(true);
        // Playback of any earlier clip is halted before the new fetch starts.
        MediaUtil.getInstance().stop();
        mVoiceMessage = voiceMessage;
        final TIMSoundElem soundElement = voiceMessage.getTimSoundElem();
        Log.i(TAG, "TIMSoundElem: " + soundElement);
        soundElement.getSound(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s) {
                // An error is reported only while the message is still the active download; a
                // superseded or finished message stays silent.
                if (voiceMessage.isDownloading) {
                    voiceMessage.setDownloading(false);
                    if (!stopTag) {
                        Utils.showToast(IMHelper.getInstance().getApplication(), "下载语音失败");
                    }
                }
            }

            @Override
            public void onSuccess(byte[] bytes) {
                try {
                    File file = new File(path);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(bytes);
                    } finally {
                        fileOutputStream.close();
                    }
                    // The file is written even when this download was superseded, but playback
                    // starts only if the flag is still set.
                    if (voiceMessage.isDownloading) {
                        voiceMessage.setDownloading(false);
                        playFile(voiceMessage, file);
                    }

                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    // Write and playback failures reuse the error path with code -1. A write
                    // failure shows a toast, but a playback failure does not, because the flag was
                    // cleared before playFile.
                    onError(-1, e.getMessage());
                }
            }
        });
    }

    public void stop() {
        if (mVoiceMessage != null) {
            mVoiceMessage.setDownloading(false);
            mVoiceMessage = null;
        }
        stopTag = true;
        // Clearing the singleton lets the next getInstance start with stopTag false.
        instance = null;
    }

    public void playFile(VoiceMessage voiceMessage, File file) throws FileNotFoundException {
        if (mVoiceMessage != null) {
            mVoiceMessage.setDownloading(false);
            mVoiceMessage = null;
        }
        if (stopTag) {
            return;
        }
        FileInputStream fs = new FileInputStream(file);
        MediaUtil.getInstance().play(fs);
        voiceMessage.isPlaying = true;
        voiceMessage.notifyDataSetChanged();
        MediaUtil.getInstance().setEventListener(voiceMessage.eventListener);
    }
}
