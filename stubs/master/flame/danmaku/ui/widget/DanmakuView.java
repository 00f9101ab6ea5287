// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): the view that plays
// danmakus: scrolling ones cross it from right to left (or left to right), fixed ones stay centred at the top or
// bottom, each on a line of its own while one is free.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DanmakuView extends View {
    private final Danmakus danmakus = new Danmakus();
    private final DanmakuTimer timer = new DanmakuTimer();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final Map<BaseDanmaku, Integer> lines = new HashMap<>();
    private final Map<BaseDanmaku, Bitmap> caches = new HashMap<>();
    private final Set<BaseDanmaku> shown = new HashSet<>();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean drawingCache;
    private long baseUptime;
    private long pausedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /** Reads the parser's danmakus with this view's settings and tells the callback that playing may start. */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        final float density = getResources().getDisplayMetrics().density;
        parser.setConfig(config).setDisplayer(new IDisplayer() {
            @Override
            public float getDensity() {
                return density;
            }
        }).setTimer(timer);
        // Parsing runs synchronously here, on the thread that calls prepare, while the library
        // parses on the view's own drawing thread after prepare returns.
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            for (BaseDanmaku item : parsed.getItems()) danmakus.addItem(item);
        }
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.prepared();
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public void start() {
        started = true;
        paused = false;
        baseUptime = SystemClock.uptimeMillis();
        postInvalidateOnAnimation();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (started && paused) {
            paused = false;
            baseUptime += SystemClock.uptimeMillis() - pausedAt;
            postInvalidateOnAnimation();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /** The play time in milliseconds: the time since start, less the time paused. */
    public long getCurrentTime() {
        if (!started) return 0;
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - baseUptime;
    }

    /** Stops playing and lets go of every danmaku and its cached picture. */
    public void release() {
        started = false;
        prepared = false;
        for (BaseDanmaku item : danmakus.getItems()) {
            if (config != null) release(item);
            else danmakus.removeItem(item);
        }
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        danmaku.setTimer(timer);
        danmakus.addItem(danmaku);
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || config == null) return;
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) callback.updateTimer(timer);
        boolean pending = false;
        for (BaseDanmaku item : danmakus.getItems()) {
            if (item.isTimeOut(now)) {
                release(item);
                continue;
            }
            pending = true;
            if (!item.isShownAt(now)) continue;
            if (item.paintWidth < 0) measure(item);
            Integer line = lines.get(item);
            if (line == null) {
                line = pickLine(item, now);
                if (line < 0) {
                    release(item);
                    continue;
                }
                lines.put(item, line);
            }
            float progress = (now - item.getTime()) / (float) item.duration;
            float left;
            float top;
            switch (item.getType()) {
                case BaseDanmaku.TYPE_SCROLL_LR:
                    left = -item.paintWidth + progress * (getWidth() + item.paintWidth);
                    top = line * item.paintHeight;
                    break;
                case BaseDanmaku.TYPE_FIX_TOP:
                    left = (getWidth() - item.paintWidth) / 2;
                    top = line * item.paintHeight;
                    break;
                case BaseDanmaku.TYPE_FIX_BOTTOM:
                    left = (getWidth() - item.paintWidth) / 2;
                    top = getHeight() - (line + 1) * item.paintHeight;
                    break;
                default:
                    left = getWidth() - progress * (getWidth() + item.paintWidth);
                    top = line * item.paintHeight;
            }
            drawItem(canvas, item, left, top);
            if (shown.add(item) && callback != null) callback.danmakuShown(item);
        }
        if (!pending && !shown.isEmpty()) {
            shown.clear();
            if (callback != null) callback.drawingFinished();
        }
        if (pending && !paused) postInvalidateOnAnimation();
    }

    private void measure(BaseDanmaku item) {
        paint.setTextSize(item.textSize > 0 ? item.textSize * config.scaleTextSize : 25 * config.scaleTextSize);
        paint.setColor(item.textColor);
        config.cacheStuffer.measure(item, paint, false);
    }

    private void drawItem(Canvas canvas, BaseDanmaku item, float left, float top) {
        paint.setColor(item.textColor);
        if (!drawingCache) {
            config.cacheStuffer.drawDanmaku(item, canvas, left, top, paint);
            return;
        }
        Bitmap cache = caches.get(item);
        if (cache == null) {
            cache = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(item.paintWidth)),
                    Math.max(1, (int) Math.ceil(item.paintHeight)), Bitmap.Config.ARGB_8888);
            config.cacheStuffer.drawDanmaku(item, new Canvas(cache), 0, 0, paint);
            caches.put(item, cache);
        }
        canvas.drawBitmap(cache, left, top, null);
    }

    /**
     * The first line (from the edge of its type) whose last danmaku has left room for this one; when none has, the
     * line that frees soonest, unless the type must not overlap (then -1).
     */
    private int pickLine(BaseDanmaku item, long now) {
        int height = Math.max(1, (int) item.paintHeight);
        int count = Math.max(1, getHeight() / height);
        Integer max = config.maximumLines.get(item.getType());
        if (max != null && max > 0) count = Math.min(count, max);
        long[] busyUntil = new long[count];
        for (Map.Entry<BaseDanmaku, Integer> e : lines.entrySet()) {
            BaseDanmaku other = e.getKey();
            int line = e.getValue();
            if (line >= count || other.getType() != item.getType() || other.isTimeOut(now)) continue;
            // A scrolling line counts as free once the other danmaku's tail has entered the
            // screen: with a view width of 1000, a width of 250 and a duration of 3800, that is
            // 760 ms after its start. Unlike the library, this stub does not check whether a wider
            // and so faster newcomer would catch up with the danmaku ahead of it.
            long until = other.getTime() + (long) (other.duration * (other.paintWidth / (getWidth() + other.paintWidth)));
            if (item.getType() == BaseDanmaku.TYPE_FIX_TOP || item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
                until = other.getTime() + other.duration;
            }
            busyUntil[line] = Math.max(busyUntil[line], until);
        }
        int soonest = 0;
        for (int i = 0; i < count; i++) {
            if (busyUntil[i] <= now) return i;
            if (busyUntil[i] < busyUntil[soonest]) soonest = i;
        }
        Boolean noOverlap = config.overlappingEnabled.get(item.getType());
        return noOverlap != null && noOverlap ? -1 : soonest;
    }

    private void release(BaseDanmaku item) {
        danmakus.removeItem(item);
        lines.remove(item);
        shown.remove(item);
        Bitmap cache = caches.remove(item);
        if (cache != null) cache.recycle();
        config.cacheStuffer.releaseResource(item);
    }
}
