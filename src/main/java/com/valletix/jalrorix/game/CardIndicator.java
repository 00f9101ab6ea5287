/*
 * Draws a row of page markers for a card list, spaced evenly across the view's width. The marker
 * at index `current` is a bitmap and the rest are small white dots. Callers set the number of
 * markers and the current index, and each setter forces a redraw.
 */
package com.valletix.jalrorix.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.valletix.jalrorix.R;

public class CardIndicator extends View {
    private Paint dotPaint;
    private float dotRadius;
    private Bitmap indicatorBitmap;
    private int current;
    private int count;
    private int inactiveColor;

    public CardIndicator(Context context) {
        super(context);
        init(context);
    }

    public CardIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CardIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_pkzq_wz);
        inactiveColor = Color.WHITE;
        // The dot radius is 3dp converted to pixels.
        dotRadius = 3f * context.getResources().getDisplayMetrics().density;

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
    }

    public void setSize(int size) {
        this.count = size;
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count == 0) {
            return;
        }

        // The width is split into `count + 1` equal gaps using integer division. For example,
        // width 500 and 4 markers give a step of 100, so markers sit at x = 100, 200, 300, 400.
        int center = getWidth() / (count + 1);

        for (int i = 0; i < count; i++) {
            int cx = center * (i + 1);
            // The current marker's bitmap is centred on the same point where a dot would be. If
            // `current` is outside 0 to count-1, only dots are drawn.
            if (current == i) {
                canvas.drawBitmap(indicatorBitmap, cx - indicatorBitmap.getWidth() / 2, getHeight() / 2 - indicatorBitmap.getHeight() / 2, null);
            } else {
                dotPaint.setColor(inactiveColor);
                dotPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, getHeight() / 2, dotRadius, dotPaint);
            }
        }
    }
}
