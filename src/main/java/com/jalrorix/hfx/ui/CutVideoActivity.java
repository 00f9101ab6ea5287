/*
 * Reads the chosen file's width, height and length into a VideoInfo for the work, plays the video
 * from its content uri, and lets the bar set where the kept part starts. cut checks that at least
 * 10 seconds remain and then runs an FFmpeg cut into the work's MP4 file. On success it stores the
 * shortened length through HfxUtil.saveVideoInfo and closes the screen. On failure it toasts and
 * lets the user try again.
 */
package com.jalrorix.hfx.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalrorix.ffmpeg.FfmpegCallback;
import com.jalrorix.ffmpeg.FfmpegCommand;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.HfxUtil;
import com.valletix.jalrorix.model.VideoInfo;

import java.io.File;

/**
 * Cuts the chosen video to the part from the bar's start on, and keeps it as the video of the work (extra
 * workId) with its size and length; the web page's upload command then hands it in.
 */
public class CutVideoActivity extends AppCompatActivity {
    private VideoView videoView;
    private SeekBar startBar;
    private TextView useBtn;
    /**
     * File path of the chosen video; the retriever and FFmpeg read from it, while the VideoView
     * plays the intent's uri.
     */
    private String file;
    /**
     * Filled from the metadata in onCreate; duration is in ms and drops by the cut start once the
     * cut succeeds.
     */
    private final VideoInfo info = new VideoInfo();

    public static void openVideoActivity(Context context, Uri uri, String file, String workId) {
        context.startActivity(new Intent(context, CutVideoActivity.class).setData(uri).putExtra("file", file).putExtra("workId", workId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_cut_video);
        videoView = findViewById(R.id.video_view);
        startBar = findViewById(R.id.seekbar);
        useBtn = findViewById(R.id.submit_btn);
        file = getIntent().getStringExtra("file");
        info.videoId = getIntent().getStringExtra("workId");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            info.videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (RuntimeException | java.io.IOException e) {
            // unreadable video: its length stays 0 and it cannot be used
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ignored) {
            }
        }
        // Bar positions are ms into the video, so they go straight to seekTo and to the cut.
        startBar.setMax(info.duration);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; changes made in code leave playback alone.
                if (fromUser) videoView.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        useBtn.setOnClickListener(v -> cut());
    }

    private static int parse(String value) {
        // Missing metadata counts as 0; text that is not a number throws NumberFormatException,
        // which onCreate catches like a failed read.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private void cut() {
        final int start = startBar.getProgress();
        // At least 10000 ms must remain after the start. For example, a 25000 ms video allows any
        // start up to 15000, while a start of 18000 leaves 7000 and is refused; a video read as 0
        // ms is always refused.
        if (info.duration - start < 10000) {
            Toast.makeText(this, "视频需大于10秒", Toast.LENGTH_SHORT).show();
            return;
        }
        File mp4 = info.getMp4File(this);
        // The work's folder may not exist yet, and FFmpeg needs it to write the output.
        mp4.getParentFile().mkdirs();
        // Disabled so a second tap cannot start another cut on the same output; only a failure
        // enables it again.
        useBtn.setEnabled(false);
        new FfmpegCommand().cutClip(start, info.duration, file, mp4.getAbsolutePath(), new FfmpegCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess() {
                // The saved length is the part that was kept, for example 25000 - 15000 = 10000
                // ms.
                info.duration -= start;
                try {
                    HfxUtil.saveVideoInfo(CutVideoActivity.this, info.videoId, info);
                    Toast.makeText(CutVideoActivity.this, "视频已保存", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (java.io.IOException e) {
                    // A failed save is reported like a failed cut, which enables the button again
                    // for another try.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                useBtn.setEnabled(true);
                Toast.makeText(CutVideoActivity.this, "剪切视频失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
