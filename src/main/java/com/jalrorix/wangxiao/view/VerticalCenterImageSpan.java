/*
 * Image span that draws its drawable vertically centred in the text line and rewrites the line's
 * font metrics so the line height follows the image.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalCenterImageSpan extends ImageSpan {

    public VerticalCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * 调整行高，返回图片宽度
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            /*
                1、计算水平文本行的高度；
                2、计算ImageSpan的高度，使高度居中
                3、通过设置文本行的上下线值达到设置文本行间距作用
             */
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Gives the line the image's height around a baseline offset by a quarter of the font
            // height: a 60 px image with 40 px text gives ascent -40 and descent 20.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        // The width is the drawable's right bound, so the bounds must already be set.
        return rect.right;
    }

    /**
     * 绘制图像
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        int transY;
        // Centres the image between the line's top and bottom; top 0, bottom 80 and a 60 px image
        // give transY 10.
        transY = ((bottom-top) - b.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
