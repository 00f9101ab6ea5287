/*
 * Records one voice clip at a time. A non-null recorder marks a recording in progress, and the
 * view is shown while it lasts. startRecording and stopRecording pair up, and discardRecording
 * stops and also deletes the file.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

/**
 * Records a voice message (AMR) into the cache while the talk button is held, and shows that it does.
 */
public class EaseVoiceRecorderView extends TextView {

    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public void startRecording() {
        // A second press while recording keeps the current clip.
        if (recorder != null) {
            return;
        }
        // The time in the name gives each clip its own file in the app cache.
        voiceFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output, prepare, start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            setVisibility(VISIBLE);
        } catch (Exception e) {
            Log.e("EaseVoiceRecorderView", "cannot record", e);
            // A failed setup releases the recorder and deletes the file.
            discardRecording();
        }
    }

    /** Stops and returns the length in seconds; 0 when too short to send. */
    public int stopRecording() {
        if (recorder == null) {
            return 0;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound was taken
        }
        recorder.release();
        recorder = null;
        setVisibility(GONE);
        // Whole seconds, rounded down: 1.8 s gives 1, 0.9 s gives 0.
        return (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
    }

    public void discardRecording() {
        stopRecording();
        if (voiceFile != null) {
            voiceFile.delete();
        }
    }

    public String getVoiceFilePath() {
        return voiceFile == null ? null : voiceFile.getAbsolutePath();
    }
}
