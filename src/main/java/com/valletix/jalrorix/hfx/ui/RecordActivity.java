/*
 * Loads a page list from the record_url JSON, then shows one page's image at a time. The user can
 * record, play back or delete that page's voice file. Each file's existence is the only record of
 * progress: showPage counts the files again on every call, and that count drives the section bar,
 * the counters and which buttons are enabled. A repeating ticker animates the recording time, the
 * volume and the playback ring. Submit finishes only once every page has a file.
 */
package com.valletix.jalrorix.hfx.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.hfx.view.PageImageView;
import com.valletix.jalrorix.hfx.view.RoundProgressBar;
import com.valletix.jalrorix.hfx.view.SectionProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records a picture book page by page (extra record_url: JSON {"pages": [{"image": url}]}, extra workId): each
 * page's voice goes to the work's folder, where the web page's upload command finds it.
 */
public class RecordActivity extends AbsEvalActivity {
    PageImageView imageView;
    View pageLayout, pagePrev, pageNext, recordingLayout, listeningLayout, controlBar, controlLayout;
    TextView countdownText, recordingTime, recordProgressText, recordBtn, listenBtn, deleteBtn, submitBtn;
    ImageView recordingVolume;
    RoundProgressBar listeningProgress, recordProgress;
    SectionProgressBar pageProgress;

    /**
     * The page files are found through this id, so it must be present in the intent.
     */
    protected String workId;
    /**
     * Stays empty until the JSON arrives, and showPage does nothing while it is empty.
     */
    protected final List<JSONObject> pages = new ArrayList<>();
    protected int page;
    private MediaPlayer player;
    private long recordStart;
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 200 ms from onCreate until onDestroy removes it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recordingLayout.getVisibility() == View.VISIBLE) {
                recordingTime.setText((System.currentTimeMillis() - recordStart) / 1000 + "\"");
                // Opacity starts at 0.3 and rises with the volume, capped at fully opaque.
                recordingVolume.setAlpha((float) Math.min(1, 0.3 + getVolume() / 100));
            }
            if (player != null) {
                // Both values are in milliseconds, so the ring fills as playback advances.
                listeningProgress.setMax(player.getDuration());
                listeningProgress.setProgress(player.getCurrentPosition());
            }
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_record);
        ButterKnife.bind(this);
        workId = getIntent().getStringExtra("workId");
        initAudioUtil(null);
        showProgress("加载中...");
        final String url = getIntent().getStringExtra("record_url");
        // The page list is fetched on an io thread and delivered on the main thread. The response
        // is closed by try-with-resources.
        Observable.fromCallable(() -> {
            try (Response response = getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                return new JSONObject(response.body().string());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
            hideProgress();
            JSONArray array = json.optJSONArray("pages");
            // If "pages" is absent, the list stays empty and nothing is shown.
            for (int i = 0; array != null && i < array.length(); i++) pages.add(array.optJSONObject(i));
            showPage(0);
        }, e -> {
            hideProgress();
            toast("加载失败");
        });
        handler.post(ticker);
    }

    protected File pageFile(int index) {
        return HfxFileUtil.getPageAudioFile(this, workId, index);
    }

    protected void showPage(int index) {
        if (pages.isEmpty()) return;
        // Clamps the index so Prev on the first page and Next on the last page stay where they
        // are. With 5 pages, index 5 becomes 4.
        page = Math.max(0, Math.min(pages.size() - 1, index));
        final String image = pages.get(page).optString("image");
        // Each visit loads that page's image again from its URL, off the main thread.
        Observable.fromCallable(() -> {
            try (Response response = getOkHttpClient().newCall(new Request.Builder().url(image).build()).execute()) {
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Bitmap bitmap) -> imageView.setImageBitmap(bitmap), e -> toast("图片加载失败"));
        // Marks which pages already have a voice file. For 3 pages with files for pages 1 and 3,
        // done is {true,false,true}, count is 2, the text reads "2/3" and Submit stays disabled.
        boolean[] done = new boolean[pages.size()];
        int count = 0;
        for (int i = 0; i < done.length; i++) if (done[i] = pageFile(i).exists()) count++;
        pageProgress.setSections(done, page);
        recordProgress.setMax(done.length);
        recordProgress.setProgress(count);
        recordProgressText.setText(count + "/" + done.length);
        countdownText.setText((page + 1) + "/" + done.length);
        // Listening and deleting need the current page's file.
        listenBtn.setEnabled(done[page]);
        deleteBtn.setEnabled(done[page]);
        submitBtn.setEnabled(count == done.length);
    }

    void toggleIdle() {
        int visibility = controlLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        controlLayout.setVisibility(visibility);
        controlBar.setVisibility(visibility);
    }

    void pagePrev() {
        showPage(page - 1);
    }

    void pageNext() {
        showPage(page + 1);
    }

    void recordCurrentPage() {
        // Any playback is stopped first so that it does not run during the recording.
        stopListening();
        try {
            startMp3(pageFile(page), false);
        } catch (Exception e) {
            toast("无法录音");
            return;
        }
        // The start time is set only after recording has begun. The ticker counts from it while
        // the recording layout is visible.
        recordStart = System.currentTimeMillis();
        recordingLayout.setVisibility(View.VISIBLE);
    }

    void stopRecording() {
        stopAudioRecord();
        recordingLayout.setVisibility(View.GONE);
        // Refreshing the page counts the file just written.
        showPage(page);
    }

    void listenCurrentPage() {
        stopListening();
        // MediaPlayer.create returns null when the file cannot be opened, and then nothing starts.
        player = MediaPlayer.create(this, android.net.Uri.fromFile(pageFile(page)));
        if (player == null) return;
        // When playback ends, the player is released and the listening layout hidden.
        player.setOnCompletionListener(mp -> stopListening());
        player.start();
        listeningLayout.setVisibility(View.VISIBLE);
    }

    void stopListening() {
        if (player != null) {
            player.release();
            player = null;
        }
        listeningLayout.setVisibility(View.GONE);
    }

    void deleteCurrentPage() {
        pageFile(page).delete();
        // Refreshing drops the deleted page from the counts and disables its buttons.
        showPage(page);
    }

    /** Every page must have its voice; the work then waits in its folder for the upload. */
    void submit() {
        // Checks pages in order and jumps to the first one without a file. With no pages loaded,
        // the loop finds nothing and the screen finishes.
        for (int i = 0; i < pages.size(); i++) {
            if (!pageFile(i).exists()) {
                toast("第" + (i + 1) + "页还没有录音");
                showPage(i);
                return;
            }
        }
        toast("录制完成");
        finish();
    }

    @Override
    protected void onDestroy() {
        // The ticker is removed first, so it stops touching views once the activity is gone. Then
        // the player is released.
        handler.removeCallbacks(ticker);
        stopListening();
        super.onDestroy();
    }
}
