/*
 * Plays a lesson video with ExoPlayer through a local caching proxy and keeps the playback
 * position in step with the server clock. The target position is server time minus the current
 * stage's start_at plus videoStartAt. Stage events, onResume and surface availability call
 * refreshPlayback, which pauses, resumes or prepares the player. correctTiming compares the target
 * with the player position and then waits, seeks or finishes, and onPlayerStateChanged feeds each
 * finished seek back into it. The player is built in onCreate, the media is prepared only once the
 * TextureView surface exists, and everything is released in onDestroy.
 */
package com.jalrorix.wangxiao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.SpanBuilder;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.jalrorix.videocache.CacheProgressListener;
import com.jalrorix.videocache.ProxyCache;
import com.jalrorix.videocache.ProxyCacheFactory;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.bean.Video;
import com.jalrorix.wangxiao.event.StageChangeEvent;
import com.jalrorix.wangxiao.event.WsErrorEvent;
import com.jalrorix.wangxiao.util.FormatUtils;
import com.jalrorix.wangxiao.view.VerticalCenterImageSpan;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own surface listener and player listener, so surface lifecycle and player state both
 * arrive here. The state fields declared near onPlayerStateChanged are what those callbacks share.
 */
public class ExoVideoFragment extends BaseWXFragment implements TextureView.SurfaceTextureListener, Player.EventListener {
    // UI 引用
    private TextureView textureView;
    /**
     * Wraps the TextureView's SurfaceTexture; created in onSurfaceTextureAvailable and released in
     * onSurfaceTextureDestroyed after the player has been detached from it.
     */
    private Surface videoSurface;
    /**
     * Cover over the video; message 101 hides it one second after the first frame is rendered.
     */
    private View firstFrameBg;
    private TextView loadingText;
    private View loadingProgress;

    private String url; //视频地址
    /**
     * Offset in ms into the video that matches the start of the current stage; added to the
     * elapsed stage time to get the target position.
     */
    private int videoStartAt;
    /**
     * 0–100, updated by the cache listener, or forced to 100 when the URL is already fully cached.
     */
    private int cachePercent; //视频缓存进度
    /**
     * Longest measured time from a correction seek to READY, capped at maxSeekCorrectionMs, and
     * added to later seek targets.
     */
    private long seekCostMs; //跳转时间, 耗时, 单位ms
    // 视频缓存
    private File cacheFile;
    /**
     * Obtained lazily in initPlayerData and set to null on player error, so the next prepare
     * obtains a new proxy.
     */
    private ProxyCache cacheManager;

    // player
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    /**
     * Registered as the event, audio-debug and metadata listener, so the casts in initPlayer
     * require it to implement all three interfaces.
     */
    private com.google.android.exoplayer.lib.PlayerListener eventListener;
    /**
     * Applies to one showing of the loading text only; showLoading(false) clears it.
     */
    private String loadingMessage;

    private View rootView;
    private AudioManager audioManager;
    private GestureDetector gestureDetector;
    /**
     * Supplies the touch slop that handleScroll uses to ignore small drags.
     */
    private ViewConfiguration viewConfiguration;

    // 音量
    private View volumeLayout;
    private ProgressBar volumeBar;
    private TextView volumeTitle;

    // 调试
    private TextView debugText;
    private TextView seekTimeText;
    private TextView timerText;

    /**
     * Puts url and start offset into the arguments bundle, which onCreate reads back, so they
     * survive recreation of the fragment by the framework.
     */
    public static ExoVideoFragment newInstance(String url, int videoStartAt) {
        ExoVideoFragment fragment = new ExoVideoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("video_start_at", videoStartAt);
        fragment.setArguments(args);
        return fragment;
    }

    public int getCachePercent() {
        return cachePercent;
    }

    /**
     * The video runs only during the 视频授课 and 课间休息 stages; every play decision checks this first.
     */
    private boolean isVideoStage() {
        return activity.isCurrentStage("视频授课") || activity.isCurrentStage("课间休息");
    }

    public String getUrl() {
        return url;
    }

    /**
     * Takes effect at the next resume or timing correction; it does not seek by itself.
     */
    public void setVideoStartAt(int videoStartAt) {
        this.videoStartAt = videoStartAt;
    }

