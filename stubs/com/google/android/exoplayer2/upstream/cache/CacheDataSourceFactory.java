/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {
    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory, int flags, long maxCacheFileSize) {
    }
}
