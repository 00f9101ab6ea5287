/*
 * Plays the video at videoUrl with ExoPlayer on the inherited videoView texture. initializePlayer
 * builds the player and releasePlayer tears it down, at lifecycle points chosen by API level.
 * Releasing saves the window, position and play-when-ready flag, and the next build seeks back to
 * them. Media comes from an OkHttp-backed source, wrapped in a shared disk cache when the URL asks
 * for one. Readiness goes to onPlayerPrepared and end or error to onBackPressed, while the
 * controls required by BaseVideoActivity map onto the player and return 0 or no-op when none
 * exists.
 */
package jalrorix.booksdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Util;
import com.jalrorix.util.AppUtils;

import java.io.File;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

public class ExoVideoActivity extends BaseVideoActivity
		implements Player.EventListener {

	/**
	 * Static, so every instance shares one bandwidth estimate, which feeds both the OkHttp source
	 * and adaptive track selection.
	 */
	private static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
	/**
	 * Built lazily on first use and then shared by all instances for the rest of the process.
	 */
	private static com.google.android.exoplayer2.upstream.DataSource.Factory upstreamFactory;
	private static com.google.android.exoplayer2.upstream.DataSource.Factory cacheDataSourceFactory;

	private int resumeWindow;
	private long resumePosition;
	private boolean startAutoPlay;
	private boolean needsPrepare;

	private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
	private SimpleExoPlayer player;

	private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri) {
		// The manager's token is passed as the user-agent argument, and FORCE_NETWORK makes OkHttp
		// bypass its own HTTP cache for these requests.
		if (upstreamFactory == null) {
			OkHttpClient client = BookManager.getInstance().getHttpClient();
			String userAgent = BookManager.getInstance().getToken();
			upstreamFactory = new OkHttpDataSourceFactory(client, userAgent, bandwidthMeter, CacheControl.FORCE_NETWORK);
		}
		String cache = uri.getQueryParameter("cache");
		// Only a cache query parameter equal to exactly "true" enables disk caching; any other
		// value, or none, streams directly.
		if (cache != null && "true".equals(cache)) {
			if (cacheDataSourceFactory == null) {
				// The evictor keeps video_cache under 200 * 1024 * 1024 bytes (200 MiB), dropping
				// the least recently used content first.
				com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor evictor = new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(200 * 1024 * 1024L);
				com.google.android.exoplayer2.upstream.cache.SimpleCache simpleCache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(new File(getExternalCacheDir(), "video_cache"), evictor);
				cacheDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(simpleCache, upstreamFactory, 1, 512 * 1024 * 1024L);
			}
			return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, cacheDataSourceFactory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), null, null);
		} else {
			return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, upstreamFactory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), null, null);
		}
	}

	private void initializePlayer() {
		// An existing player is reused; a new one is built only on first start or after
		// releasePlayer.
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {
			com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
			trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(adaptiveTrackSelectionFactory);
			player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, null, 0), trackSelector);
			player.addListener(this);
			player.setVideoTextureView(videoView);
			player.setPlayWhenReady(startAutoPlay);
		}
		if (needNewPlayer || needsPrepare) {
			// -1 means there is no position to resume from
			boolean haveResumePosition = resumeWindow != -1;
			// With a saved window, the seek happens before prepare and prepare is told not to
			// reset the position; otherwise prepare resets to the default start.
			if (haveResumePosition) {
				player.seekTo(resumeWindow, resumePosition);
			}
			Uri uri = Uri.parse(videoUrl);
			com.google.android.exoplayer2.source.MediaSource mediaSource = buildMediaSource(uri);
			player.prepare(mediaSource, !haveResumePosition, false);
			needsPrepare = false;
			refreshPlayerState();
		}
	}

	private void releasePlayer() {
		if (player != null) {
			// State is captured before release so the next initializePlayer resumes at the same
			// point and in the same paused or playing state.
			startAutoPlay = player.getPlayWhenReady();
			updateResumePosition();
			player.release();
			player = null;
			trackSelector = null;
		}
	}

	private void updateResumePosition() {
		resumeWindow = player.getCurrentWindowIndex();
		// Negative positions are clamped to 0, and a non-seekable window stores TIME_UNSET so no
		// specific position is forced on resume.
		resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
	}

	private void clearResumePosition() {
		resumeWindow = -1;
		resumePosition = C.TIME_UNSET;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startAutoPlay = true;
		// A fresh start means autoplay is on and there is no resume point.
		clearResumePosition();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// A new intent replaces the current video, so the old player and its resume point are
		// discarded before the intent is swapped in.
		releasePlayer();
		startAutoPlay = true;
		clearResumePosition();
		setIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Above API 23 the player lives from onStart to onStop; at 23 and below it lives from
		// onResume to onPause.
		if (Util.SDK_INT > Build.VERSION_CODES.M) {
			initializePlayer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Also rebuilds on newer APIs when the player is null, for example after onNewIntent
		// released it while the activity stayed started.
		if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
			initializePlayer();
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
	protected void seekTo(int msec) {
		if (player != null) {
			// Seeks within the current window; ignored while no player exists.
			player.seekTo((long) msec);
		}
	}

	@Override
	protected void pausePlayback() {
		if (player != null) {
			player.setPlayWhenReady(false);
		}
	}

	@Override
	protected void startPlayback() {
		if (player != null) {
			player.setPlayWhenReady(true);
		}
	}

	@Override
	protected boolean isPlaying() {
		// Reports the play-when-ready flag, so this is true while buffering as well as while
		// frames advance.
		return player != null && player.getPlayWhenReady();
	}

	@Override
	protected long getCurrentPosition() {
		if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	@Override
	protected long getDuration() {
		if (player != null) {
			return player.getDuration();
		}
		return 0;
	}

	@Override
	protected long getBufferedPosition() {
		if (player != null) {
			return player.getBufferedPosition();
		}
		return 0;
	}

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_READY is reached again after rebuffering, so onPlayerPrepared can run more than
        // once per video.
        if (playbackState == Player.STATE_ENDED) {
            onBackPressed();
        } else if (playbackState == Player.STATE_READY) {
            onPlayerPrepared();
        }
        refreshPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Any playback error shows a toast and leaves through onBackPressed.
        AppUtils.showToast(this, "播放失败");
        onBackPressed();
    }

    @Override
    public void onPositionDiscontinuity() {
        // Refreshes the saved resume point only while a re-prepare is pending.
        if (needsPrepare) {
            updateResumePosition();
        }
    }

    /**
     * Empty; it is called after each prepare and each state change.
     */
    private void refreshPlayerState() {
    }
}
