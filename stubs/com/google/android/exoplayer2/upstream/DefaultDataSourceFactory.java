/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Files, assets, content URIs and, through the base factory, HTTP. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener<?> listener) {
    }

    public DefaultDataSourceFactory(Context context, TransferListener<?> listener, DataSource.Factory baseDataSourceFactory) {
    }
}
