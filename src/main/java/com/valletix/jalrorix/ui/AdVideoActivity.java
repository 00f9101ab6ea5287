/*
 * Plays a splash video ad from a local file. Once the player is prepared, it starts a countdown as
 * long as the video. It closes on completion, on a playback error (deleting the file), on the skip
 * button, or after a tap. A tap opens the ad url with the screen size and tap point appended, and
 * a volume button toggles mute on the prepared MediaPlayer. A given monitor url gets one uncached
 * background GET whose result is only logged, and the back key is ignored.
 */
package com.valletix.jalrorix.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.view.AdVideoView;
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

public class AdVideoActivity extends CountdownActivity {
    @BindView(R.id.ad_video)
    AdVideoView adVideoView;
    @BindView(R.id.ad_skip_btn)
    TextView adSkip;
    @BindView(R.id.ad_volume_switch)
    ImageView adVolumeSwitch;
    private String url;
    private String videoUrl;
    /**
     * Null until onPrepared runs, so the volume switch does nothing before then.
     */
    MediaPlayer mediaPlayer;
    private String monitorUrl;
    /**
     * Starts false, so the first press of the volume switch mutes.
     */
    private boolean muted;

    @SuppressWarnings("unused")
    @OnClick(R.id.ad_skip_btn)
    public void skipAd() {
        cancelAndFinish();
    }

    @OnClick(R.id.ad_volume_switch)
    void onVolumeSwitch() {
        if (mediaPlayer != null) {
            if (muted) {
                muted = false;
                // Unmuting sets the player volume to the music stream's current level as a
                // fraction of its maximum; for example, 9 of 15 gives 0.6 on both channels.
                AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                float streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                float streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Logger2.debugWithTag("volume", "volume = " + streamVolumeCurrent);
                Logger2.debugWithTag("volume", "maxVolume = " + streamVolumeMax);
                float volume = streamVolumeCurrent / streamVolumeMax;
                mediaPlayer.setVolume(volume, volume);
                adVolumeSwitch.setBackgroundResource(R.drawable.ic_advideo_volume_on);
            } else {
                muted = true;
                mediaPlayer.setVolume(0, 0);
                adVolumeSwitch.setBackgroundResource(R.drawable.ic_advideo_volume_off);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_video);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        videoUrl = intent.getStringExtra("videoUrl");
        monitorUrl = intent.getStringExtra("monitor_url");
        ButterKnife.bind(this);
        // videoUrl is mapped to a local File, whose absolute path is handed to the view.
        File videoFile = FileUtils.resolveFile(this, videoUrl);
        adVideoView.setVideoPath(videoFile.getAbsolutePath());
        adVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("AdVideoActivity", "onPrepared: ");
                mediaPlayer = mp;
                // The countdown starts only once playback begins and uses the video's duration in
                // milliseconds, so the skip label runs down with the video.
                mp.start();
                startCountdown(mediaPlayer.getDuration());
            }
        });
        adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("AdVideoActivity", "onCompletion: ");
                // The end of the video closes the ad even if the countdown has not run out.
                skipAd();
            }
        });
        adVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("AdVideoActivity", "onError: ");
                // A file that fails to play is deleted; returning true marks the error as handled,
                // so MediaPlayer does not also call the completion listener.
                videoFile.delete();
                skipAd();
                return true;
            }
        });
        adVideoView.setCallback(new AdVideoView.OnTapListener() {
            @Override
            public void onTap(float imgX, float imgY) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                WindowManager wm = (WindowManager) AdVideoActivity.this
                        .getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                // The url is built as in the image ad: sw and sh are the screen size and cx and cy
                // the tap point, joined with ? or & depending on whether the url already has a
                // query.
                if (url.contains("?")) {
                    IntentUtil.openUrl(url + "&sw=" + width + "&sh=" + height + "&cx=" + imgX + "&cy=" + imgY);
                } else {
                    IntentUtil.openUrl(url + "?sw=" + width + "&sh=" + height + "&cx=" + imgX + "&cy=" + imgY);
                }
                skipAd();
            }
        });
        if (!TextUtils.isEmpty(monitorUrl)) {
            // The request skips the cache, so every showing reaches the monitor url.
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
                    // The response is closed for every status code to release the connection.
                    response.close();
                }
            });
        }
    }

    @Override
    protected void onCountdownTick(long millisUntilFinished) {
        // Seconds round up, so 4200 ms left shows 5.
        adSkip.setText("跳过 " + (millisUntilFinished / 1000 + 1));
    }

    /**
     * Left empty so the back key cannot leave the ad.
     */
    @Override
    public void onBackPressed() {
    }
}
