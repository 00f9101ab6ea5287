/*
 * Plays the dubbed video muted and starts each of the user's recordings when playback reaches that
 * line's start, so the user can review the dub. The intent supplies the video URL, title,
 * recording paths, start times and submit URL. Save writes the dub as a JSON draft in the app's
 * files. Submit posts that JSON and each recording as a multipart form on an IO thread, reports
 * back on the main thread, and closes with RESULT_OK on success. onDestroy releases the recording
 * players and pending requests.
 */
package com.jalrorix.dub;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.hfx.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The finished dub: plays the video with the user's recorded lines, takes an introduction, keeps the dub as a
 * draft in the app's files (save) or sends it with its recordings to the page's submit_url (submit).
 */
public class DubSaveVideoActivity extends AbsEvalActivity {
    @BindView(R.id.video_layout)
    FrameLayout videoLayout;
    @BindView(R.id.introEt)
    EditText introEt;
    @BindView(R.id.videoTitle)
    TextView videoTitle;

    private SurfaceView surfaceView;
    /**
     * records and starts are parallel arrays: records[i] plays when the playback position reaches
     * starts[i]. starts must hold at least as many entries as records and rise in order, because
     * playback walks them with one cursor.
     */
    private String[] records;
    private long[] starts;
    /**
     * Index of the next recording to play. It only moves forward, so seeking back does not replay
     * earlier lines.
     */
    private int nextRecord;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the players still sounding. Each removes and releases itself on completion, and
     * onDestroy releases the rest.
     */
    private final List<android.media.MediaPlayer> recordPlayers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dub_activity_save_video);
        ButterKnife.bind(this);
        records = getIntent().getStringArrayExtra("records");
        starts = getIntent().getLongArrayExtra("starts");
        videoTitle.setText(getIntent().getStringExtra("title"));
        surfaceView = new SurfaceView(this);
        videoLayout.addView(surfaceView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The video is muted right after it starts so only the recordings are heard.
        getExoUtil().play(Uri.parse(getIntent().getStringExtra("video_url")));
        getExoUtil().getPlayer().setVideoSurfaceView(surfaceView);
        getExoUtil().getPlayer().setVolume(0f);
    }

    /** The video plays muted; each recorded line starts when the video reaches the line. */
    @Override
    public void playUpdate(long position, long bufferedPosition, long duration) {
        // At most one recording starts per update, so lines skipped in one jump follow on later
        // updates. Example: with starts {0, 3000} and a position of 3200, the first update plays
        // record 0 and the next plays record 1.
        if (records != null && nextRecord < records.length && position >= starts[nextRecord]) {
            playRecord(records[nextRecord++]);
        }
    }

    private void playRecord(String path) {
        // Each line gets its own MediaPlayer so overlapping lines can sound together. prepare runs
        // synchronously. If loading fails, the player is released and that line is dropped, since
        // the cursor has already moved past it.
        android.media.MediaPlayer player = new android.media.MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> {
                recordPlayers.remove(mp);
                mp.release();
            });
            player.prepare();
            player.start();
            recordPlayers.add(player);
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.saveBtn) {
            save();
        } else if (id == R.id.submitBtn) {
            submit();
        }
    }

    /**
     * Records the title and intro as they stand now, plus the video URL and each line's recording
     * path and start. Both the draft and the submitted "dub" field use it.
     */
    private JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("title", videoTitle.getText().toString());
        json.put("intro", introEt.getText().toString());
        json.put("video", getIntent().getStringExtra("video_url"));
        JSONArray lines = new JSONArray();
        for (int i = 0; i < records.length; i++) {
            lines.put(new JSONObject().put("record", records[i]).put("start", starts[i]));
        }
        json.put("lines", lines);
        return json;
    }

    private void save() {
        try {
            // Each save creates a new file named by the current time in milliseconds, so earlier
            // drafts are kept. Any failure, including one in toJson, shows the failure toast.
            File dir = new File(getFilesDir(), "dub");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "draft_" + System.currentTimeMillis() + ".json"))) {
                out.write(toJson().toString().getBytes("UTF-8"));
            }
            toast("已保存到草稿");
        } catch (Exception e) {
            toast("保存失败");
        }
    }

    private void submit() {
        final String url = getIntent().getStringExtra("submit_url");
        if (TextUtils.isEmpty(url)) {
            toast("无法提交");
            return;
        }
        showProgress("正在提交...");
        // Builds and sends the request off the main thread. The Boolean result is true only for an
        // HTTP success whose JSON body has error_code 0; a missing error_code counts as -1.
        disposables.add(Observable.fromCallable(() -> {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("dub", toJson().toString());
            for (int i = 0; i < records.length; i++) {
                File file = new File(records[i]);
                // Parts are named record0, record1 and so on in the order of records, each sent as
                // audio/mpeg with its file name.
                body.addFormDataPart("record" + i, file.getName(), RequestBody.create(MediaType.parse("audio/mpeg"), file));
            }
            // try-with-resources closes the response and its body.
            try (Response response = getOkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
                return response.isSuccessful() && new JSONObject(response.body().string()).optInt("error_code", -1) == 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ok -> {
            hideProgress();
            toast(ok ? "提交成功" : "提交失败");
            if (ok) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, e -> {
            // File, network and JSON errors all end here and show the same toast as a rejected
            // submission.
            hideProgress();
            toast("提交失败");
        }));
    }

    @Override
    protected void onDestroy() {
        // clear disposes pending submissions so their callbacks don't touch a finished activity.
        // The remaining players are released before the superclass tears down.
        disposables.clear();
        for (android.media.MediaPlayer player : recordPlayers) {
            player.release();
        }
        recordPlayers.clear();
        super.onDestroy();
    }
}
