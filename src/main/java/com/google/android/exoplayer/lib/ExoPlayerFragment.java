/*
 * Plays one video URI with ExoPlayer inside a fragment, reading the source, start position and
 * display options from the fragment arguments. The player is created and released with the
 * lifecycle. releasePlayer saves the play-when-ready flag, position and duration, and initPlayer
 * and preparePlayback restore them on the next instance. Before a remote source is prepared off
 * Wi‑Fi, checkNetworkAndPlay shows a hint the user must confirm, and a connectivity receiver
 * applies the same rule again when the network changes. Player state callbacks drive the buffering
 * text, retry layout and controls, and forward events to playbackCallback.
 */
package com.google.android.exoplayer.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.util.Util;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.ServerConfig;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * A fragment for playing back a video file using a {@link PlayerView}.
 */
public class ExoPlayerFragment extends AbsPlayerFragment implements Player.EventListener {

  /**
   * Null between releasePlayer and the next initPlayer, so the public accessors below check it
   * before use.
   */
  protected SimpleExoPlayer player;
  protected PlayerView playerView;
  protected Handler handler;
  protected DefaultBandwidthMeter bandwidthMeter;
  /**
   * Created together with the player in initPlayer and passed to each media source as its event
   * listener, so createMediaSource is meant to run after initPlayer.
   */
  protected PlayerListener playerListener;

  private View controlsRoot;
  private View retryLayout;
  private TextView bufferText;
  private TextView retryButton;
  private Toolbar toolbar;
  private TextView videoInfoText;
  private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
  private DataSource.Factory dataSourceFactory;
  private DataSource.Factory cacheDataSourceFactory;
  private DataSource.Factory httpDataSourceFactory;

  /**
   * Set once preparePlayback has handed a source to the current player and cleared on release, so
   * the connectivity receiver and continue button know whether a prepare is still needed.
   */
  private boolean playerPrepared;
  /**
   * Set on entering buffering so that the ready state reports onBuffering(false) and hides the
   * text only once per buffering episode.
   */
  private boolean buffering;
  private boolean isHls;
  /**
   * Start position in milliseconds, overwritten with the player position on release or error so
   * the next prepare resumes from there.
   */
  private long seekTime;
  /**
   * Set after an error or a replay from the ended state; it makes initPlayer run the network check
   * again and keeps the retry layout visible until preparePlayback clears it.
   */
  private boolean showRetry;
  /**
   * Seconds, taken from the arguments and used only for the text in the no‑Wi‑Fi hint.
   */
  private int duration;
  private long videoSize;
  private boolean canSave;
  /**
   * Player duration in milliseconds saved on release and handed to the next controller, so the
   * progress bar has a length before the new source reports one.
   */
  private long defaultDuration;//时长

  /**
   * Static, so one disk cache is shared by every instance of this fragment; it is created lazily
   * by the first source that asks for caching.
   */
  private static Cache mediaCache;
  private View noWifiHint;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arguments = getArguments();
    isHls = arguments.getBoolean("isHls");
    autoPlay = arguments.getBoolean("autoPlay");
    title = arguments.getString("title");
    videoUri = Uri.parse(arguments.getString("uri"));
    thumbnail = arguments.getString("thumbnail");
    // The argument is in seconds, e.g. 90 becomes 90000 ms for player.seekTo.
    seekTime = arguments.getInt("seekTime", 0) * 1000;
    duration = arguments.getInt("duration", 0);//时长
    videoSize = arguments.getLong("size", 0);//视频大小
    canSave = arguments.getBoolean("canSave");

