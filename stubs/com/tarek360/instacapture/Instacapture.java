// Stand-in for Instacapture of InstaCapture (com.github.tarek360, not served by any registry).
package com.tarek360.instacapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tarek360.instacapture.listener.ScreenCaptureListener;

/** Takes a picture of what an activity's window shows, by drawing its decor view into a bitmap. */
public final class Instacapture {
    private Instacapture() {
    }

    /** Captures once the window is laid out, on the main thread; the ignored views are left out of the picture. */
    public static void capture(final Activity activity, final ScreenCaptureListener listener, final View... ignoredViews) {
        listener.onCaptureStarted();
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
                        throw new IllegalStateException("The window has no size yet");
                    }
                    bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                    int[] visibility = new int[ignoredViews.length];
                    for (int i = 0; i < ignoredViews.length; i++) {
                        visibility[i] = ignoredViews[i].getVisibility();
                        ignoredViews[i].setVisibility(View.INVISIBLE);
                    }
                    decor.draw(new Canvas(bitmap));
                    for (int i = 0; i < ignoredViews.length; i++) {
                        ignoredViews[i].setVisibility(visibility[i]);
                    }
                } catch (Throwable e) {
                    listener.onCaptureFailed(e);
                    return;
                }
                listener.onCaptureComplete(bitmap);
            }
        });
    }
}
