/*
 * Danmaku cache stuffer that lays a decoded background bitmap behind each item's spanned text.
 * measure runs first: it lets the superclass size the text, then enlarges the paint box and
 * records the text height. drawBackground reads that height to centre the bitmap vertically.
 * Stroke drawing is suppressed. The text height is kept in one field for all items, so each
 * drawBackground uses the value from the most recent measure call.
 */
package com.jalrorix.wangxiao.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.jalrorix.wangxiao.R;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;

/**
 * 画红包弹幕
 */

public class HongbaoDanmuStuffer extends SpannedCacheStuffer {

    /**
     * Default Paint used only for drawing the bitmap, so it stays apart from the text paint passed
     * in by the library.
     */
    private final Paint paint = new Paint();
    private final int padding;
    private RectF rect;
    /**
     * Set by measure and read by drawBackground, so measure must run for an item before its
     * background is drawn.
     */
    private float textHeight;
    private Bitmap bitmap;

    public HongbaoDanmuStuffer(Context context) {
        // Decoded once per stuffer and reused for every item drawn.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_hongbao_danmu_bg);

        padding = context.getResources().getDimensionPixelSize(R.dimen.hongbao_danmu_bonus_padding);
    }

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        // The superclass fills paintWidth and paintHeight from the text; the lines below only
        // widen and heighten that result.
        super.measure(danmaku, paint, fromWorkerThread);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        // The paint height becomes 2h minus the text height, so h = 50 with a text height of 30 gives 70.
        danmaku.paintHeight += danmaku.paintHeight - textHeight;
        // The extra 400 pixels of width leave room for the background beyond the text.
        danmaku.paintWidth += 400;
    }

    /**
     * Intentionally empty, so no stroke is drawn around the text by this stuffer.
     */
    @Override
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {

    }

    /**
     * The bitmap is stretched into the rect; for a canvas height of 70, text height 30 and padding
     * 5, top is 20-5 = 15 and bottom is 70-15+5 = 60.
     */
    @Override
    public void drawBackground(BaseDanmaku danmaku, android.graphics.Canvas canvas, float left, float top) {
        // Integer division on the bitmap width, so a 100-pixel bitmap shifts the left edge by 33.
        float l = left + bitmap.getWidth() / 3;
        float t = (canvas.getHeight() - textHeight) / 2 - padding;
        float r = canvas.getWidth();
        float b = canvas.getHeight() - t + padding;
        // The same RectF is reused across draws, so no object is allocated per frame.
        if (rect == null) {
            rect = new RectF(l, t, r, b);
        } else {
            rect.left = l;
            rect.top = t;
            rect.right = r;
            rect.bottom = b;
        }
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