    handler = new Handler();
    bandwidthMeter = new DefaultBandwidthMeter(handler, bandwidthListener);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    // Stays registered until onDestroy, longer than any one player, which is why the receiver
    // checks for a null player first.
    getContext().registerReceiver(connectivityReceiver, intentFilter);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_exoplayer, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    controlsRoot = view.findViewById(R.id.controls_root);
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    retryLayout = view.findViewById(R.id.retry_layout);
    bufferText = (TextView) view.findViewById(R.id.buffer_text);
    noWifiHint = view.findViewById(R.id.fl_noWiFi_hint);
    videoInfoText = (TextView) view.findViewById(R.id.tv_video_info);
    TextView connectKefuView = (TextView) view.findViewById(R.id.connect_kefu);
    retryButton = (TextView) view.findViewById(R.id.retry_button);
    view.findViewById(R.id.tv_continue_play).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showNoWifiHint(false);
        setPlayWhenReady(true);
        // A prepared source without an error only needs play-when-ready; one never prepared, or
        // one that failed, has to be prepared here.
        if (!playerPrepared || showRetry) {
          preparePlayback();
          retryButton.setVisibility(View.GONE);
        }
      }
    });
    view.findViewById(R.id.tv_exit_play).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().finish();
      }
    });
    connectKefuView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (playbackCallback != null) {
          playbackCallback.onContactService();
        }
      }
    });
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (playbackCallback != null) {
          playbackCallback.onRetry();
        }
        preparePlayback();
      }
    });
    TextView saveView = (TextView) view.findViewById(R.id.save);
    if (canSave) {
      saveView.setVisibility(View.VISIBLE);
      saveView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          save();
        }
      });
    } else {
      saveView.setVisibility(View.GONE);
    }

    playerView = (PlayerView) view.findViewById(R.id.player_view);
    playerView.setVisibilityListener(new PlayerView.VisibilityListener() {
      @Override
      public void onVisibilityChange(boolean visible) {
        controlsRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    });
    playerView.getController().setFullScreenClickListener(fullScreenClickListener);
    playerView.getController().setPlayPauseClickListener(new PlayControlView.PlayPauseClickListener() {
      @Override
      public void onPlayPauseClick() {
        // Replay from the end restarts at 0 through the network check; showRetry is set so that,
        // if the hint appears instead, the continue button still prepares the source again.
        if (player.getPlaybackState() == Player.STATE_ENDED) {
          seekTime = 0;
          player.setPlayWhenReady(true);
          showRetry = true;
          checkNetworkAndPlay();
        } else if (player.getPlaybackState() != Player.STATE_IDLE) {
          player.setPlayWhenReady(!player.getPlayWhenReady());
        }
        if (playbackCallback != null) {
          playbackCallback.onPlayPause(player.getPlayWhenReady());
        }
      }
    });
    playerView.requestFocus();
    toolbar.setTitle(title);
    toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
    toolbar.setTitleTextColor(Color.WHITE);
    toolbar.setNavigationOnClickListener(navigationClickListener);
    toolbar.setVisibility(View.GONE);

    // The thumbnail fills the shutter view until the first frame; it bypasses Glide's memory cache
    // and uses a placeholder while loading.
    if (!TextUtils.isEmpty(thumbnail)) {
      playerView.getShutterView().setVisibility(View.VISIBLE);
      RequestOptions options = new RequestOptions().centerCrop()
          .placeholder(R.drawable.default_video_thumbnail)
          .skipMemoryCache(true);
      com.bumptech.glide.Glide.with(getActivity().getApplicationContext()).load(thumbnail)
          .apply(options).into(playerView.getShutterView());
    }
  }

  // On API 24+ the player lives from onStart to onStop, before that from onResume to onPause.
  @Override
  public void onStart() {
    super.onStart();
    if (Util.SDK_INT > Build.VERSION_CODES.M) {
      initPlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // On newer SDKs onStart has normally created the player already; the null check only makes
    // this a fallback there.
    if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
      initPlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (Util.SDK_INT <= Build.VERSION_CODES.M) {
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT > Build.VERSION_CODES.M) {
      releasePlayer();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate.
    getContext().unregisterReceiver(connectivityReceiver);
  }

  /**
   * Builds fresh data source factories on every call. HLS URIs go to HlsMediaSource; other URIs go
   * to ExtractorMediaSource, read through the shared disk cache only when the URI has the query
   * parameter cache=true. HTTP connect and read timeouts are 8000 ms each, and cross‑protocol
   * redirects are allowed.
   */
  protected MediaSource createMediaSource() {
    httpDataSourceFactory = new DefaultHttpDataSourceFactory(ServerConfig.ApiClient.getInstance().getUserAgent(),
        bandwidthMeter, 8000, 8000, true);
    dataSourceFactory = new DefaultDataSourceFactory(getActivity(), null, httpDataSourceFactory);
    if (isHls) {
      return new com.google.android.exoplayer2.source.hls.HlsMediaSource(videoUri, dataSourceFactory, handler,
          playerListener);
    } else {
      String isCache = videoUri.getQueryParameter("cache");
      if (isCache != null && isCache.equals("true")) {
        if (mediaCache == null) {
          com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
              evictor = new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(200 * 1024 * 1024);
          mediaCache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(new File(getActivity().getExternalCacheDir(), "media_cache"), evictor);
        }
        // The last argument is the maximum size of a single cache file, 512 MiB or 536,870,912
        // bytes.
        cacheDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(mediaCache, dataSourceFactory, 1, 512 * 1024 * 1024);
        return new com.google.android.exoplayer2.source.ExtractorMediaSource(videoUri, cacheDataSourceFactory,
            new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), handler, playerListener);
      }
      return new com.google.android.exoplayer2.source.ExtractorMediaSource(videoUri, dataSourceFactory,
          new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), handler, playerListener);
    }
  }

  /**
   * Builds the track selector, listener and player only when none exists, restoring the saved
   * autoPlay flag and duration and keeping the controller hidden if it was hidden. Playback is
   * started only for a new player or when a retry is pending, so an existing player left running
   * on resume is not prepared twice.
   */
  private void initPlayer() {
    boolean needNewPlayer = player == null;
    if (needNewPlayer) {
      com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
          new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
      trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(videoTrackSelectionFactory);
      playerListener = new PlayerListener(trackSelector);
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
      player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
      player.addListener(this);
      player.addListener(playerListener);
      player.setAudioDebugListener(playerListener);
      player.setVideoDebugListener(playerListener);
      player.setMetadataOutput(playerListener);
      playerView.setPlayer(player);
      if (!isControllerVisible()) {
        playerView.getController().hide();
      }
      if(defaultDuration>0){
        playerView.getController().setDefaultDuration(defaultDuration);
      }
      player.setPlayWhenReady(autoPlay);
    }
    if (needNewPlayer || showRetry) {
      checkNetworkAndPlay();
    }
  }

  private void checkNetworkAndPlay() {
    // The hint replaces preparing only when all three hold: not on Wi‑Fi, not a local file, and a
    // network is available. With no network it prepares anyway and the error path shows retry.
    if (!"WIFI".equals(FormatUtil.getNetworkType2(getActivity())) && !Util.isLocalFileUri(videoUri)
        && NetworkUtils.isNetworkAvailable(getActivity())) {
      showNoWifiHint(true);
    } else {
      preparePlayback();
    }
  }

  /**
   * Seeks before prepare and passes resetPosition false so the seek is kept; e.g. seekTime 90000
   * gives seekTo(90000) then prepare(source, false, false). With seekTime 0 the source starts at
   * its default position.
   */
  private void preparePlayback() {
    if (player == null) {
      return;
    }
    boolean hasSeek = seekTime != 0;
    if (hasSeek) {
      player.seekTo(seekTime);
    }
    player.prepare(createMediaSource(), !hasSeek, false);
    showRetry = false;
    playerPrepared = true;
    updateRetryLayout();
  }

  /**
   * Saves the state initPlayer and preparePlayback need to resume, then drops the listener and
   * track selector tied to this player.
   */
  private void releasePlayer() {
    if (player != null) {
      autoPlay = player.getPlayWhenReady();
      seekTime = player.getCurrentPosition();
      defaultDuration=player.getDuration();
      playerPrepared = false;
      player.release();
      player = null;
      trackSelector = null;
      playerListener = null;
    }
  }

  // Player.EventListener implementation

  @Override
  public void onLoadingChanged(boolean isLoading) {

    Logger2.debug("onLoadingChanged: " + isLoading);
  }

  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    Logger2.debug("onPlayerStateChanged: playbackState=" + playbackState + ", playWhenReady=" + playWhenReady);
    // Ended shows the controls for replay and hides the buffering text; buffering and ready toggle
    // that text and report to the callback.
    if (playbackState == Player.STATE_ENDED) {
      showControlsRoot();
      if (playbackCallback != null) {
        playbackCallback.onEnded();
      }
      bufferText.setVisibility(View.GONE);
    } else if (playbackState == Player.STATE_BUFFERING) {
      buffering = true;
      if (playbackCallback != null) {
        playbackCallback.onBuffering(true);
      }
      bufferText.setVisibility(View.VISIBLE);
    } else if (playbackState == Player.STATE_READY) {
      if (playbackCallback != null) {
        playbackCallback.onReady(player.getDuration());
      }
      if (buffering) {
        if (playbackCallback != null) {
          playbackCallback.onBuffering(false);
        }
        bufferText.setVisibility(View.GONE);
      }
      buffering = false;
    }
    updateRetryLayout();
  }

  @Override
  public void onRepeatModeChanged(int mode) {

  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    canPlay = false;
    showRetry = true;
    // Recording the position makes the next prepare resume where the error occurred; showRetry
    // makes initPlayer or the continue button prepare again.
    seekTime = player.getCurrentPosition();
    retryButton.setVisibility(View.VISIBLE);
    updateRetryLayout();
    showControlsRoot();
    if (playbackCallback != null) {
      playbackCallback.onError(error);
    }
    bufferText.setVisibility(View.GONE);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

  }

  @Override
  public void onPositionDiscontinuity() {

  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest) {

  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
    // Keeps the retry layout in step with showRetry after a new source starts producing tracks.
    updateRetryLayout();
  }

  private void updateRetryLayout() {
    retryLayout.setVisibility(showRetry ? View.VISIBLE : View.GONE);
  }

  private void showControlsRoot() {
    controlsRoot.setVisibility(View.VISIBLE);
  }

  private void showNoWifiHint(boolean show) {
    if (show) {
      noWifiHint.setVisibility(View.VISIBLE);
      updateVideoInfo();
    } else {
      noWifiHint.setVisibility(View.GONE);
    }
  }

  /**
   * Joins the size and duration parts with " | " when both are present. E.g. videoSize 0 and
   * duration 125 give only the duration part, formatted from 125000 ms. With neither, the view is
   * made INVISIBLE, keeping its layout space.
   */
  private void updateVideoInfo() {
    StringBuilder sb = new StringBuilder();
    if (videoSize > 0) {
      sb.append("视频流量 约");
      sb.append(FormatUtil.formatBytes(videoSize));
    }
    if (duration > 0) {
      if (videoSize > 0) {
        sb.append(" | ");
      }
      sb.append("视频时长 ");
      sb.append(FormatUtil.formatTime(duration * 1000));
    }
    if (sb.length() > 0) {
      videoInfoText.setText(sb.toString());
      videoInfoText.setVisibility(View.VISIBLE);
    } else {
      videoInfoText.setVisibility(View.INVISIBLE);
    }
  }

  private BandwidthMeter.EventListener bandwidthListener = new BandwidthMeter.EventListener() {
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
      // Speed is bytes * 1000 / (elapsedMs * 1024), i.e. KiB per second; e.g. 512000 bytes in 1000
      // ms gives 500.
      Logger2.debug("onBandwidthSample:elapsedMs=" + elapsedMs + ", bytes=" + bytes + ", speed=" + ((float) bytes * 1000 / (elapsedMs * 1024)) + "kb/s");
    }
  };

  BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        if (player == null) return;
        boolean isWiFi = "WIFI".equals(FormatUtil.getNetworkType2(context));
        if (isWiFi || Util.isLocalFileUri(videoUri) || !NetworkUtils.isNetworkAvailable(getActivity())) {
          boolean hintShown = noWifiHint.getVisibility() == View.VISIBLE;
          showNoWifiHint(false);
          // A prepared source without an error only needs resuming, and only if the hint paused
          // it. Otherwise it has to be prepared first.
          if (playerPrepared && !showRetry) {
            if (hintShown) {
              setPlayWhenReady(true);
            }
          } else {
            preparePlayback();
          }
        } else {
          // Off Wi‑Fi, a source that is already fully buffered needs no more data, so the hint and
          // pause apply only below 100 percent.
          if (player != null && player.getBufferedPercentage() < 100) {
            showNoWifiHint(true);
            if (playerPrepared) {
              setPlayWhenReady(false);
            }
          }
        }
      }

    }
  };

  /**
   * On an IO thread, copies the file at videoUri's path into the public Movies directory with
   * ".mp4" appended to its name, then broadcasts a media scan for the copy. The result is shown as
   * a toast on the main thread. False is returned only when the directory can't be created;
   * exceptions from the copy reach onError.
   */
  public void save() {
    Observable.fromCallable(new Callable<Boolean>() {
        @Override
        public Boolean call() throws Exception {
          File videoFile = new File(videoUri.getPath());
          String fileName = videoFile.getName() + ".mp4";
          File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
          if (!dir.exists() && !dir.mkdirs()) {
            return false;
          }
          FileUtils.copyFile(videoFile, dir, fileName);
          Intent mediascanintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          File file = new File(dir.getAbsolutePath() + File.separator + fileName);
          Uri contentUri = Uri.parse("file://" + file.getAbsolutePath());
          mediascanintent.setData(contentUri);
          getActivity().sendBroadcast(mediascanintent);
          return true;
        }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
          @Override
          public void onNext(Boolean aBoolean) {
            AppUtils.showToast(getActivity(), aBoolean ? "保存成功" : "保存失败");
          }

          @Override
          public void onError(Throwable t) {
            AppUtils.showToast(getActivity(), "保存失败");
          }

          @Override
          public void onComplete() {

          }
        });
  }

  /**
   * Returns 0 while no player exists, e.g. between onStop and onStart.
   */
  public long getCurrentPosition() {
    if (player != null) {
      return player.getCurrentPosition();
    }
    return 0;
  }

  public long getDuration() {
    if (player != null) {
      return player.getDuration();
    }
    return 0;
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (player != null) {
      player.setPlayWhenReady(playWhenReady);
    }
  }

  /**
   * Buffering or idle counts as not playing even when play-when-ready is set.
   */
  public boolean isPlaying() {
    return player != null && player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
  }

  public boolean isEnded() {
    return player != null && player.getPlaybackState() == Player.STATE_ENDED;
  }

  public boolean isControllerVisible() {
    return playerView != null && playerView.isControllerVisible();
  }

  /**
   * Shows or hides the controller and toolbar together; either view may still be unbound before
   * onViewCreated.
   */
  public void setToolbarVisible(boolean visible) {
    if (playerView != null) {
      playerView.setControllerVisible(visible);
    }
    if (toolbar != null) {
      toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Does nothing before the player view is bound.
   */
  @Override
  public void setFullScreenVisibility(int visibility) {
    if (playerView != null) {
      playerView.getController().setFullScreenViewVisibility(visibility);
    }
  }

  /**
   * Passes the array to the controller as is; unlike the setters above it assumes the view is
   * already bound.
   */
  public void setProgressData2(boolean[] progressData2) {
    playerView.getController().setProgressData(progressData2);
  }

  /**
   * Assumes the player view is already bound.
   */
  public Bitmap getCurrentFrame() {
    return playerView.getBitmap();
  }

}
