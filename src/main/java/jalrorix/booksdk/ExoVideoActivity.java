package jalrorix.booksdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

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
		implements Player.a_2 {

	private static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
	private static com.google.android.exoplayer2.upstream.DataSource.Factory upstreamFactory;
	private static com.google.android.exoplayer2.upstream.DataSource.Factory cacheDataSourceFactory;

	private int resumeWindow;
	private long resumePosition;
	private boolean startAutoPlay;
	private boolean needsPrepare;

	private com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
	private q player;

	private com.google.android.exoplayer2.source.MediaSource buildMediaSource(Uri uri) {
		if (upstreamFactory == null) {
			OkHttpClient client = BookManager.getInstance().getHttpClient();
			String userAgent = BookManager.getInstance().getToken();
			upstreamFactory = new b(client, userAgent, bandwidthMeter, CacheControl.FORCE_NETWORK);
		}
		String cache = uri.getQueryParameter("cache");
		if (cache != null && "true".equals(cache)) {
			if (cacheDataSourceFactory == null) {
				com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor evictor = new com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor(200 * 1024 * 1024L);
				com.google.android.exoplayer2.upstream.cache.SimpleCache simpleCache = new com.google.android.exoplayer2.upstream.cache.SimpleCache(new File(getExternalCacheDir(), "video_cache"), evictor);
				cacheDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory(simpleCache, upstreamFactory, 1, 512 * 1024 * 1024L);
			}
			return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, cacheDataSourceFactory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), null, null);
		} else {
			return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, upstreamFactory, new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), null, null);
		}
	}

	private void captureStartBounds() {
		boolean needNewPlayer = player == null;
		if (needNewPlayer) {
			com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
			trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(adaptiveTrackSelectionFactory);
			player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this, null, 0), trackSelector);
			player.a(this);
			player.a(videoView);
			player.a(startAutoPlay);
		}
		if (needNewPlayer || needsPrepare) {
			// -1 means there is no position to resume from
			boolean haveResumePosition = resumeWindow != -1;
			if (haveResumePosition) {
				player.a(resumeWindow, resumePosition);
			}
			Uri uri = Uri.parse(videoUrl);
			com.google.android.exoplayer2.source.MediaSource mediaSource = buildMediaSource(uri);
			player.a(mediaSource, !haveResumePosition, false);
			needsPrepare = false;
			refreshPlayerState();
		}
	}

	private void playEnterAnimation() {
		if (player != null) {
			startAutoPlay = player.b();
			playExitAnimation();
			player.e();
			player = null;
			trackSelector = null;
		}
	}

	private void playExitAnimation() {
		resumeWindow = player.f();
		// -9223372036854775807L marks an unknown position
		resumePosition = player.k() ? Math.max(0, player.h()) : -9223372036854775807L;
	}

	private void updateProgress() {
		resumeWindow = -1;
		resumePosition = -9223372036854775807L;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startAutoPlay = true;
		updateProgress();
	}

	@Override
	public void onNewIntent(Intent intent) {
		playEnterAnimation();
		startAutoPlay = true;
		updateProgress();
		setIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (x.a > 23) {
			captureStartBounds();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((x.a <= 23 || player == null)) {
			captureStartBounds();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (x.a <= 23) {
			playEnterAnimation();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (x.a > 23) {
			playEnterAnimation();
		}
	}

	@Override
	protected void seekTo(int msec) {
		if (player != null) {
			player.a((long) msec);
		}
	}

	@Override
	protected void pausePlayback() {
		if (player != null) {
			player.a(false);
		}
	}

	@Override
	protected void startPlayback() {
		if (player != null) {
			player.a(true);
		}
	}

	@Override
	protected boolean isPlaying() {
		return player != null && player.b();
	}

	@Override
	protected long getCurrentPosition() {
		if (player != null) {
			return player.h();
		}
		return 0;
	}

	@Override
	protected long getDuration() {
		if (player != null) {
			return player.g();
		}
		return 0;
	}

	@Override
	protected long getBufferedPosition() {
		if (player != null) {
			return player.i();
		}
		return 0;
	}

    @Override
    public void a(Timeline timeline, Object manifest) {

    }

    @Override
    public void a(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {

    }

    @Override
    public void a(PlaybackParameters playbackParameters) {

    }

    @Override
    public void a(int repeatMode) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        if (playbackState == 4) { // ended
            onBackPressed();
        } else if (playbackState == 3) { // ready
            onPrepared2();
        }
        refreshPlayerState();
    }

    @Override
    public void a(ExoPlaybackException e) {
        AppUtils.showToast(this, "播放失败");
        onBackPressed();
    }

    @Override
    public void j_() {
        if (needsPrepare) {
            playExitAnimation();
        }
    }

    private void refreshPlayerState() {
    }
}