    /**
     * Clears playWhenReady only, so a prepared player stays READY and isBuffering becomes true,
     * which lets refreshPlayback resume it later.
     */
    private void pausePlayer() {
        if (player != null) {
            Logger2.debug("暂停视频");
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Priority 100 makes EventBus deliver the stage change here before lower-priority subscribers
     * to the same event.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.MAIN)
    public void onStageChanged(StageChangeEvent schedule) {
        refreshPlayback();
    }

    protected void refreshPlayback() {
        // Pausing is checked before anything else so an off-stage or backgrounded fragment never
        // starts playing; pausePlayer itself tolerates a null player.
        if (!isVideoStage() || paused) {
            pausePlayer();
            return;
        }
        if (player == null) {
            return;
        }
        // READY with playWhenReady false means prepared and paused, so the player only needs
        // resuming.
        if (isBuffering()) {
            Logger2.debug("播放视频");
            resumePlayback();
        } else if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
            // 已就绪或缓冲中，无需处理
        } else {
            // Reached for IDLE or ENDED, where the media must be prepared again.
            Logger2.debug("初始化视频");
            setErrorVisible(false);
            initPlayerData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWsError(WsErrorEvent wsErrorEvent) {
        pausePlayer();
    }

    @Override
    public void onStageChanged2(Schedule.Stage stage, int second) {
        super.onStageChanged2(stage, second);
        if (stage.name.equals("课间休息")) {
            if (timerText != null) {
                timerText.setVisibility(View.VISIBLE);
                SpanBuilder builder = new SpanBuilder("ICON", new VerticalCenterImageSpan(activity, R.drawable.wx_countdown_icon)).append(FormatUtils.formatDuration(second), new StyleSpan(Typeface.BOLD)).append(" 后上课");
                timerText.setText(builder);
            }
        } else if (stage.name.equals("视频授课")) {
            if (timerText != null) {
                timerText.setVisibility(View.GONE);
            }
        }
        if (player != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("播放器状态:").append(stateName(playbackState)).append('\n');
            builder.append("play:").append(player.getPlayWhenReady()).append('\n');
            builder.append("isLoading:").append(isLoading).append('\n');
            builder.append("播放器缓冲:").append(player.getBufferedPercentage()).append('%').append('\n');

            if (isPlaying()) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                // Percent is only computed for a positive duration, which excludes zero and
                // ExoPlayer's negative unknown-duration value; e.g. position 30000 and duration
                // 120000 give 25.
                long percent = duration > 0 ? 100L * position / duration : 0L;
                builder.append(FormatUtils.formatDuration((int) (position / 1000))).append('-').append(FormatUtils.formatDuration((int) (duration / 1000))).append("(").append(percent).append('%').append(')').append('\n');
                // Target position in ms: server time elapsed since the stage start plus the
                // stage's offset into the video.
                long now = activity.getServerTime() - activity.getStage().start_at + videoStartAt;
                builder.append("真实时间:").append(FormatUtils.formatDuration((int) (now / 1000))).append("\n");
                // Positive means the player lags real time; e.g. target 65000 and position 64200
                // give 800 ms.
                int delay = (int) (now - position);
                builder.append("视频延迟:").append(delay).append("ms\n");
                // lastDebugLogTime throttles both the log and the correction;
                // onSurfaceTextureAvailable zeroes it so the next call corrects at once.
                if (!loading && System.currentTimeMillis() - lastDebugLogTime > 5000) {
                    lastDebugLogTime = System.currentTimeMillis();
                    Logger2.debug(FormatUtils.format("stage index:%d, getCurrentTime:%d, start_at:%d, video_start_at:%d, 视频延迟:%d", activity.getStage().index, activity.getServerTime(), activity.getStage().start_at, videoStartAt, delay));
                    correctTiming();
                }
            }
            if (cachePercent > 0) {
                StringBuilder cacheBuilder = builder.append("缓存:").append(cachePercent).append("%");
                if (cacheFile != null) {
                    cacheBuilder.append("\n大小:").append(cacheFile.length());
                }
            }
        }
    }

    /**
     * Returns the remaining time, duration minus position, in ms, or 0 without a player, at or
     * past the end, or when the duration is unknown (negative).
     */
    public long getDelay() {
        if (player != null) {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            if (duration > position) {
                return duration - position;
            }
        }
        return 0;
    }

    protected void correctTiming() {
        // Correction is abandoned off stage, while paused or without a websocket; correcting is
        // cleared so the next READY takes the normal path.
        if (!isVideoStage() || paused || !activity.wsConnected) {
            correcting = false;
            return;
        }
        long now = activity.getServerTime() - activity.getStage().start_at;
        long position = player.getCurrentPosition();
        // delay is target minus position: positive when the player is behind, negative when it is
        // ahead.
        long delay = now + videoStartAt - position;
        // Ahead by more than 50 ms but less than maxSeekCorrectionMs: pause and let real time
        // catch up. E.g. delay -800 pauses for 800 ms, then correctionRunnable resumes playback.
        if (-maxSeekCorrectionMs < delay && delay < -50) {
            Logger2.info(TAG, "校正：等待" + delay);
            correcting = false;
            handler.postDelayed(correctionRunnable, -delay);
            pausePlayer();
        } else if (delay > 500 || delay <= -maxSeekCorrectionMs) {
            correctionCount++;
            correctionStartTime = System.currentTimeMillis();
            correctionBasePosition = position;
            correcting = true;
            // Seeks past the target by the expected seek cost; e.g. target 65000 with seekCostMs
            // 400 seeks to 65400, so video and real time meet when the seek completes.
            position = now + videoStartAt + seekCostMs;
            Logger2.info(TAG, "校正: delay=" + delay + " seekTo=" + position);
            seekTo(position);
        } else {
            // Within -50 to 500 ms, the drift is accepted.
            onCorrectionDone();
        }

    }

    /**
     * Negative positions, such as a target computed before the stage has reached the video's
     * start, are ignored rather than passed to the player.
     */
    public void seekTo(long position) {
        if (position >= 0) {
            player.seekTo(position);
        }
    }

    /**
     * Ends a wait-style correction once the player's lead has passed in real time.
     */
    private Runnable correctionRunnable = new Runnable() {
        @Override
        public void run() {
            onCorrectionDone();
        }
    };

    private void onCorrectionDone() {
        // correcting is cleared before refreshPlayback so the resulting READY is not treated as
        // the end of a correction seek; hiding the loading indicator then reports the loading
        // interval.
        correcting = false;
        refreshPlayback();
        showLoading(false);
    }

    /**
     * Builds the player before the view exists; media is prepared later, when the surface becomes
     * available.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
        gestureDetector = new GestureDetector(activity, gestureListener);
        viewConfiguration = ViewConfiguration.get(activity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("url");
            videoStartAt = arguments.getInt("video_start_at");
        }
        initPlayer();
        // Registered only after initPlayer, so stage events never arrive before a player exists;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // Returns false so the view's own click handling, used by the RxView subscription below,
        // still sees the touch; each finished touch hides the overlay and resets gestureMode.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    hideVolumeLayout();
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        firstFrameBg = view.findViewById(R.id.first_frame_bg);
        volumeLayout = view.findViewById(R.id.volume_layout);
        volumeBar = (ProgressBar) view.findViewById(R.id.volume);
        volumeTitle = (TextView) view.findViewById(R.id.volume_title);
        debugText = (TextView) view.findViewById(R.id.debug_text);
        timerText = (TextView) view.findViewById(R.id.timer_text);
        seekTimeText = (TextView) view.findViewById(R.id.seekTime);
        textureView = (TextureView) view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        errorLayout = view.findViewById(R.id.error_layout);
        loadingText = (TextView) view.findViewById(R.id.loading_layout);
        loadingProgress = view.findViewById(R.id.loading_progress);
        view.findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlayback();
            }
        });
        // throttleFirst lets at most one click per second through to onPageExit.
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                activity.onPageExit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate: the player is released and the EventBus registration removed.
        releasePlayer();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (cachePercent == 100 && cacheManager.isCached(url)) {
                    if (activity != null) {
                        activity.sendVideoBuffered(activity.getServerTime());
                    }
                }
                return true;
            case 101:
                firstFrameBg.setVisibility(View.GONE);
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    /**
     * 显示或隐藏加载提示
     *
     * @param show true: 显示；false: 隐藏
     */
    private void showLoading(boolean show) {
        if (loading == show) {
            return;
        }
        Logger2.info("showLoading " + show);
        if (activity == null)
            return;
        loadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // A custom message is used only while showing; otherwise the default text is restored.
        loadingText.setText(show && loadingMessage != null ? loadingMessage : "直播画面加载中...");
        loadingText.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            loadingMessage = null;
        }

        if (show) {
            boolean cached = cacheManager != null && cacheManager.isCached(url);
            int bufferPercent = player.getBufferedPercentage();
            // Marks the load as served from cache when the file is fully cached or the value from
            // player.getBufferedPercentage() is not above cachePercent.
            loadingFromCache = cached || bufferPercent <= cachePercent;
            loadingStartTime = activity.getServerTime();
        } else if (loading && isVideoStage()) {
            activity.sendVideoLoading(loadingStartTime, activity.getServerTime(), loadingFromCache);
        }
        // Updated last because the reporting branch above needs the previous value.
        loading = show;
    }

