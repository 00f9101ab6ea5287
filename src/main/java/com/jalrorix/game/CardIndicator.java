/*
 * Draws a row of page markers across its width, one per item. The marker at the current index is
 * an image, and the others are small filled circles. Setting either the count or the current index
 * triggers a redraw.
 */
package com.jalrorix.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CardIndicator extends View {
    private int size; //view的数量
    private int current; //当前位置
    private Bitmap indicatorBitmap; //当前指示器
    private float dotRadius; //非当前指示器半径
    private Paint paint;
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

    /**
     * The image and the circle radius of 3 dp are fixed here; on a density-2 screen the radius
     * works out to 6 pixels.
     */
    private void init(Context context) {
        indicatorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bdc_pkzq_wz);
        this.inactiveColor = Color.WHITE;
        this.dotRadius = context.getResources().getDisplayMetrics().density * 3;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no items, nothing is drawn.
        if (size == 0) return;
        // Splitting the width into size + 1 equal gaps spaces the markers evenly away from both
        // edges. For example, width 400 and size 3 give interval 100 and centres at 100, 200 and
        // 300. Integer division leaves any remainder at the right.
        int interval = getWidth() / (size + 1);
        int cx;
        for (int position = 0; position < size; position++) {
            cx = interval * (position + 1);
            // If current is outside 0 to size - 1, every marker is drawn as a dot.
            if (current == position) {
                // The image is centred on cx and on the view's vertical middle, and is drawn
                // without a paint.
                canvas.drawBitmap(indicatorBitmap, cx - indicatorBitmap.getWidth() / 2,
                        getHeight() / 2 - indicatorBitmap.getHeight() / 2, null);
            } else {
                paint.setColor(inactiveColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx, getHeight() / 2, dotRadius, paint);
            }
        }
    }
}
