/* Stand-in for ExoPlayer 2.5.x (com.google.android.exoplayer:exoplayer, not served on Maven Central): called members only. */
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

/** No transfer passes through the stand-in's data sources, so there is never an estimate. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
    public DefaultBandwidthMeter() {
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
