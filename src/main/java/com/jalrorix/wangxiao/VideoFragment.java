/*
 * Plays a lesson video that must stay in step with a server-driven schedule, streaming it through
 * a caching proxy into a TextureView. An integer state machine (playState) links the MediaPlayer
 * callbacks: a surface becoming available triggers preparePlayer, onPrepared calls startPlayback,
 * which seeks to the position the schedule implies, and onSeekComplete then starts playback. Stage
 * events from EventBus and from the activity decide whether playing is allowed. They pause the
 * video outside the lecture and break stages, and they let onStageChanged2 measure drift and
 * re-seek. Errors reset the player and retry automatically a few times before showing a retry
 * layout.
 */
package com.jalrorix.wangxiao;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrorix.util.Logger2;
import com.jalrorix.videocache.CacheProgressListener;
import com.jalrorix.videocache.ProxyCache;
import com.jalrorix.videocache.ProxyCacheFactory;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.event.ScreenChangedEvent;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import com.jalrorix.wangxiao.util.FormatUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoFragment extends BaseWXFragment implements TextureView.SurfaceTextureListener{

    private TextureView textureView;
    private TextView debugText;
    private View restLayout;
    private TextView countdownText;
    private View errorLayout;
    private View loadingLayout;
    private View loadingProgress;

    /**
     * Created in onCreate and set to null by releasePlayer, which is why several callbacks check
     * for null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Source address; it comes from the fragment arguments first and is replaced by the stage
     * content whenever loadVideoInfo finds some.
     */
    private String url;
    /**
     * Video position in milliseconds matching the start of the stage; adding the elapsed server
     * time gives where playback should be.
     */
    private int videoStartAt;
    private boolean paused;
    private ProxyCache cacheProxy;
    private int bufferPercent;
    private File cacheFile;
    /**
     * Latest percentage reported by the cache proxy for this URL; used only in the debug text.
     */
    private int cachePercent;
    /**
     * Count of consecutive player errors; it goes back to 0 on a successful seek-and-start or once
     * the error layout is shown.
     */
    private int errorRetryCount;
    /**
     * Holds one of the PlayState codes; callbacks read it to decide whether to start, pause or
     * reset the player.
     */
    private int playState = PlayState.IDLE;
    /**
     * Wall-clock time of the last drift-correction seek, used for the five-second spacing; 0 lets
     * the next check seek at once.
     */
    private long lastSeekTime;
    /**
     * True while the player reports buffering before playback; drift correction is held off
     * meanwhile.
     */
    private boolean loading;
    /**
     * Surface wrapping the current SurfaceTexture, kept so it can be released when replaced or
     * destroyed.
     */
    private Surface playerSurface;

    private void setState(int state) {
        playState = state;
    }

    /**
     * The lecture stage and the break stage both count as video stages, so the video keeps running
     * during the break while the countdown is shown.
     */
    private boolean isInVideoStage() {
        return activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息");
    }

    /**
     * Parses the current stage's JSON content as a Video; when the content is null, the previous
     * url and start offset stay in place.
     */
    private void loadVideoInfo() {
        if (activity.getStage().content != null) {
            Video video = new Gson().fromJson(activity.getStage().content, Video.class);
            url = video.url;
            videoStartAt = video.video_start_at;
        }
    }


    /**
     * Only a PLAYING player is paused and other states are left alone, so repeated calls change
     * nothing.
     */
    private void pausePlayback() {
        if(mediaPlayer != null && playState == PlayState.PLAYING) {
            setState(PlayState.PAUSED);
            Logger2.debug("暂停视频");
            mediaPlayer.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent event) {
        if(isInVideoStage()) {
            loadVideoInfo();
            if(mediaPlayer != null) {
                if(playState == PlayState.PAUSED || playState == PlayState.PREPARED) {
                    Logger2.debug("播放视频");
                    startPlayback();
                } else if(playState != PlayState.PLAYING){
                    Logger2.debug("初始化视频");
                    setErrorVisible(false);
                    mediaPlayer.reset();
                    preparePlayer();
                }
            }
        } else {
            pausePlayback();
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWsError(WsErrorEvent event) {
        pausePlayback();
    }


    @Override
    public void onStageChanged2(Schedule.Stage stage, int duration) {
        super.onStageChanged2(stage, duration);
        if (stage.name.equals("课间休息")) {
            if (countdownText != null) {
                restLayout.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(FormatUtils.formatDuration(duration));
            }
        } else {
            if (countdownText != null) {
                restLayout.setVisibility(View.GONE);
                countdownText.setVisibility(View.GONE);
            }
        }

        if(mediaPlayer != null) {
            StringBuilder detail = new StringBuilder();
            detail.append("state:").append(playState).append('\n');
            detail.append("buffer:").append(bufferPercent).append('%').append('\n');

            // Milliseconds since the stage began, by server time; ts + videoStartAt is where the
            // video should be.
            long ts = activity.getServerTime() - activity.getStage().start_at;
            detail.append("passedTime:").append(ts).append("ms\n");
            detail.append("start_at:").append(videoStartAt).append("ms\n");

            if(playState == PlayState.PLAYING) {
                int progress = mediaPlayer.getCurrentPosition();
                int duration2 = mediaPlayer.getDuration();
                // The guard covers an unknown duration reported as 0 or less; for example,
                // position 30000 of 120000 gives 25%.
                int percent = duration2 <= 0 ? 0 : progress * 100 / duration2;
                detail.append(FormatUtils.formatDuration(progress / 1000)).append('-')
                        .append(FormatUtils.formatDuration(duration2 / 1000)).append("(")
                        .append(percent).append('%').append(')').append('\n');
                // A positive delay means the video lags the schedule. Example: ts 10000,
                // videoStartAt 2000 and position 11000 give delay 1000, which exceeds 600, so the
                // seek below goes to 11000 + 1000 = 12000, the scheduled position.
                int delay = (int) (ts + videoStartAt - progress);
                detail.append("delay:").append(delay).append("ms\n");
                detail.append("cachePercent:").append(cachePercent).append("%\n");
                if(cacheFile != null) {
                    detail.append("cache size:").append(cacheFile.length());
                }
                // re-sync the video with the schedule when it drifts too far, at most every 5 seconds
                if(!loading && Math.abs(delay) > 600 && System.currentTimeMillis() - lastSeekTime > 5000) {
                    lastSeekTime = System.currentTimeMillis();
                    mediaPlayer.seekTo(progress + delay);
                    Logger2.debug("校正："+delay);
                }
            }

            debugText.setText(detail);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player and the EventBus registration are set up here, before any view exists;
        // preparation waits for the surface unless a stage event starts it first.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            videoStartAt = args.getInt("video_start_at");
        }
        cacheProxy = ProxyCacheFactory.getProxy(getActivity());
        initPlayer();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        Logger2.debug("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        Logger2.debug("onResume");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        debugText = (TextView) view.findViewById(R.id.debug_text);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        // The fragment is the surface listener, so preparing and resuming follow the TextureView's
        // surface lifecycle.
        textureView.setSurfaceTextureListener(this);

        errorLayout = view.findViewById(R.id.error_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        loadingProgress = view.findViewById(R.id.loading_progress);
        // The rest stage's countdown is the layout's timer line, shown and hidden as a whole.
        restLayout = view.findViewById(R.id.timer_text);
        countdownText = (TextView) restLayout;
        view.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlayback();
            }
        });

        // throttleFirst passes only the first tap in each one-second window to the activity.
        com.jakewharton.rxbinding2.view.RxView.clicks(view)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    activity.onVideoViewClick();
                }
            });
    }

    @Override
    public void onDestroy() {
        // Releases the player before unregistering; after this, mediaPlayer is null, which the
        // event handlers check for.
        super.onDestroy();
        releasePlayer();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Besides the loading layout, the flag holds off drift correction in onStageChanged2.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Separate indicator, shown from preparePlayer and startPlayback until preparation or the
     * starting seek finishes.
     */
    private void setBufferingVisible(boolean show) {
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setErrorVisible(boolean show) {
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Wires all listeners once; the same MediaPlayer object is reused across the reset() calls
     * made for retries.
     */
    private void initPlayer() {
        playState = PlayState.IDLE;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
    }

    /**
     * Hands the player the URL returned by the cache proxy instead of the source URL, then
     * prepares asynchronously, and onPrepared continues the flow. With an empty url it only shows
     * a toast and leaves the state unchanged.
     */
    private void preparePlayer() {
        Logger2.debug("initPlayerData: " + url);

        if(TextUtils.isEmpty(url)) {
            activity.toast("视频地址异常");
            return;
        }
        setBufferingVisible(true);
        try {
            String proxyUrl = cacheProxy.getProxyUrl(url);
            // The cache listener only records the file and percentage for the debug text.
            cacheProxy.registerCacheListener(new CacheProgressListener() {
                @Override
                public void onCacheAvailable(File file, String url, int percentsAvailable) {
                    Logger2.debug("percentsAvailable: " + percentsAvailable);
                    cacheFile = file;
                    cachePercent = percentsAvailable;
                }
            }, url);
            mediaPlayer.setDataSource(proxyUrl);
            // PREPARE holds only between setDataSource and prepareAsync; after the async call
            // returns, the state is PREPARING until onPrepared.
            setState(PlayState.PREPARE);
            mediaPlayer.prepareAsync();
            setState(PlayState.PREPARING);
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.reset();
            setState(PlayState.IDLE);
            setBufferingVisible(false);
            setErrorVisible(true);
        }
    }

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (!isInVideoStage() || playState == PlayState.PLAYING)
                return;
            setState(PlayState.PLAYING);
            mediaPlayer.start();
            // A successful start clears the error streak.
            errorRetryCount = 0;
            setBufferingVisible(false);
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger2.debug("onVideoSizeChanged:" + width + "x" + height);
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored only for the debug text.
            bufferPercent = percent;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger2.warn("onCompletion");
            // Completion is recorded only from an active state; a callback that arrives after an
            // error reset, or while looping, leaves the state alone.
            if (playState != PlayState.COMPLETED &&
                    playState != PlayState.ERROR &&
                    playState != PlayState.IDLE &&
                    !mp.isLooping()) {
                setState(PlayState.COMPLETED);
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger2.error("onError: " + what + ", " + extra);
            // A second error while already in ERROR is ignored. Otherwise the player is reset to
            // IDLE and prepared again, unless the error layout is showing. Example: the fourth
            // error in a row makes the count 4, which shows the layout and zeroes the count for
            // the user's retry.
            if (playState == PlayState.ERROR) {
                return false;
            }
            setState(PlayState.ERROR);
            mediaPlayer.reset();
            setState(PlayState.IDLE);

            // retry automatically up to three times, then show the error layout
            errorRetryCount++;
            if (errorRetryCount > 3) {
                errorRetryCount = 0;
                setErrorVisible(true);
            } else if (errorLayout.getVisibility() != View.VISIBLE) {
                retryPlayback();
            }
            // Returning false reports the error as unhandled, so MediaPlayer goes on to call the
            // completion listener.
            return false;
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger2.warn("onInfo: " + what);
            switch (what) {
                // Buffering during playback shows no loading layout and leaves loading false, so
                // drift correction keeps running; only buffering before playback sets the flag.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if(playState != PlayState.PLAYING) {
                        setLoading(true);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    setLoading(false);
                    break;
            }
            return false;
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger2.debug("onPrepared");
            // Preparation is done: hide the indicators and go on to the scheduled seek.
            setState(PlayState.PREPARED);
            setBufferingVisible(false);
            setLoading(false);
            startPlayback();
        }
    };

    /**
     * Shared by the retry button and the automatic retry; both reach it after the player has been
     * reset to IDLE.
     */
    private void retryPlayback() {
        setErrorVisible(false);
        preparePlayer();
    }

    /**
     * The state goes to IDLE before release, so later checks see no active playback.
     */
    private void releasePlayer() {
        Logger2.debug("releaseMediaPlayer: " + playState);
        setState(PlayState.IDLE);
        if(mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Only a PREPARED or PAUSED player moves on, and only while the socket flag is set. Outside a
     * video stage the player is started and paused at once, which leaves it PAUSED so a later
     * stage change can resume it through here.
     */
    private void startPlayback() {
        Logger2.verbose("startVideoPlayback: " + playState);
        if (playState != PlayState.PREPARED && playState != PlayState.PAUSED) {
            return;
        }
        if (!activity.webSocket) {
            Logger2.warn("ws not connected");
            return;
        }
        if (!isInVideoStage()) {
            Logger2.warn("not in video stage");
            mediaPlayer.start();
            mediaPlayer.pause();
            setState(PlayState.PAUSED);
            return;
        }
        setErrorVisible(false);
        // Elapsed stage time sets the target. Example: videoStartAt 2000 and 10000 ms since the
        // stage began give a seek to 13000, one second ahead of the schedule.
        long ts = activity.getServerTime() - activity.getStage().start_at;
        Logger2.error("preSeek, passedTime=" + ts + ", video_start_at=" + videoStartAt);

        setBufferingVisible(true);
        // seek to the scheduled position plus one second; playback starts when the seek completes
        mediaPlayer.seekTo((int) (videoStartAt + ts + 1000));
    }


    /**
     * Integer codes for playState; they are compared only for equality and printed as raw numbers
     * in the debug text.
     */
    private class PlayState {
        private static final int IDLE = 0;
        private static final int PREPARE = 1;
        private static final int PREPARING = 2;
        private static final int PREPARED = 3;
        private static final int PLAYING = 4;
        private static final int PAUSED = 6;
        private static final int COMPLETED = 7;
        private static final int ERROR = 8;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger2.debug("surfaceCreated: " + playState);
        Surface surface1 = new Surface(surface);
        if (playerSurface != null) {
            playerSurface.release();
        }
        playerSurface = surface1;
        mediaPlayer.setSurface(surface1);
        if (playState == PlayState.IDLE) {
            preparePlayer();
        } else if (playState == PlayState.PAUSED && isInVideoStage()) {
            setState(PlayState.PLAYING);
            mediaPlayer.start();
            lastSeekTime = 0;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger2.debug("surfaceChanged:" + width + "x" + height);

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger2.debug("surfaceDestroyed: " + playState);
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.setSurface(null);
        if (playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
        if (playState == PlayState.PLAYING) {
            setState(PlayState.PAUSED);
            mediaPlayer.pause();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenModeChanged(ScreenChangedEvent event) {
    }
}
