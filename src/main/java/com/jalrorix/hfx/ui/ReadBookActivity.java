/*
 * Fetches the book's JSON on an IO thread, then shows page 0. showPage sets the page counter,
 * loads the page image in the background and plays the page's audio. When that audio ends,
 * playStateChange moves to the next page. The prev and next buttons move one page either way.
 */
package com.jalrorix.hfx.ui;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.hfx.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/** Reads a picture book aloud (extra json_url: JSON {"pages": [{"image": url, "audio": url}]}), turning the page when its voice ends. */
public class ReadBookActivity extends AbsEvalActivity {
    /**
     * Filled once from the JSON; page is the 0-based index shown, and subclasses may read both.
     */
    protected final List<JSONObject> pages = new ArrayList<>();
    protected int page;
    private ImageView imageView;
    private TextView pageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_read_book);
        imageView = findViewById(R.id.image);
        pageText = findViewById(R.id.progress_text);
        // showPage ignores targets out of range, so prev on the first page and next on the last do
        // nothing.
        findViewById(R.id.page_prev).setOnClickListener(v -> showPage(page - 1));
        findViewById(R.id.page_next).setOnClickListener(v -> showPage(page + 1));
        final String url = getIntent().getStringExtra("json_url");
        Observable.fromCallable(() -> {
            try (Response response = getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                return new JSONObject(response.body().string());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(json -> {
            JSONArray array = json.optJSONArray("pages");
            for (int i = 0; array != null && i < array.length(); i++) pages.add(array.optJSONObject(i));
            // With no pages, showPage(0) returns at once and the screen stays empty.
            showPage(0);
        }, e -> toast("加载失败"));
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        // Automatic turning stops at the last page; for example, with 3 pages, the end of index 2
        // leaves that page showing.
        if (playbackState == Player.STATE_ENDED && page < pages.size() - 1) showPage(page + 1);
    }

    protected void showPage(int index) {
        if (index < 0 || index >= pages.size()) return;
        page = index;
        // The counter is 1-based; for example, index 1 of 5 shows 2/5.
        pageText.setText((page + 1) + "/" + pages.size());
        final String image = pages.get(page).optString("image");
        // Captured page index, so an image that arrives after the user has turned away is dropped;
        // a slow page 0 image cannot cover page 1.
        final int shown = page;
        Observable.fromCallable(() -> {
            try (Response response = getOkHttpClient().newCall(new Request.Builder().url(image).build()).execute()) {
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> { if (page == shown) imageView.setImageBitmap(bitmap); }, e -> toast("图片加载失败"));
        String audio = pages.get(page).optString("audio");
        // A page without audio starts no playback.
        if (!audio.isEmpty()) getExoUtil().play(Uri.parse(audio));
    }
}
