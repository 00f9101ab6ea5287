/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (the library's native decoder is
 * Android-only): decodes the GIF with Glide's pure-Java StandardGifDecoder and animates its frames with their
 * delays on the main looper, telling the AnimationListeners at the end of each loop.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {

    /** Frames without a delay (or with a shorter one) show this long, in ms, as browsers do. */
    private static final int MIN_DELAY = 20;

    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private Bitmap frame;
    private int loopCount;
    private int loopsDone;
    /**
     * Starts false, so the animation plays only after start() is called, while the library's
     * GifDrawable begins animating on its own once drawn.
     */
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1) {
                int loop = loopsDone++;
                for (AnimationListener listener : listeners) {
                    listener.onAnimationCompleted(loop);
                }
                if (loopCount != 0 && loopsDone >= loopCount) {
                    running = false;
                    return;
                }
            }
            showNext();
            handler.postAtTime(this, SystemClock.uptimeMillis() + Math.max(MIN_DELAY, decoder.getNextDelay()));
        }
    };

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(read(res.openRawResource(id)));
    }

    public GifDrawable(File file) throws IOException {
        this(read(new FileInputStream(file)));
    }

    private GifDrawable(byte[] bytes) throws IOException {
        decoder = new StandardGifDecoder(new Frames());
        if (decoder.read(bytes) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF");
        }
        loopCount = decoder.getTotalIterationCount();
        showNext();
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void showNext() {
        decoder.advance();
        frame = decoder.getNextFrame();
        invalidateSelf();
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        if (loopCount != 0 && loopsDone >= loopCount) {
            loopsDone = 0;
        }
        running = true;
        handler.postAtTime(nextFrame, SystemClock.uptimeMillis() + Math.max(MIN_DELAY, decoder.getNextDelay()));
    }

    @Override
    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    /** Stops the animation and lets go of the decoded frames; nothing is drawn after. */
    public void recycle() {
        stop();
        frame = null;
        decoder.clear();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Number of loops to play, 0 for endless. */
    public void setLoopCount(int loopCount) {
        // Any value is stored as given, with no range check, while the library throws
        // IllegalArgumentException for counts outside 0 to 65535.
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public boolean removeAnimationListener(AnimationListener listener) {
        return listeners.remove(listener);
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /** Shows the frame at the index; frames are decoded in order from the first, as GIF disposal needs. */
    public void seekToFrame(int index) {
        if (index < 0 || index >= decoder.getFrameCount()) {
            throw new IndexOutOfBoundsException("frame " + index);
        }
        decoder.resetFrameIndex();
        for (int i = 0; i < index; i++) {
            decoder.advance();
            decoder.getNextFrame();
        }
        showNext();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) {
            canvas.drawBitmap(frame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent here, while the library reports opaque when the GIF has no
        // transparency and the paint's alpha is full.
        return PixelFormat.TRANSLUCENT;
    }

    /** Plain allocation for the decoder's frames and buffers. */
    private static class Frames implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
