/*
 * Lays children out left to right in rows, starting a new row when the next child would pass the
 * right padding, with horizontalSpacing between children and verticalSpacing between rows.
 * onMeasure and onLayout walk the children with the same wrap rule, one to size the view and one
 * to place children, so they must be changed together.
 */
package com.valletix.jalrorix.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.valletix.jalrorix.common.R;

/**
 * 支持行内间隔的布局管理器
 */
public class FlowLayout extends ViewGroup{
    /**
     * Both spacings default to 5 px when the XML attribute is missing, but stay 0 with the
     * one-argument constructor.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            this.horizontalSpacing = ta.getDimensionPixelSize(R.styleable.FlowLayout_horizontal_spacing, 5);
            this.verticalSpacing = ta.getDimensionPixelSize(R.styleable.FlowLayout_vertical_spacing, 5);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            ta.recycle();
        }
    }

    /**
     * Setters only store the value; it takes effect on the next measure and layout pass.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        final int selfWidth = resolveSize(width, widthMeasureSpec);

        int lineHeight = 0, lineWidth = getPaddingLeft();

        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getPaddingRight();
        int parentBottom = getPaddingBottom();

        final int count = getChildCount();
        for(int i=0; i<count; i++) {
            View child = getChildAt(i);
            // GONE children are skipped in both passes and take no space.
            if (child.getVisibility() == View.GONE)
                continue;
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cW = child.getMeasuredWidth();
            int cH = child.getMeasuredHeight();
            lineHeight = Math.max(cH, lineHeight);
            // The wrap test counts the right padding: with selfWidth 300, right padding 10,
            // lineWidth 200 and a child 100 wide, 200+100+10 = 310 > 300, so the child starts a
            // new row at the left padding.
            if (lineWidth + cW + parentRight > selfWidth) {
                parentTop += lineHeight + this.verticalSpacing;
                lineWidth = parentLeft;
                lineHeight = cH;
            }
            // lineWidth also adds the spacing after each child, so the next child's test includes
            // the gap before it.
            lineWidth += cW + this.horizontalSpacing;
        }
        // parentTop has accumulated the top padding plus each finished row and its spacing; adding
        // the last row and the bottom padding gives the content height.
        height += lineHeight + parentTop + parentBottom;

        setMeasuredDimension(selfWidth, resolveSize(height, heightMeasureSpec));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int left = getPaddingLeft(), top = getPaddingTop();
        int right = getPaddingRight();

        int lineHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE)
                continue;

            int cW = child.getMeasuredWidth(), cH = child.getMeasuredHeight();
            lineHeight = Math.max(cH, lineHeight);
            // Same wrap test as onMeasure, but against the width actually assigned (r - l).
            if (left + cW + right > width) {
                top += lineHeight + this.verticalSpacing;
                left = getPaddingLeft();
                lineHeight = cH;
            }
            // left and top are in this view's own coordinates, as child.layout expects.
            child.layout(left, top, left + cW, top + cH);
            left += cW + this.horizontalSpacing;
        }
    }
}
