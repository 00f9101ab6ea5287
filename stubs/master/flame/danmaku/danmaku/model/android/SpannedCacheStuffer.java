// Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): measures and draws plain and spanned texts.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        CharSequence text = danmaku.text == null ? "" : danmaku.text;
        float width;
        float height;
        if (text instanceof Spanned) {
            StaticLayout layout = new StaticLayout(text, paint, (int) Math.ceil(StaticLayout.getDesiredWidth(text, paint)),
                    Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
            danmaku.obj = layout;
            width = layout.getWidth();
            height = layout.getHeight();
        } else {
            // A plain text with a line break is measured here as a single line, and drawText below
            // draws it as one line too, while the library measures and draws each of the danmaku's
            // lines.
            Paint.FontMetrics metrics = paint.getFontMetrics();
            width = paint.measureText(text.toString());
            height = metrics.bottom - metrics.top;
        }
        danmaku.paintWidth = width + 2 * danmaku.padding;
        danmaku.paintHeight = height + 2 * danmaku.padding;
    }

    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /** The outline pass under a text with a shadow colour; here the paint's shadow layer draws the outline. */
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
    }

    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (danmaku.obj instanceof StaticLayout) {
            canvas.save();
            canvas.translate(left, top);
            ((StaticLayout) danmaku.obj).draw(canvas);
            canvas.restore();
        } else {
            canvas.drawText(lineText, left, top - paint.ascent(), paint);
        }
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        if (mProxy != null) mProxy.prepareDrawing(danmaku, false);
        drawBackground(danmaku, canvas, left, top);
        float x = left + danmaku.padding;
        float y = top + danmaku.padding;
        String line = danmaku.text == null ? "" : danmaku.text.toString();
        if (danmaku.textShadowColor != 0) {
            paint.setShadowLayer(3f, 0, 0, danmaku.textShadowColor);
            drawStroke(danmaku, line, canvas, x, y, paint);
        } else {
            paint.clearShadowLayer();
        }
        drawText(danmaku, line, canvas, x, y, paint);
        // The border colour is never drawn here, while the library draws a rectangle of that
        // colour round the danmaku.
        if (danmaku.underlineColor != 0) {
            Paint line2 = new Paint();
            line2.setColor(danmaku.underlineColor);
            canvas.drawLine(left, top + danmaku.paintHeight - 1, left + danmaku.paintWidth, top + danmaku.paintHeight - 1, line2);
        }
    }
}
