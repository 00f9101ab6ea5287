// Stand-in for BubbleLinearLayout of BubbleView (com.github.cpiz, not served by any registry).
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout drawn as a white rounded bubble whose arrow points out of one side. */
public class BubbleLinearLayout extends LinearLayout implements BubbleStyle {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final float arrowSize;
    private final float corner;
    private ArrowDirection direction = ArrowDirection.None;
    private float arrowPosition = -1;
    private int basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom;

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are not read here: the fill is always white, the arrow 8 dp and the
        // corners 6 dp, whereas the library takes arrow direction, sizes and colours from its bb_
        // attributes.
        float density = getResources().getDisplayMetrics().density;
        arrowSize = 8 * density;
        corner = 6 * density;
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2 * density, 0, 0, 0x40000000);
        setWillNotDraw(false);
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();
    }

    @Override
    public void setArrowDirection(ArrowDirection direction, float arrowPosition) {
        this.direction = direction;
        this.arrowPosition = arrowPosition;
        int a = (int) arrowSize;
        // Keeps the content clear of the arrow.
        setPadding(basePaddingLeft + (direction == ArrowDirection.Left ? a : 0),
                basePaddingTop + (direction == ArrowDirection.Up ? a : 0),
                basePaddingRight + (direction == ArrowDirection.Right ? a : 0),
                basePaddingBottom + (direction == ArrowDirection.Down ? a : 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        rect.set(direction == ArrowDirection.Left ? arrowSize : 0, direction == ArrowDirection.Up ? arrowSize : 0,
                w - (direction == ArrowDirection.Right ? arrowSize : 0), h - (direction == ArrowDirection.Down ? arrowSize : 0));
        path.reset();
        path.addRoundRect(rect, corner, corner, Path.Direction.CW);
        float along = direction == ArrowDirection.Up || direction == ArrowDirection.Down ? w : h;
        float tip = arrowPosition < 0 ? along / 2 : Math.max(corner + arrowSize, Math.min(along - corner - arrowSize, arrowPosition));
        Path arrow = new Path();
        switch (direction) {
            case Up:
                arrow.moveTo(tip - arrowSize, rect.top);
                arrow.lineTo(tip, 0);
                arrow.lineTo(tip + arrowSize, rect.top);
                break;
            case Down:
                arrow.moveTo(tip - arrowSize, rect.bottom);
                arrow.lineTo(tip, h);
                arrow.lineTo(tip + arrowSize, rect.bottom);
                break;
            case Left:
                arrow.moveTo(rect.left, tip - arrowSize);
                arrow.lineTo(0, tip);
                arrow.lineTo(rect.left, tip + arrowSize);
                break;
            case Right:
                arrow.moveTo(rect.right, tip - arrowSize);
                arrow.lineTo(w, tip);
                arrow.lineTo(rect.right, tip + arrowSize);
                break;
            default:
                break;
        }
        arrow.close();
        path.op(arrow, Path.Op.UNION);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
