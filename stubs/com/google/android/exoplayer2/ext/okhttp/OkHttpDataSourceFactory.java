/* Stand-in for ExoPlayer's OkHttp extension 2.5.x (extension-okhttp, not served on Maven Central): called members only. */
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory implements DataSource.Factory {
    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<?> listener,
                                   CacheControl cacheControl) {
    }
}
