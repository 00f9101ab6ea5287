// Stand-in for SimpleScreenCapturingListener of InstaCapture (com.github.tarek360, not served by any registry).
package com.tarek360.instacapture.listener;

import android.graphics.Bitmap;

/** A {@link ScreenCaptureListener} whose methods do nothing unless overridden. */
public abstract class SimpleScreenCapturingListener implements ScreenCaptureListener {
    @Override
    public void onCaptureStarted() {
    }

    @Override
    public void onCaptureFailed(Throwable e) {
    }

    @Override
    public void onCaptureComplete(Bitmap bitmap) {
    }
}
