/*
 * Plays a review video inside ReviewActivity through a local caching proxy. The proxy is fetched
 * in onCreate, the media source is built from its proxy URL with a cache listener that only logs
 * progress, and the listener is removed in onDestroy. A seek from the control bar reaches the
 * player only when the activity is neither interacting nor in the stage named "中断答题中". A source
 * error clears the video cache.
 */
package com.jalrorix.wangxiao;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.exoplayer.lib.ExoPlayerFragment;
import com.google.android.exoplayer.lib.PlayControlView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.jalrorix.videocache.CacheProgressListener;
import com.jalrorix.videocache.ProxyCache;
import com.jalrorix.videocache.ProxyCacheFactory;
import com.jalrorix.wangxiao.util.FormatUtils;

import java.io.File;

public class ExoReviewFragment extends ExoPlayerFragment {
    ReviewActivity reviewActivity;
    private ProxyCache videoCache;
    private final CacheProgressListener cacheListener = new CacheProgressListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            Logger2.debug("percentsAvailable: " + percentsAvailable);
        }
    };

    /**
     * Packs the URI string, title and seek time into the fragment arguments under "uri", "title"
     * and "seekTime"; videoUri must be non-null because toString is called on it.
     */
    public static ExoPlayerFragment newInstance(Uri videoUri, String title, int seekTime) {
        ExoPlayerFragment fragment = new ExoReviewFragment();
        Bundle args = new Bundle();
        args.putString("uri", videoUri.toString());
        args.putString("title", title);
        args.putInt("seekTime", seekTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ReviewActivity; it also serves as the Context for the proxy and the
        // data source factory.
        reviewActivity = (ReviewActivity) getActivity();
        videoCache = ProxyCacheFactory.getProxy(reviewActivity);
    }

    @Override
    public void onDestroy() {
        // Removes the listener that createMediaSource registered.
        videoCache.unregisterCacheListener(cacheListener);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerView.getController().setSeekListener(new PlayControlView.SeekListener() {
            @Override
            public void onSeek(long position) {
                // User seeks are dropped within 2 s of the last one or during an interruption.
                // keepControlsVisible runs before the seek itself.
                if (reviewActivity.interacting) {
                    // While the activity's interacting flag is set, the seek is ignored.
                    return;
                }
                if (reviewActivity.isCurrentStage("中断答题中")) {
                    return;
                }
                reviewActivity.keepControlsVisible();
                seekTo(position);
            }
        });
    }

    private void seekTo(long position) {
        Logger2.debug("尝试seekTo: " + position);
        player.seekTo(position);
    }

    @Override
    protected MediaSource createMediaSource() {
        // play through the local caching proxy
        final String proxyUrl = videoCache.getProxyUrl(videoUri.toString());
        // Registers this fragment's listener, keyed by the original URL, replacing any earlier
        // registration. It only logs progress.
        videoCache.unregisterCacheListener(cacheListener);
        videoCache.registerCacheListener(cacheListener, videoUri.toString());
        // Connect and read timeouts of 8 seconds, with cross-protocol redirects allowed; the user
        // agent comes from ApiClient.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(ApiClient.getInstance().getUserAgent(), bandwidthMeter, 8 * 1000, 8 * 1000, true);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(reviewActivity, null, httpDataSourceFactory);
        // The extractor gets the proxy URL, not the original, so the video data is read through
        // the cache.
        return new ExtractorMediaSource(Uri.parse(proxyUrl), dataSourceFactory,
                new DefaultExtractorsFactory(), handler, playerListener);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
        // Only TYPE_SOURCE errors clear the cache; other error types get only the base handling.
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            FormatUtils.clearVideoCache(getContext());
        }
    }
}
