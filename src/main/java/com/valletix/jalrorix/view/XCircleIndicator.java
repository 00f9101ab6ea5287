/*
 * Draws a row of filled circles, one per page, with the current page's dot in fillColor and the
 * rest in strokeColor. Radius, spacing and both colours are read by index from the
 * XCircleIndicator styleable in the two-argument constructor. The setters store a value and redraw
 * through invalidate. onMeasure asks for just enough room for pageCount dots plus padding unless
 * the parent fixes the size.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valletix.jalrorix.R;

public class XCircleIndicator extends View {

    private int dotRadius = 4; // 点半径
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔
    private int fillColor = 0xfff0f0f0; // 填充色
    private int strokeColor = Color.WHITE; // 未选中点的颜色
    private float density;

    private int pageCount = 1;
    private int currentPage = 0;
    /**
     * Starts equal to the default radius of 4 px; the constructor replaces it with the spacing
     * attribute, which falls back to the radius read just before it.
     */
    private int dotSpacing = dotRadius;

    //----------------------------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------------------------

    public XCircleIndicator(Context context) {
        this(context, null);
    }

    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.XCircleIndicator);
        try {
            fillColor = typedArray.getColor(1, Color.WHITE);
            strokeColor = typedArray.getColor(3, Color.WHITE);
            // The radius must be read before the spacing, because the spacing attribute defaults
            // to this radius.
            dotRadius = (int) typedArray.getDimension(2, dotRadius);
            dotSpacing = (int) typedArray.getDimension(0, dotRadius);

            density = getContext().getResources().getDisplayMetrics().density;
            initPaint();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    /**
     * Any index is accepted; the dot whose index equals it is drawn in fillColor, and an index
     * outside 0..pageCount-1 leaves every dot in strokeColor.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? fillColor : strokeColor);
            // Dot i is centred at paddingLeft + r + (2r + spacing) * i; with r = 4 and spacing 4
            // the centres fall at 4, 16 and 28 px past the left padding.
            canvas.drawCircle(getPaddingLeft() + dotRadius + (dotRadius * 2 + dotSpacing) * i,
                    getPaddingTop() + dotRadius, dotRadius, paint);
        }

    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            // Natural width is every diameter plus the gaps between dots: 3 pages with r = 4 and
            // spacing 4 give 24 + 8 = 32 px plus horizontal padding.
            result = getPaddingLeft() + getPaddingRight() + pageCount * 2 * dotRadius +  dotSpacing * (pageCount - 1);
            if (specMode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding, matching the dots drawn with their centres at
            // paddingTop + r.
            result = getPaddingTop() + getPaddingBottom() + dotRadius * 2;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }
}
