/*
 * Manages one story recording per work. Recording can pause and resume into the same file. The
 * total length is kept in milliseconds in recordedMs, which grows by each finished segment, and
 * the seek bar runs over that length. Dragging the bar asks whether to cut the recording at that
 * point. Confirming trims the file's tail and shortens recordedMs to match. Save stores the length
 * in whole seconds under a key per work, and the next visit reads it back.
 */
package com.valletix.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.hfx.view.RecordWaveView;
import com.valletix.jalrorix.hfx.view.WaveView;

import java.io.File;
import java.io.IOException;

import butterknife.ButterKnife;

/**
 * Tells a story into one audio file of the work (recording can pause and go on), plays it back, and cuts its end
 * off from a point chosen on the bar. Saving keeps the length for the upload.
 */
public class StoryRecordActivity extends AbsEvalActivity {
    RadioGroup radioGroup;
    RecordWaveView recordWaveView;
    SeekBar seekbar;
    TextView volume, recordTimeTv, recText, resetTv, saveTv, tip;
    WaveView waveView;
    ImageView playController, recImg, recBtn;
    RadioButton radioButton0, radioButton1, radioButton2, radioButton3, radioButton4, radioButton5, radioButton6, radioButton7, radioButton8;
    LinearLayout recordLayout, confirmCutLayout;

    private String workId;
    private File storyFile;
    /**
     * True between a successful start and the next tap that pauses the recording.
     */
    private boolean recording;
    /**
     * recordedMs sums the finished segments. recordStart is when the current segment began.
     */
    private long recordedMs, recordStart;
    private MediaPlayer player;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms until onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                recordWaveView.addVolume((float) getVolume() / 100);
                volume.setText(String.valueOf((int) getVolume()));
                // The shown time adds the running segment to the finished ones.
                recordTimeTv.setText(seconds(recordedMs + System.currentTimeMillis() - recordStart) + "秒");
            }
            // Progress is in milliseconds, the same unit as the bar's max.
            if (player != null && player.isPlaying()) seekbar.setProgress(player.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };

    public static void start(Context context, String workId) {
        context.startActivity(new Intent(context, StoryRecordActivity.class).putExtra("workId", workId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_story_record);
        ButterKnife.bind(this);
        workId = getIntent().getStringExtra("workId");
        storyFile = HfxFileUtil.getStoryAudioFile(this, workId);
        // The saved value is whole seconds, so a saved 12 becomes 12000 ms.
        recordedMs = PrefUtils.getInt(this, "story_record_time_" + workId, 0) * 1000L;
        initAudioUtil(null);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drags open the cut confirmation. The ticker's progress updates
                // do not.
                if (fromUser && !recording) confirmCutLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        updateState();
        handler.post(ticker);
    }

    private static long seconds(long ms) {
        return ms / 1000;
    }

    private void updateState() {
        // The label reads pause while recording, continue if a file already exists, and start
        // otherwise.
        recText.setText(recording ? "暂停" : storyFile.exists() ? "继续录音" : "开始录音");
        recordTimeTv.setText(seconds(recordedMs) + "秒");
        // The record controls are hidden while the cut confirmation is showing.
        recordLayout.setVisibility(confirmCutLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        seekbar.setMax((int) recordedMs);
        // Save and Reset need a stopped recorder and an existing file.
        saveTv.setEnabled(!recording && storyFile.exists());
        resetTv.setEnabled(!recording && storyFile.exists());
    }

    void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recBtn) {
            stopPlay();
            if (recording) {
                stopAudioRecord();
                // Adds the finished segment to the total. 5000 ms recorded plus a 3200 ms segment
                // gives 8200 ms.
                recordedMs += System.currentTimeMillis() - recordStart;
                recording = false;
            } else {
                try {
                    startMp3(storyFile, true);
                    // These are set only when starting succeeded, so a failed start leaves
                    // recording false.
                    recordStart = System.currentTimeMillis();
                    recording = true;
                } catch (Exception e) {
                    toast("无法录音");
                }
            }
        } else if (id == R.id.playController && !recording) {
            // Tapping while playing stops playback. Otherwise it plays the file, if the file
            // exists.
            if (player != null) {
                stopPlay();
            } else if (storyFile.exists()) {
                player = MediaPlayer.create(this, Uri.fromFile(storyFile));
                if (player != null) {
                    player.setOnCompletionListener(mp -> stopPlay());
                    player.start();
                }
            }
        } else if (id == R.id.resetTv && !recording) {
            stopPlay();
            // Reset deletes the file and zeroes the length. The saved seconds stay unchanged until
            // the next save.
            storyFile.delete();
            recordedMs = 0;
            recordWaveView.clear();
        } else if (id == R.id.confirmCutBtn) {
            try {
                // Cuts the part after the bar's position, in seconds. With 20000 ms recorded and
                // the bar at 15000, 5.0 s are removed and the total becomes 15000. If the cut
                // fails, the total stays as it was.
                cutRecordFile((recordedMs - seekbar.getProgress()) / 1000.0);
                recordedMs = seekbar.getProgress();
            } catch (IOException e) {
                toast("剪切失败");
            }
            confirmCutLayout.setVisibility(View.GONE);
        } else if (id == R.id.cancelCatBtn) {
            confirmCutLayout.setVisibility(View.GONE);
        } else if (id == R.id.saveTv && !recording && storyFile.exists()) {
            // Stores whole seconds, so 8700 ms is saved as 8. The return skips updateState because
            // the screen is finishing.
            PrefUtils.putInt(this, "story_record_time_" + workId, (int) seconds(recordedMs));
            toast("已保存");
            finish();
            return;
        }
        // Each handled tap ends by refreshing the labels, the bar's max and the enabled state of
        // the buttons.
        updateState();
    }

    private void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ticker);
        // Leaving without Save stops the recorder but keeps the previously saved length.
        stopAudioRecord();
        stopPlay();
        super.onDestroy();
    }
}
