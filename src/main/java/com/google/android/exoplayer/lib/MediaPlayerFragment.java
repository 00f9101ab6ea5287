/*
 * Plays one video through a wrapper around Android's MediaPlayer, drawn on a TextureView, with its
 * settings packed by newInstance and read back in onCreate. Playback is driven by the texture
 * surface. When the surface appears, the data source is set (remote URIs go through a caching
 * proxy) and prepared asynchronously, unless the network calls for a warning first. onPrepared
 * then seeks to the saved position and starts if autoplay or mute is on. Surface teardown and
 * onPause record the position and whether playback was running, so a new surface or onResume can
 * restore it. A connectivity receiver, live from onCreate to onDestroy, pauses or resumes as the
 * network changes, and an inner MediaPlayerControl adapter lets the MediaController widget drive
 * the player.
 */
package com.google.android.exoplayer.lib;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.videocache.ProxyCache;
import com.jalrorix.videocache.ProxyCacheFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class MediaPlayerFragment extends AbsPlayerFragment {

    private AspectRatioFrameLayout surfaceLayout;
    private MediaController mediaController;
    private TextView videoInfoText;
    private TextView saveButton;
    private View muteIcon;
    private View retryLayout;
    private View noWifiHint;

    private View anchorView;
    private RelativeLayout heartLayout;
    private ImageView heartImageOne, heartImageTwo, heartImageThree;
    /**
     * Heart rating from the arguments; -1 hides the heart row, and 0 to 3 selects how many hearts
     * are lit.
     */
    private int heartNum;
    /**
     * Times the heart guide has been shown, loaded from and saved back to the "guide" shared
     * preferences.
     */
    private int heartGuideCount;
    /**
     * When false, the save button is left alone by the controller's visibility listener.
     */
    private boolean canSave;
    /**
     * When true, the volume is set to zero with a tap-to-unmute icon, and startPlayback starts
     * even without autoPlay.
     */
    private boolean muted;
    /**
     * Set once the texture surface has been torn down, so the next surface replaces autoPlay with
     * playWhenPause.
     */
    private boolean surfaceDestroyed;
    /**
     * True only if onPause found the player in the started state.
     */
    private boolean playWhenPause;
    /**
     * Video size in bytes, shown in the no-Wi-Fi hint when above zero.
     */
    private long videoSize;
    /**
     * Duration in seconds; updateVideoInfo multiplies it by 1000 before formatting.
     */
    private int duration;
    /**
     * Last percentage from onBufferingUpdate; the connectivity receiver only pauses while this is
     * below 100.
     */
    private int bufferPercent;

    /**
     * Resume position in milliseconds. It is taken from the seekTime argument times 1000, captured
     * on pause and surface teardown, and reset to 0 when a finished video is restarted.
     */
    private int seekPosition;
    /**
     * True between onPause and onResume; startPlayback does nothing while it is set.
     */
    private boolean paused;

    /**
     * Set only by prepareSource for non-local URIs, so it stays null for local files; onError
     * checks for that.
     */
    private ProxyCache proxyCache;
    /**
     * Created in onCreate and set to null by releasePlayer in onDestroy; most methods here
     * dereference it directly.
     */
    private AndroidMediaPlayer player;

    /**
     * Carries the what and extra codes of a player error to playbackCallback.onError.
     */
    public class PlayException extends Exception {
        public int what, extra;

        public PlayException(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }
    }

    /**
     * Returns true on Wi-Fi, for a local file URI, or with no connection at all. For example, a
     * remote URI over a mobile network returns false, which triggers the no-Wi-Fi hint.
     */
    private static boolean canPlayWithoutWarning(Context context, Uri uri) {
        String type = FormatUtil.getNetworkType2(context);
        return "WIFI".equals(type) || Util.isLocalFileUri(uri) || !NetworkUtils.isNetworkConnected(context);
    }

    /**
     * Reacts to every connectivity change while the fragment exists: it resumes or prepares when
     * playing is allowed, and otherwise pauses and shows the hint unless the video is already
     * fully buffered.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // releasePlayer runs in onDestroy before the receiver is unregistered, so the
                // player can be null here.
                if (player == null) {
                    return;
                }
                if (canPlayWithoutWarning(context, videoUri)) {
                    resumeOrPrepare();
                } else {
                    if (bufferPercent < 100) {
                        showNoWifiHint(true);
                        setPlayState(false);
                    }
                }
            }
        }
    };

    /**
     * Hides the hint, then resumes a paused player or starts preparing one that is initialized or
     * stopped. In any other state, such as preparing or started, nothing more happens.
     */
    private void resumeOrPrepare() {
        showNoWifiHint(false);
        if (player.getState() == AndroidMediaPlayer.State.STATE_PAUSED) {
            setPlayState(true);
        } else if (player.getState() == AndroidMediaPlayer.State.STATE_INITIALIZED
                || player.getState() == AndroidMediaPlayer.State.STATE_STOPPED) {
            mediaController.showLoading(true);
            player.prepareAsync();
        }
    }

    /**
     * Showing the hint also refreshes the size and duration text inside it.
     */
    private void showNoWifiHint(boolean b) {
        if (b) {
            noWifiHint.setVisibility(View.VISIBLE);
            updateVideoInfo();
        } else {
            noWifiHint.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the info line from whichever values are positive. For example, size 0 and duration 90
     * gives only the duration part, formatted from 90000 ms. Both positive are joined with " | ".
     * With neither, the text is made invisible, which keeps its layout space.
     */
    private void updateVideoInfo() {
        StringBuilder sb = new StringBuilder();
        if (videoSize > 0) {
            sb.append("视频流量 约").append(FormatUtil.formatBytes(videoSize));
        }
        if (duration > 0) {
            if (videoSize > 0) {
                sb.append(" | ");
            }
            sb.append("视频时长 ").append(FormatUtil.formatTime(duration * 1000));
        }
        if (sb.length() > 0) {
            videoInfoText.setText(sb.toString());
            videoInfoText.setVisibility(View.VISIBLE);
        } else {
            videoInfoText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same as the full overload with muted playback off.
     */
    public static MediaPlayerFragment newInstance(boolean autoPlay, int seekTime, int duration, long size, String title, String path, String thumbnail, boolean canSave, int heartNum, String notifyUrl) {
        return newInstance(false, autoPlay, seekTime, duration, size, title, path, thumbnail, canSave, heartNum, notifyUrl);
    }

    /**
     * The bundle keys must match those read in onCreate. seekTime is in seconds. An empty
     * thumbnail is not stored, so onCreate reads null for it.
     */
    public static MediaPlayerFragment newInstance(boolean mutePlay, boolean autoPlay, int seekTime, int duration, long size, String title, String path, String thumbnail, boolean canSave, int heartNum, String notifyUrl) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle bd = new Bundle();
        bd.putBoolean("mute_play", mutePlay);
        bd.putBoolean("autoPlay", autoPlay);
        bd.putInt("seekTime", seekTime);
        bd.putString("title", title);
        bd.putString("uri", path);
        if (!TextUtils.isEmpty(thumbnail))
            bd.putString("thumbnail", thumbnail);
        bd.putInt("duration", duration);
        bd.putLong("size", size);
        bd.putBoolean("canSave", canSave);
        bd.putInt("heartNum", heartNum);
        bd.putString("notifyUrl", notifyUrl);
        fragment.setArguments(bd);
        return fragment;
    }

    /**
     * Null check covers calls made before onViewCreated has bound the controller.
     */
    public void setControlsVisible(boolean visible) {
        if (mediaController != null) {
            mediaController.setControlsVisible(visible);
        }
    }

    @Override
    public void setFullScreenVisibility(int fullScreenVisibility) {
        if (mediaController != null) {
            mediaController.setFullScreenViewVisibility(fullScreenVisibility);
        }
    }

    /**
     * Reads straight from the player, which exists only from onCreate until onDestroy.
     */
    public long getCurrentPosition2() {
        return player.getCurrentPosition();
    }

    public long getDuration2() {
        return player.getDuration();
    }

    /**
     * Keeps the controller's play or pause icon in step with the player.
     */
    @Override
    public void setPlayState(boolean play) {
        if (play) {
            player.start();
            mediaController.setPlayingState(true);
        } else {
            player.pause();
            mediaController.setPlayingState(false);
        }
    }

    public boolean isPlaying2() {
        return player.isPlaying();
    }

    /**
     * Seeks and also hides the controller.
     */
    public void seekTo2(int position) {
        player.seekTo(position);
        mediaController.hide();
    }

    public boolean isControllerShowing() {
        return mediaController != null && mediaController.isShowing();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The seek time is converted to milliseconds, and a missing heartNum defaults to -1, which
        // hides the hearts.
        Bundle bd = getArguments();
        autoPlay = bd.getBoolean("autoPlay");
        muted = bd.getBoolean("mute_play");
        title = bd.getString("title");
        videoUri = Uri.parse(bd.getString("uri"));
        thumbnail = bd.getString("thumbnail");
        seekPosition = bd.getInt("seekTime", 0) * 1000;
        duration = bd.getInt("duration", 0);
        heartNum = bd.getInt("heartNum", -1);
        videoSize = bd.getLong("size", 0);
        canSave = bd.getBoolean("canSave");
        // Field initializers run at construction, before onCreate, so playerListener is already
        // assigned here.
        player = new AndroidMediaPlayer(AudioManager.STREAM_MUSIC, playerListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Matched by unregisterReceiver in onDestroy.
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger2.debug("MediaPlayerFragment", "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        surfaceLayout = (AspectRatioFrameLayout) view.findViewById(R.id.surface_layout);
        TextureView textureView = (TextureView) view.findViewById(R.id.texture_view);
        muteIcon = view.findViewById(R.id.ic_mute);
        mediaController = (MediaController) view.findViewById(R.id.media_controller);
        retryLayout = view.findViewById(R.id.retry_layout);
        noWifiHint = view.findViewById(R.id.fl_noWiFi_hint);
        videoInfoText = (TextView) view.findViewById(R.id.tv_video_info);
        heartLayout = (RelativeLayout) view.findViewById(R.id.heart_layout);
        heartImageOne = (ImageView) view.findViewById(R.id.heart_img_one);
        heartImageTwo = (ImageView) view.findViewById(R.id.heart_img_two);
        heartImageThree = (ImageView) view.findViewById(R.id.heart_img_three);

        // -1 means no rating; any other value shows the row and may show the guide.
        if (-1 == heartNum) {
            heartLayout.setVisibility(View.GONE);
        } else {
            heartLayout.setVisibility(View.VISIBLE);
            setHeartLevel(heartNum);
            showHeartGuide(view);
        }


        // Lets the user play despite the no-Wi-Fi warning.
        view.findViewById(R.id.tv_continue_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resumeOrPrepare();
            }
        });
        view.findViewById(R.id.tv_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.connect_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackCallback != null) {
                    playbackCallback.onContactService();
                }
            }
        });

        // Notifies the callback, then prepares the player again from scratch.
        view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackCallback != null) {
                    playbackCallback.onRetry();
                }
                retryPlayback();
            }
        });
        saveButton = (TextView) view.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mediaController.setActivity(getActivity());
        mediaController.setNavigationOnClickListener(navigationClickListener);
        mediaController.setFullScreenViewOnClickListener(fullScreenClickListener);
        mediaController.setTitle(title);
        // A thumbnail is only needed when playback will not start on its own; in the muted or
        // autoplay cases, startPlayback hides it.
        if (!muted && !autoPlay && !TextUtils.isEmpty(thumbnail)) {
            mediaController.setThumbnail(thumbnail);
        }
        // Ties the save button to the controller's visibility, but only when saving is allowed.
        mediaController.setVisibilityListener(new MediaController.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (canSave) {
                    saveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Playback preparation starts from this listener once the texture is ready.
        textureView.setSurfaceTextureListener(surfaceListener);
        // Kept for onPrepared, which anchors the controller to the whole fragment view.
        anchorView = view;
    }


    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        // Surface wrapping the current SurfaceTexture, kept so it can be released when the texture
        // goes away.
        private Surface currentSurface;


        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger2.debug("MediaPlayerFragment", "onSurfaceTextureAvailable");
            Surface s = new Surface(surface);
            currentSurface = s;
            retryLayout.setVisibility(View.GONE);
            // The data source must be set before prepareAsync. It is set here on every new
            // surface, because teardown resets the player to idle.
            prepareSource();
            player.setSurface(s);
            // On a recreated surface, autoplay follows whether the video was playing at onPause.
            // If the user had paused before leaving, playWhenPause is false and the video waits.
            if (surfaceDestroyed) {
                    Logger2.debug("MediaPlayerFragment", "surface销毁重建，autoPlay=" + playWhenPause);
                autoPlay = playWhenPause;
            }
            // Without permission to play, preparation waits for the continue button or a
            // connectivity change.
            if (canPlayWithoutWarning(getActivity(), videoUri)) {
                if (muted) {
                    muteIcon.setVisibility(View.VISIBLE);
                    muteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unmute();
                        }
                    });
                    player.setVolume(0.0f, 0.0f);
                }
                mediaController.showLoading(true);
                player.prepareAsync();
            } else {
                showNoWifiHint(true);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger2.debug("MediaPlayerFragment", "onSurfaceTextureSizeChanged");
        }

        // Saves the position, then stops and resets the player so the next surface can set the
        // source again. Returning true lets the TextureView release the SurfaceTexture.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger2.debug("MediaPlayerFragment", "onSurfaceTextureDestroyed");
            surfaceDestroyed = true;
            if (player != null) {
                seekPosition = player.getCurrentPosition();
                player.setSurface((Surface) null);
                player.stop();
                player.reset();
            }
            if (currentSurface != null) {
                currentSurface.release();
                currentSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private AndroidMediaPlayer.PlayerListener playerListener = new AndroidMediaPlayer.PlayerListener() {
        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger2.debug("MediaPlayerFragment", "onVideoSizeChanged(" + width + "x" + height + ") ");
            // A height of 0 falls back to ratio 1 to avoid dividing by zero; for example, 1280x720
            // gives about 1.78.
            float aspectRatio = height == 0 ? 1 : width * 1.0f / height;
            surfaceLayout.setAspectRatio(aspectRatio);
        }

        @Override
        public void onBufferingUpdate(int percent) {
            Logger2.debug("MediaPlayerFragment", "onBufferingUpdate:" + percent);
            bufferPercent = percent;
        }


        // onEnded is reported only when the player is not looping; the controller is reset to the
        // play state either way.
        @Override
        public void onCompletion() {
            Logger2.warn("MediaPlayerFragment", "onCompletion");
            if (!player.isLooping()) {
                if (playbackCallback != null) {
                    playbackCallback.onEnded();
                }
            }
            mediaController.setPlayingState(false);
            mediaController.show(0);
        }

        // The prepared flag and the control adapter are set before startPlayback, so the
        // controller can drive the player from here on.
        @Override
        public void onPrepared() {
            Logger2.debug("MediaPlayerFragment", "onPrepared");

            prepared = true;
            mediaController.setMediaPlayer(mediaControl);
            mediaController.setAnchorView(anchorView);
            mediaController.showLoading(false);
            mediaController.show();
            startPlayback();
            if (playbackCallback != null) {
                playbackCallback.onReady(getDuration2());
            }
        }

        // For a remote URI, the cached file is deleted so a retry fetches fresh data. reset
        // returns the player to idle, which retryPlayback needs before setting the source again.
        @Override
        public void onError(int what, int extra) {
            Logger2.error("MediaPlayerFragment", "onError: " + what + ", " + extra);
            prepared = false;
            if (proxyCache != null && !Util.isLocalFileUri(videoUri)) {
                File file = proxyCache.getCacheFile(videoUri.toString());
                if (file.exists()) {
                    Logger2.error("delete cache file: " + file);
                    file.delete();
                }
            }
            if (playbackCallback != null) {
                playbackCallback.onError(new PlayException(what, extra));
            }
            player.reset();
            mediaController.hide();
            retryLayout.setVisibility(View.VISIBLE);
        }

        // Only buffering start and end are handled, toggling the spinner and the callback; other
        // codes are just logged.
        @Override
        public void onInfo(int what, int extra) {
            Logger2.warn("MediaPlayerFragment", "onInfo: " + what + ", " + extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mediaController.showLoading(true);
                    if (playbackCallback != null) {
                        playbackCallback.onBuffering(true);
                    }
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mediaController.showLoading(false);
                    if (playbackCallback != null) {
                        playbackCallback.onBuffering(false);
                    }
                    break;
            }
        }

        @Override
        public void onSeekComplete() {
            Logger2.debug("MediaPlayerFragment", "onSeekComplete");
        }
    };

    /**
     * Adapter through which the MediaController widget reads state from and sends commands to the
     * player.
     */
    private android.widget.MediaController.MediaPlayerControl mediaControl = new android.widget.MediaController.MediaPlayerControl() {
        @Override
        public void start() {
            // A completed video is not simply restarted. The player is reset, the position is
            // cleared and autoplay is forced, then it is prepared again through retryPlayback.
            if (player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
                Logger2.debug("MediaPlayerFragment", "播放完成，从头开始初始化");
                seekPosition = 0;
                player.reset();
                autoPlay = true;
                retryPlayback();
            } else {
                setPlayState(true);
            }
            if (playbackCallback != null) {
                playbackCallback.onPlayPause(true);
            }
        }

        @Override
        public void pause() {
            setPlayState(false);
            if (playbackCallback != null) {
                playbackCallback.onPlayPause(false);
            }
        }

        @Override
        public int getDuration() {
            if (player != null) {
                return player.getDuration();
            }
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            if (player != null) {
                // After completion, the full duration is reported so the progress bar shows the
                // end.
                if (player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
                    return player.getDuration();
                } else {
                    return player.getCurrentPosition();
                }
            }
            return 0;
        }

        @Override
        public void seekTo(int i) {
            if (player != null) {
                player.seekTo(i);
            }
        }

        @Override
        public boolean isPlaying() {
            if (player != null) {
                return player.isPlaying();
            }
            return false;
        }

        @Override
        public int getBufferPercentage() {
            return bufferPercent;
        }

        // Pausing is allowed only in the started, paused or completed states.
        @Override
        public boolean canPause() {
            if (player != null) {
                return player.getState() == AndroidMediaPlayer.State.STATE_STARTED
                        || player.getState() == AndroidMediaPlayer.State.STATE_PAUSED
                        || player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED;
            }
            return false;
        }

        @Override
        public boolean canSeekBackward() {
            // Seeking is disabled for live streams.
            return player != null && !player.isLiveStream();
        }

        @Override
        public boolean canSeekForward() {
            return player != null && !player.isLiveStream();
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    /**
     * The position and the playing flag are recorded only if the player was actually started;
     * otherwise playWhenPause becomes false.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (player.getState() == AndroidMediaPlayer.State.STATE_STARTED) {
            seekPosition = player.getCurrentPosition();
            player.pause();
            playWhenPause = true;
        } else {
            playWhenPause = false;
        }
        Logger2.debug("MediaPlayerFragment", "onPause, isPlayWhenPause==" + playWhenPause);
    }

    @Override
    public void onResume() {
        super.onResume();
                Logger2.debug("MediaPlayerFragment", "onResume");
        paused = false;
        // Only a player that is still paused is resumed here. If the surface was torn down
        // meanwhile, the player was reset, and the new surface restarts it through autoPlay set
        // from playWhenPause.
        if (player.getState() == AndroidMediaPlayer.State.STATE_PAUSED) {
            if (playWhenPause) {
                        Logger2.debug("MediaPlayerFragment", "暂停状态，isPlayWhenPause==true，继续播放");
                player.start();
                // Shows the controller for 3000 ms after resuming.
                mediaController.show(3000);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the receiver is unregistered, which is why the receiver
        // checks for null.
        releasePlayer();
        getContext().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Expects the player to be idle, as after reset. It sets the source again and prepares
     * asynchronously with the spinner shown.
     */
    private void retryPlayback() {
        Logger2.debug("MediaPlayerFragment", "retry");
        retryLayout.setVisibility(View.GONE);
        mediaController.hide();
        prepareSource();
        mediaController.showLoading(true);
        player.prepareAsync();
    }

    /**
     * Remote URIs are played through the proxy's local URL so the data is cached; local files are
     * played directly.
     */
    private void prepareSource() {
        if (!Util.isLocalFileUri(videoUri)) {
            proxyCache = ProxyCacheFactory.getProxy(getActivity());
            String cacheUrl = proxyCache.getProxyUrl(videoUri.toString());
            player.setDataSource(cacheUrl);
        } else {
            player.setDataSource(videoUri.toString());
        }
    }

    /**
     * The surface is detached before release, and the field is set to null so later null checks
     * skip the player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.setSurface((Surface) null);
            player.release();
            player = null;
        }
    }

    /**
     * If the player is already prepared, paused or completed, playback starts now. Otherwise the
     * autoPlay flag is picked up later by onPrepared.
     */
    public void startAutoPlay() {
        Logger2.verbose("MediaPlayerFragment", "setAutoPlay");
        autoPlay = true;
        if (player.getState() == AndroidMediaPlayer.State.STATE_PREPARED
                || player.getState() == AndroidMediaPlayer.State.STATE_PAUSED
                || player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
            startPlayback();
        }
    }

    public void unmute() {
        muted = false;
        muteIcon.setVisibility(View.GONE);
        player.setVolume(1.0f, 1.0f);
    }

    /**
     * Does nothing while the fragment is paused. Otherwise it seeks to any saved position, and
     * starts only for autoplay or muted playback, leaving the player prepared with controls and
     * thumbnail otherwise.
     */
    private void startPlayback() {
        Logger2.verbose("MediaPlayerFragment", "startVideoPlayback");
        if (paused) {
            return;
        }
        if (seekPosition > 0) {
            player.seekTo(seekPosition);
        }
        if (autoPlay || muted) {
            mediaController.hide();

            mediaController.hideThumbnail();

            Logger2.verbose("MediaPlayerFragment", "start");
            player.start();
        }
    }

    /**
     * Runs the copy on the io scheduler and reports on the main thread. A false result or any
     * exception shows the failure toast.
     */
    private void save() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Treats the path of videoUri as the source file and names the copy after it with
                // ".mp4" added.
                File id = new File(videoUri.getPath());
                String fileName = id.getName() + ".mp4";
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                // Returns false only if the Movies directory is missing and cannot be created.
                if (!directory.exists() && !directory.mkdirs()) {
                    return false;
                }
                FileUtils.copyFile(id, directory, fileName);
                // Asks the media scanner to index the new file so it appears in galleries.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + directory.getAbsolutePath() + File.separator + fileName)));
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        AppUtils.showToast(getActivity(), "保存失败");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        AppUtils.showToast(getActivity(), aBoolean ? "保存成功" : "保存失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * 设置视频播放画面爱心星级
     */
    public void setHeartLevel(int heartNum) {
        // Lights the first heartNum hearts; a value outside 0 to 3 leaves the backgrounds as they
        // were.
        switch (heartNum) {
            case 0:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 1:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 2:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 3:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_selected);
                break;
        }
    }


    /**
     * Shows the guide while the stored count is 2 or less, so at most three times. It appears
     * after 3000 ms, pulses, and hides after 3 more seconds. The count is saved only at hiding, so
     * a stored 2 becomes 3 and later views skip the guide.
     */
    private void showHeartGuide(View view) {
        final SharedPreferences spEdit = view.getContext().getSharedPreferences("guide", Context.MODE_PRIVATE);
        heartGuideCount = spEdit.getInt("heart_guide", 0);
        if (heartGuideCount > 2) {
            return;
        }
        final TextView guide = (TextView) view.findViewById(R.id.tv_guide);
        guide.postDelayed(new Runnable() {
            @Override
            public void run() {
                guide.setVisibility(View.VISIBLE);
                pulseView(guide);
                Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        guide.setVisibility(View.GONE);
                        heartGuideCount++;
                        spEdit.edit().putInt("heart_guide", heartGuideCount).apply();
                    }
                });
            }
        }, 3000);
    }

    private void pulseView(final View view) {
        // Scales from 1 up to 1.05 and back. A repeat count of 2 gives three runs of 1500 ms, 4.5
        // s in all.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 1.05f, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animator.setRepeatCount(2);
        animator.setDuration(1500);
        animator.start();
    }

    /**
     * Forwards to the controller, which must already be bound by onViewCreated.
     */
    public void setProgressData(boolean[] progressData) {
        mediaController.setProgressData(progressData);
    }
}
