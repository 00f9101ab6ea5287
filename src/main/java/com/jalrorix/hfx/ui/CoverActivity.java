/*
 * Lets the user drag a seek bar over the work's saved MP4 and shows the frame nearest each
 * position, read by a MediaMetadataRetriever kept open for the activity's life. The frame on
 * screen is kept in frame. save writes that frame as a JPEG to the work's cover file and returns
 * its path and the bar's position. If the video info or the file is missing, the activity toasts
 * and closes before the retriever is used.
 */
package com.jalrorix.hfx.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.hfx.utils.HfxUtil;
import com.valletix.jalrorix.model.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Picks a frame of the work's video as its cover: answers with the cover's path (RESULT_IMGPATH) and the
 * frame's time in ms (RESULT_TIME).
 */
public class CoverActivity extends AppCompatActivity {
    /**
     * Opened on the work's MP4 in onCreate and released in onDestroy; every frame shown is read
     * through it.
     */
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private ImageView imageView;
    private SeekBar seekBar;
    /**
     * The latest frame shown; save writes exactly this bitmap, so the cover matches what is on
     * screen.
     */
    private Bitmap frame;

    public static void startForResult(Activity activity, String workId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CoverActivity.class).putExtra("workId", workId), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_cover);
        imageView = findViewById(R.id.image);
        seekBar = findViewById(R.id.seekbar);
        VideoInfo info = HfxUtil.getVideoInfo(this, getIntent().getStringExtra("workId"));
        if (info == null || !info.getMp4File(this).exists()) {
            Toast.makeText(this, "视频文件丢失", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        retriever.setDataSource(info.getMp4File(this).getAbsolutePath());
        // The bar runs in ms over the whole video.
        seekBar.setMax(info.duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showFrame(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Starts at 500 ms, or at the end of a shorter video; for example, a 300 ms clip starts at
        // 300.
        seekBar.setProgress(Math.min(500, info.duration));
        // setProgress calls the listener only when the value changes, so with the progress left at
        // 0, as for a zero-length video, no frame would be drawn without this call.
        showFrame(seekBar.getProgress());
        findViewById(R.id.submit_btn).setOnClickListener(v -> save());
    }

    private void showFrame(int timeMs) {
        // getFrameAtTime takes microseconds, hence ms times 1000; OPTION_CLOSEST_SYNC returns the
        // nearest sync frame, which may lie a little before or after the bar's time.
        frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        imageView.setImageBitmap(frame);
    }

    private void save() {
        File cover = HfxFileUtil.getCoverFile(this, getIntent().getStringExtra("workId"));
        try (OutputStream out = new FileOutputStream(cover)) {
            // A missing frame and a failed encode both become an exception, so both reach the same
            // failure toast; the JPEG quality is 90.
            if (frame == null || !frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new java.io.IOException("no frame");
        } catch (Exception e) {
            Toast.makeText(this, "保存封面失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // RESULT_TIME is the bar's position in ms, which can differ slightly from the time of the
        // sync frame actually saved.
        setResult(RESULT_OK, new Intent().putExtra("RESULT_IMGPATH", cover.getAbsolutePath()).putExtra("RESULT_TIME", seekBar.getProgress()));
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            // nothing left to free
        }
        super.onDestroy();
    }
}