    private void setErrorVisible(boolean show) {
        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initPlayer() {
        // The player is built only once; later calls leave it as it is.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            Handler mainHandler = new Handler();
            // Samples from this meter drive adaptive track selection and are logged by
            // bandwidthListener on the thread that created the Handler.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, bandwidthListener);
            // Extension renderers are off, so only the platform decoders are used.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            eventListener = new com.google.android.exoplayer.lib.PlayerListener(trackSelector);
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(this);
            player.addListener((Player.EventListener) eventListener);
            player.setAudioDebugListener((AudioRendererEventListener) eventListener);
            player.setVideoDebugListener(videoListener);
            player.setMetadataOutput((MetadataRenderer.Output) eventListener);
            // Do not start playing immediately.
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Prepares the player with the proxy URL for url. An empty URL shows a toast and stops. The
     * loading indicator is shown before prepare so it is visible during the first buffering.
     */
    private void initPlayerData() {
        Logger2.debug("initPlayerData: " + url);
        if (TextUtils.isEmpty(url)) {
            activity.toast("视频地址异常");
            return;
        }
        if (cacheManager == null) {
            cacheManager = ProxyCacheFactory.getProxy(getActivity());
        }
        showLoading(true);
        // Already fully cached: report it right away instead of waiting for the cache listener.
        if (cacheManager.isCached(url)) {
            if (activity != null) {
                cachePercent = 100;
                handler.removeMessages(100);
                Message message = handler.obtainMessage(100);
                handler.sendMessage(message);
            }
        }
        String proxyUrl = cacheManager.getProxyUrl(url);
        cacheManager.registerCacheListener(new CacheProgressListener() {
            @Override
            public void onCacheAvailable(File file, String url, int percentsAvailable) {
                Logger2.debug("缓存中: " + percentsAvailable);
                cacheFile = file;
                // Only a change posts message 100, and removeMessages first collapses any pending
                // ones into one.
                if (cachePercent != percentsAvailable) {
                    cachePercent = percentsAvailable;
                    handler.removeMessages(100);
                    Message message = handler.obtainMessage(100);
                    handler.sendMessage(message);
                }

            }
        }, url);
        MediaSource audioSource = createMediaSource(proxyUrl);
        // Both reset flags are false, so a re-prepare after an error or an IDLE transition keeps
        // the current position and state.
        player.prepare(audioSource, false, false);
    }

    /**
     * Builds a progressive extractor source that sends the API client's user agent; the url passed
     * in is the one returned by getProxyUrl.
     */
    private MediaSource createMediaSource(String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                activity, ApiClient.getInstance().getUserAgent(), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        return new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
    }

    /**
     * Player errors since the error layout was last shown; the fourth shows the layout and resets
     * it to 0.
     */
    private int errorCount;

    /**
     * Shared by the retry button, the transition into IDLE and onPlayerError.
     */
    private void retryPlayback() {
        setErrorVisible(false);
        initPlayerData();
    }

    private void releasePlayer() {
        if (player != null) {
            // The surface is detached before release, and the fields are nulled so later null
            // checks see that no player exists.
            player.clearVideoSurface();
            player.release();
            player = null;
            eventListener = null;
            trackSelector = null;
        }
    }

    private void resumePlayback() {
        // Only a READY, paused player resumes. Lagging by more than 500 ms seeks to the target
        // first; e.g. target 65000 and position 64000 seek to 65000. Being ahead is left to
        // correctTiming.
        if (playbackState == Player.STATE_READY && !isPlaying()) {
            if (!activity.wsConnected) {
                Logger2.warn("ws not connected");
                return;
            }
            if (!isVideoStage()) {
                Logger2.warn("not in video stage");
                // Outside a video stage the player is kept paused rather than left in its previous
                // play state.
                player.setPlayWhenReady(false);
                return;
            }
            setErrorVisible(false);
            long now = activity.getServerTime() - activity.getStage().start_at;
            long position = player.getCurrentPosition();
            if (now + videoStartAt - position > 500) {
                seekTo(now + videoStartAt);
            }
            player.setPlayWhenReady(true);
        }
    }

    /**
     * True when the player is READY but playWhenReady is false, i.e. prepared and paused; requires
     * a non-null player.
     */
    protected boolean isBuffering() {
        return playbackState == Player.STATE_READY && !player.getPlayWhenReady();
    }

    protected boolean isPlaying() {
        return playbackState == Player.STATE_READY && player.getPlayWhenReady();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger2.info("ExoVideoFragment", "onSurfaceTextureAvailable: " + playbackState);
        Surface surface1 = new Surface(surface);
        videoSurface = surface1;
        player.setVideoSurface(surface1);
        if (playbackState == Player.STATE_IDLE) {
            initPlayerData();
        } else {
            refreshPlayback();
            lastDebugLogTime = 0;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger2.debug("surfaceChanged:" + width + "x" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger2.info("ExoVideoFragment", "onSurfaceTextureDestroyed: ");
        if (player == null) {
            return false;
        }
        pausePlayer();
        player.clearVideoSurface();
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Returns the current frame of the TextureView, or null when its SurfaceTexture is not
     * available.
     */
    public Bitmap captureBitmap() {
        return textureView.getBitmap();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is read by refreshPlayback and correctTiming, so clearing it here re-enables
        // playback.
        paused = false;
        refreshPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        pausePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Tracks the player's own loading flag, used only in the status text; loading instead
        // tracks the on-screen indicator.
        this.isLoading = isLoading;
        Logger2.info("onLoadingChanged: isLoading=" + isLoading);
    }

    /**
     * Last state handled here; onPlayerError also sets it, so it can differ from the player's own
     * state.
     */
    private int playbackState = Player.STATE_IDLE;
    private boolean paused = false;
    private boolean correcting = false; //是否正在校正时间
    /**
     * Only grows, so every READY after the first correction seek measures the seek cost.
     */
    private int correctionCount = 0;
    private long correctionStartTime = 0;
    private long correctionBasePosition = 0;
    private boolean isLoading;
    private long lastDebugLogTime; //上次打印信息的时间
    private boolean loading;
    private boolean loadingFromCache; //是否从缓存加载
    private long loadingStartTime;

    /**
     * Upper bound in ms for seekCostMs and for the lead in which correctTiming waits instead of
     * seeking.
     */
    private int maxSeekCorrectionMs = 1500;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger2.debug("onPlayerStateChanged: playbackState=" + playbackState + ", playWhenReady=" + playWhenReady);
        if (playbackState == Player.STATE_IDLE && this.playbackState != Player.STATE_IDLE) {
            showLoading(false);
            this.playbackState = Player.STATE_IDLE;
            retryPlayback();
        } else if (playbackState == Player.STATE_READY && this.playbackState != Player.STATE_READY) {
            this.playbackState = Player.STATE_READY;
            if (correcting) {
                if (correctionCount > 0) {
                    long time = System.currentTimeMillis() - correctionStartTime;
                    Logger2.info(TAG, "校正: seek耗时" + time + "," + seekCostMs);
                    // Keeps the worst seek time seen: e.g. stored 400 and measured 700 becomes
                    // 700, and a measured 2000 is capped at 1500.
                    if (time > seekCostMs) {
                        seekCostMs = time;
                        if (seekCostMs > maxSeekCorrectionMs) {
                            seekCostMs = maxSeekCorrectionMs;
                        }
                    }
                }
                // Runs the check again after the seek; loading stays visible until
                // onCorrectionDone hides it.
                correctTiming();
            } else {
                showLoading(false);
                refreshPlayback();
            }
        } else {
            // E.g. READY to BUFFERING shows the indicator, while BUFFERING to ENDED hides it.
            showLoading(this.playbackState != playbackState && playbackState == Player.STATE_BUFFERING);
            this.playbackState = playbackState;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    private static String stateName(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                return "Buffering";
            case Player.STATE_ENDED:
                return "Ended";
            case Player.STATE_IDLE:
                return "Idle";
            case Player.STATE_READY:
                return "Ready";
            default:
                return "?";
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger2.error("ExoVideoFragment", "onPlayerError: " + error);
        error.printStackTrace();
        if (activity != null && !activity.isFinishing()) {
            FormatUtils.clearVideoCache(activity);
        }
        ProxyCacheFactory.releaseProxy();
        cacheManager = null;
        player.stop();
        playbackState = Player.STATE_IDLE;
        errorCount++;
        // Errors one to three retry automatically unless the error layout is showing; the fourth
        // shows the layout for a manual retry.
        if (errorCount > 3) {
            errorCount = 0;
            setErrorVisible(true);
        } else if (errorLayout.getVisibility() != View.VISIBLE) {
            retryPlayback();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Seeks 200 ms past the start offset of the first later video stage in list order, read from
     * its JSON content. lastStageIndex makes this happen once per stage; stages without content,
     * or a missing player, move on to the next stage.
     */
    public void seekToNextStage() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Schedule schedule = activity.getSchedule();
        if (schedule == null) {
            return;
        }
        List<Schedule.Stage> stages = schedule.stages;
        if (stages == null || stages.size() == 0) {
            return;
        }
        int currentStageIndex = activity.getStage().index;
        for (Schedule.Stage stage : stages) {
            if (stage.index > currentStageIndex && stage.isVideoStage()) {
                if (stage.index <= lastStageIndex) {
                    return;
                }
                if (stage.content != null) {
                    Video nextVideo = new Gson().fromJson(stage.content, Video.class);
                    if (player != null) {
                        seekTo(nextVideo.video_start_at + 200);
                        lastStageIndex = stage.index;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Chosen on the first scroll of a drag and kept until ACTION_UP or ACTION_CANCEL resets it.
     */
    private int gestureMode = 0; // 0: none, 1: vertical, 2: horizontal
    private int scrollCounter = 0;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Enters the page only on tablets, away from index 0 and when the activity is not
            // busy.
            if (activity.getCurrentIndex() != 0 && FormatUtils.isTablet(activity) && !activity.isBusy()) {
                activity.onPageEnter();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (activity != null && activity.isBusy()) {
                // 不处理拖动事件
                return true;
            }
            // The first scroll only picks the axis; e.g. distanceX 3 and distanceY 8 choose
            // vertical. Horizontal drags are not handled further.
            if (gestureMode == 0) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureMode = 2;
                } else {
                    gestureMode = 1;
                }
                resetScrollCounter();
            } else if (gestureMode == 1) {
                handleScroll(e1, distanceY);
            }
            return true;
        }
    };

    private void resetScrollCounter() {
        scrollCounter = 0;
    }

    private int lastStageIndex = 0;

    private void handleScroll(MotionEvent e, float distanceY) {
        // Every eighth event, counting from the first after the axis was chosen, is skipped, which
        // slows down the adjustment.
        int c = (scrollCounter++) % 8;
        if (c == 0) {
            return;
        }
        // The quarter-slop threshold uses integer division; e.g. a slop of 16 px ignores moves
        // under 4 px. distanceY is positive when the finger moves up, which raises the level.
        if (Math.abs(distanceY) < viewConfiguration.getScaledTouchSlop() / 4) {
            return;
        }
        if (gestureMode == 1) {
            //右侧调节音量，左侧调节亮度
            if (e.getX() > rootView.getWidth() / 2) {
                adjustVolume(distanceY > 0);
            } else {
                adjustBrightness(distanceY > 0);
            }
        }
    }

    private void hideVolumeLayout() {
        // Resetting the mode here lets the next drag pick its axis again.
        gestureMode = 0;
        if (volumeLayout.isShown()) {
            volumeLayout.setVisibility(View.GONE);
        }
    }

    private void adjustVolume(boolean volumeUp) {
        int streamType = AudioManager.STREAM_MUSIC;
        // Flags 0 means the system volume panel stays hidden; the shared overlay shows the level
        // instead.
        audioManager.adjustStreamVolume(streamType, volumeUp ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        if (!volumeLayout.isShown()) {
            volumeLayout.setVisibility(View.VISIBLE);
        }
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        volumeBar.setMax(maxVolume);
        int currentVolume = audioManager.getStreamVolume(streamType);
        volumeBar.setProgress(currentVolume);
        int imageRes = currentVolume <= 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up;
        volumeTitle.setText("音量");
        volumeTitle.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);
    }

    /**
     * -1 until the first adjustment; then holds the window brightness set here, on the 0–255
     * scale.
     */
    private int brightness = -1;

    private void adjustBrightness(boolean brightnessUp) {
        if (!volumeLayout.isShown()) {
            volumeLayout.setVisibility(View.VISIBLE);
        }
        // Seeds from the system setting the first time. Each step is 10, clamped to 0–255; e.g.
        // 128 raised becomes 138. Icons split at 85 and 170.
        if (brightness < 0 || brightness > 255) {
            brightness = getSystemBrightness();
        }
        brightness += brightnessUp ? 10 : -10;
        if (brightness < 0) {
            brightness = 0;
        }
        if (brightness > 255) {
            brightness = 255;
        }
        setWindowBrightness(brightness);
        volumeBar.setMax(255);
        volumeBar.setProgress(brightness);
        int imageRes;
        if (brightness < 255 / 3) {
            imageRes = R.drawable.ic_brightness_low;
        } else if (brightness < 255 * 2 / 3) {
            imageRes = R.drawable.ic_brightness_medium;
        } else {
            imageRes = R.drawable.ic_brightness_high;
        }
        volumeTitle.setText("亮度");
        volumeTitle.setCompoundDrawablesWithIntrinsicBounds(imageRes, 0, 0, 0);
    }

    /**
     * 设置窗口亮度参数
     *
     * @param brightness 亮度值(1-255)
     */
    private void setWindowBrightness(int brightness) {
        // Values below 1 are ignored, leaving the window's current brightness; e.g. 138 becomes
        // 138/255, about 0.54.
        if (brightness < 1) {
            return;
        }
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness / 255.0f;
            window.setAttributes(lp);
        }
    }

    /**
     * 获取系统亮度参数
     *
     * @return 当前系统亮度，读取失败时为0
     */
    private int getSystemBrightness() {
        int brightness = 0;
        try {
            brightness = Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Only onRenderedFirstFrame acts, posting message 101 with a one-second delay to remove the
     * cover.
     */
    private VideoRendererEventListener videoListener = new VideoRendererEventListener() {
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        }

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Logger2.debug("onRenderedFirstFrame");
            handler.sendEmptyMessageDelayed(101, 1000);
        }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

        }

        @Override
        public void onVideoInputFormatChanged(Format format) {

        }

        @Override
        public void onVideoEnabled(DecoderCounters decoderCounters) {

        }

        @Override
        public void onVideoDisabled(DecoderCounters decoderCounters) {

        }

        @Override
        public void onDroppedFrames(int droppedFrames, long elapsedMs) {

        }
    };

    private static final String TAG = "ExoVideoFragment";
    private View errorLayout;

    private BandwidthMeter.EventListener bandwidthListener = new BandwidthMeter.EventListener() {
        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            // Speed is in KiB per second; e.g. 512000 bytes over 1000 ms gives 500. The arithmetic
            // is in float, so an elapsedMs of 0 yields Infinity rather than throwing.
            Logger2.debug("onBandwidthSample:elapsedMs=" + elapsedMs + ", bytes=" + bytes + ", speed=" + (bytes * 1000f / (elapsedMs * 1024)) + "kb/s");
        }
    };

}
