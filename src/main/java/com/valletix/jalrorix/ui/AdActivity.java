/*
 * Shows a splash image ad read from a local file and starts a countdown through CountdownActivity
 * that updates the skip label on each tick. A tap on the image opens the ad url with the screen
 * size and tap point appended as query parameters, then closes the ad the same way the skip button
 * does. If a monitor url is given, one uncached GET is fired in the background and its outcome is
 * only logged. Back presses are ignored, so the back key cannot dismiss the ad.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.AdImageView;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.ServerConfig.ApiClient;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AdActivity extends CountdownActivity {
    @BindView(R.id.ad_skip_btn)
    TextView adSkip;
    @BindView(R.id.ad_img)
    AdImageView adImg;
    private String url;
    private String imageUrl;
    private int countdownTime;
    private String monitorUrl;

    @SuppressWarnings("unused")
    @OnClick(R.id.ad_skip_btn)
    public void skipAd() {
        cancelAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        imageUrl = intent.getStringExtra("img");
        monitorUrl = intent.getStringExtra("monitor_url");
        // A missing extra defaults to 3 seconds.
        countdownTime = intent.getIntExtra("countdown_time", 3);
        ButterKnife.bind(this);
        // imageUrl is mapped to a local File, and Glide loads the image from that file.
        File imageFile = FileUtils.resolveFile(this, imageUrl);
        Glide.with(this).load(imageFile).listener(new RequestListener<Drawable>() {
            // On a load failure the file is deleted; returning false lets Glide still handle the
            // failure itself.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                //load fail
                imageFile.delete();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(adImg);
        // Seconds are converted to milliseconds, so the default 3 gives 3000.
        startCountdown(countdownTime * 1000);
        adImg.setCallback(new AdImageView.OnTapListener() {
            @Override
            public void onTap(float imgX, float imgY) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                WindowManager wm = (WindowManager) AdActivity.this
                        .getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                // Example: a url "/a" on a 1080x1920 screen tapped at (540.0, 960.5) becomes
                // "/a?sw=1080&sh=1920&cx=540.0&cy=960.5". When the url already has a query, the
                // pairs start with & instead.
                if (url.contains("?")) {
                    IntentUtil.openUrl(url + "&sw=" + width + "&sh=" + height + "&cx=" + imgX + "&cy=" + imgY);
                } else {
                    IntentUtil.openUrl(url + "?sw=" + width + "&sh=" + height + "&cx=" + imgX + "&cy=" + imgY);
                }
                // Closes the ad through the same path as the skip button once the link is opened.
                skipAd();
            }
        });
        if (!TextUtils.isEmpty(monitorUrl)) {
            // FORCE_NETWORK bypasses the HTTP cache, so each ad display reaches the monitor url.
            Request request = new Request.Builder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .url(monitorUrl)
                    .build();
            ApiClient.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Logger2.debug("response success");
                    } else {
                        Logger2.debug("response fail:" + response.code());
                    }
                    // Closing the response releases its connection, and it is done for success and
                    // failure codes alike.
                    response.close();
                }
            });
        }
    }

    @Override
    protected void onCountdownTick(long millisUntilFinished) {
        // Seconds shown round up: 2500 ms left gives 2500/1000 + 1 = 3, and 999 ms gives 1.
        adSkip.setText("跳过 " + (millisUntilFinished / 1000 + 1));
    }

    /**
     * Left empty so the back key does nothing while the ad is shown.
     */
    @Override
    public void onBackPressed() {
    }
}
