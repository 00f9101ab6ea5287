/*
 * Loads a dubbing page as JSON on an IO thread. It then plays the page's video on a SurfaceView
 * set behind the video layout's other children, and lists the page's lines as horizontal cards.
 * Tapping a card's button records over that line: record starts an MP3 recording and plays only
 * that line's clip, muted. stopRecord ends both, either on a second tap or when the player reports
 * that playback stopped. The records array runs parallel to lines, and once every slot holds a
 * file, openSave passes the paths and start times on.
 */
package com.jalrorix.dub;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.hfx.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Video dubbing: plays the video of the page the web view hands over (extra json_url), lists its lines as cards and
 * records the user's voice over each line while that part of the video plays muted. When every line has a recording
 * the dub goes on to DubSaveVideoActivity.
 * The page is JSON: title, video (URL), submit_url and lines [{text, start, end}] with times in milliseconds.
 */
@Route(path = "/hfx/dubVideo")
public class DubVideoActivity extends AbsEvalActivity {
    @BindView(R.id.playpause)
    ImageView playpause;
    @BindView(R.id.cardRecyclerView)
    RecyclerView cardRecyclerView;
    @BindView(R.id.videoProgress)
    ProgressBar videoProgress;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.video_layout)
    RelativeLayout videoLayout;

    /**
     * Created in code rather than bound, and handed to the player in onLoaded right after the
     * video starts.
     */
    private SurfaceView surfaceView;
    private String title;
    private String videoUrl;
    private String submitUrl;
    /**
     * One JSON object per line, in page order; index i here matches records[i] and card position
     * i.
     */
    private final List<JSONObject> lines = new ArrayList<>();
    /**
     * Null until onLoaded sizes it to match lines; slot i holds the latest take of line i, or null
     * while that line has none.
     */
    private File[] records;
    /**
     * Index of the line being recorded, or -1 when none; it picks the card labels, blocks the
     * play/pause button and tells playStateChange whether a stop ends a take.
     */
    private int recordingIndex = -1;
    private Disposable loadDisposable;
    private final RecyclerView.Adapter<CardHolder> adapter = new RecyclerView.Adapter<CardHolder>() {
        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dub_layout_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CardHolder holder, final int position) {
            holder.text.setText(lines.get(position).optString("text"));
            // The card being recorded shows the stop label, a card that has a file shows the
            // re-record label, and any other card shows the record label; the adapter is refreshed
            // on each change of recordingIndex so the labels follow it.
            holder.record.setText(position == recordingIndex ? "停止" : records[position] != null ? "重录" : "录音");
            holder.record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == recordingIndex) {
                        stopRecord();
                    } else {
                        record(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    };

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView record;

        CardHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.dub_card_text);
            record = itemView.findViewById(R.id.dub_card_record);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dub_activity_video);
        ButterKnife.bind(this);
        surfaceView = new SurfaceView(this);
        videoLayout.addView(surfaceView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        cardRecyclerView.setAdapter(adapter);
        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a take runs, so the user cannot pause or resume the muted clip in
                // the middle of a recording.
                if (recordingIndex < 0) playPause();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initAudioUtil(null);
        load(getIntent().getStringExtra("json_url"));
    }

    private void load(final String url) {
        showProgress("加载中...");
        // The request and the JSON parse run on an IO thread; any network, body or parse error
        // lands in the error branch, which only hides the progress and toasts, leaving the list
        // empty.
        loadDisposable = Observable.fromCallable(() -> {
            try (Response response = getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                return new JSONObject(response.body().string());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
            hideProgress();
            onLoaded(json);
        }, e -> {
            hideProgress();
            toast("加载失败");
        });
    }

    private void onLoaded(JSONObject json) {
        title = json.optString("title");
        videoUrl = json.optString("video");
        submitUrl = json.optString("submit_url");
        JSONArray array = json.optJSONArray("lines");
        // A missing lines array gives zero lines; records then has length 0 and there is nothing
        // to record.
        for (int i = 0; array != null && i < array.length(); i++) {
            lines.add(array.optJSONObject(i));
        }
        // Sized after the lines are in, so records and lines share indices; for example, 3 lines
        // give 3 null slots.
        records = new File[lines.size()];
        adapter.notifyDataSetChanged();
        getExoUtil().play(Uri.parse(videoUrl));
        getExoUtil().getPlayer().setVideoSurfaceView(surfaceView);
    }

    /** Plays the line's part of the video muted and records the user over it until the part ends. */
    private void record(int index) {
        // An ongoing take is stopped first; because stopRecord opens the save screen once every
        // slot is filled, that screen can also open from here.
        if (recordingIndex >= 0) stopRecord();
        JSONObject line = lines.get(index);
        File dir = new File(getFilesDir(), "dub");
        dir.mkdirs();
        // The time in the name gives each take a new file, for example line_2_<ms>.mp3, so a
        // retake never writes into the previous file.
        File record = new File(dir, "line_" + index + "_" + System.currentTimeMillis() + ".mp3");
        // If recording cannot start, nothing else changes: the slot keeps its old file and no
        // index is set.
        try {
            startMp3(record, false);
        } catch (Exception e) {
            toast("无法录音");
            return;
        }
        // Filled when the take starts, so the slot counts as recorded from then on.
        records[index] = record;
        recordingIndex = index;
        adapter.notifyDataSetChanged();
        // Only the line's span, from start to end in ms, plays, and it is muted so the microphone
        // hears just the user; playStateChange ends the take when the clip stops.
        getExoUtil().playClip(Uri.parse(videoUrl), line.optLong("start"), line.optLong("end"));
        getExoUtil().getPlayer().setVolume(0f);
    }

    private void stopRecord() {
        // Cleared before anything else so that playStateChange, which calls stopRecord only while
        // the index is 0 or more, cannot run it a second time for the same take.
        recordingIndex = -1;
        stopAudioRecord();
        getExoUtil().pause();
        // Sound is turned back on so that normal playback after the take is heard.
        getExoUtil().getPlayer().setVolume(1f);
        adapter.notifyDataSetChanged();
        // Any null slot means a line still lacks a take, so the save screen waits; for example,
        // slots [file, null, file] return here.
        for (File record : records) {
            if (record == null) return;
        }
        openSave();
    }

    private void openSave() {
        // Reached only when every slot is filled, so each records[i] has a path; paths[i] and
        // starts[i] describe the same line, and starts holds that line's offset in the video in
        // ms.
        String[] paths = new String[records.length];
        long[] starts = new long[records.length];
        for (int i = 0; i < records.length; i++) {
            paths[i] = records[i].getAbsolutePath();
            starts[i] = lines.get(i).optLong("start");
        }
        Intent intent = new Intent(this, DubSaveVideoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("submit_url", submitUrl);
        intent.putExtra("records", paths);
        intent.putExtra("starts", starts);
        startActivity(intent);
    }

    @Override
    public void playUpdate(long position, long bufferedPosition, long duration) {
        // Player times are ms longs, narrowed to int for the ProgressBar.
        videoProgress.setMax((int) duration);
        videoProgress.setProgress((int) position);
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        // The icon shows pause while playback is wanted and play otherwise.
        playpause.setImageResource(playWhenReady ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        // The clip of the line being recorded has ended: the recording ends with it.
        if (!playWhenReady && recordingIndex >= 0) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing keeps a pending load from calling onLoaded on a destroyed activity;
        // stopAudioRecord ends any take still running.
        if (loadDisposable != null) loadDisposable.dispose();
        stopAudioRecord();
        super.onDestroy();
    }
}
