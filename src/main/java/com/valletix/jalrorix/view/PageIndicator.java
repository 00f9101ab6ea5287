/*
 * Draws one dot per page of a ViewPager: the current page at full radius in the active colour, and
 * the others smaller in the inactive colour. It follows the pager through a page-change listener
 * and a data-set observer on its adapter, and a non-null observedAdapter marks that both are
 * registered. Registration is dropped when the view leaves the window. When the view is attached
 * again, registration is restored and the page count and current page are read again. The measured
 * size comes from the dot count, radius and spacing, plus padding.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valletix.jalrorix.R;

public class PageIndicator extends View implements ViewPager.OnPageChangeListener, View.OnAttachStateChangeListener {

    ViewPager viewPager;

    private float dotRadius;
    private float spacing;
    private int inactiveColor;
    private int activeColor;
    private Paint paint;
    private int pageCount;
    private int currentPage;
    private boolean attached;
    private DataSetObserver adapterObserver;
    private PagerAdapter observedAdapter;

    public PageIndicator(Context context) {
        this(context, null, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Density is cut to an int before scaling, so at density 1.5 the defaults are a 3 px
        // radius and 12 px spacing, the same as at density 1.
        final int density = (int) context.getResources().getDisplayMetrics().density;
        final int defaultRadius = density * 3;
        final int defaultSpacing = density * 12;
        final int defaultColor = Color.GRAY;
        final int defaultActiveColor = Color.BLACK;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PageIndicator, defStyleAttr, 0);
        dotRadius = a.getDimensionPixelSize(R.styleable.PageIndicator_pageDotRadius, defaultRadius);
        spacing = a.getDimensionPixelSize(R.styleable.PageIndicator_pageDotSpacing, defaultSpacing);
        inactiveColor = a.getColor(R.styleable.PageIndicator_pageInactiveColor, defaultColor);
        activeColor = a.getColor(R.styleable.PageIndicator_pageActiveColor, defaultActiveColor);
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        addOnAttachStateChangeListener(this);
    }

    /**
     * The pager must already have an adapter, because its count is read here. The old pager is
     * unregistered before the field is replaced, since unregisterFromPager works on the stored
     * viewPager.
     */
    public void setViewPager(ViewPager viewPager) {
        unregisterFromPager();
        this.viewPager = viewPager;
        adapterObserver = new AdapterObserver(this);
        setPageCount(viewPager.getAdapter().getCount());
        registerWithPager();
        invalidate();
    }

    private void registerWithPager() {
        viewPager.addOnPageChangeListener(this);
        observedAdapter = viewPager.getAdapter();
        observedAdapter.registerDataSetObserver(adapterObserver);
    }

    private void unregisterFromPager() {
        // Returns early when not registered, so calling it twice, or before any pager is set, does
        // nothing.
        if (observedAdapter == null) return;
        viewPager.removeOnPageChangeListener(this);
        observedAdapter.unregisterDataSetObserver(adapterObserver);
        observedAdapter = null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only a completed page selection moves the active dot; partial scrolling is ignored.
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    final void setPageCount(int count){
        pageCount = count;
        // A new count changes the desired width, so this requests a layout pass rather than only a
        // redraw.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = getDesiredHeight();
        // AT_MOST caps the desired size, EXACTLY replaces it, and UNSPECIFIED keeps it unchanged.
        switch (MeasureSpec.getMode(heightMeasureSpec)){
            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        int measuredWidth = getDesiredWidth();
        switch (MeasureSpec.getMode(widthMeasureSpec)){
            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(measuredWidth, MeasureSpec.getSize(widthMeasureSpec));
                break;
            case MeasureSpec.EXACTLY:
                measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int getDesiredHeight(){
        return (int)(getPaddingTop() + dotRadius * 2 + getPaddingBottom());
    }

    /**
     * For example, 3 pages with radius 3 and spacing 12 need 3 * 6 + 2 * 12 = 42 px.
     */
    private int getRequiredWidth(){
        return (int)(pageCount * dotRadius * 2 + (pageCount -1) * spacing);
    }

    private int getDesiredWidth(){
        return getPaddingLeft() + getRequiredWidth() + getPaddingRight();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        attached = true;
        // Re-registers only after a detach has dropped the adapter, and only if the pager still
        // has an adapter.
        if (viewPager != null && observedAdapter == null && viewPager.getAdapter() != null) {
            registerWithPager();
            setPageCount(observedAdapter.getCount());
            currentPage = viewPager.getCurrentItem();
            invalidate();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        attached = false;
        unregisterFromPager();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager != null && pageCount != 0){
            for (int i = 0; i < pageCount; i ++){
                // Dot centres step by one diameter plus the spacing, starting from the left
                // padding. With radius 3 and spacing 12 they sit at 3, 21 and 39 px past the
                // padding. Dots are left-aligned, so an EXACTLY width wider than needed leaves the
                // extra space on the right.
                float cx = getPaddingLeft() + dotRadius + i * (dotRadius * 2 + spacing);
                // The height is divided as an int, so an odd height puts the centre half a pixel
                // high.
                float cy = getHeight() / 2;
                float radius = dotRadius;
                if (i != currentPage){
                    // Inactive dots are drawn at 80 percent of the radius.
                    radius *= 0.8f;
                }
                paint.setColor(i == currentPage ? activeColor : inactiveColor);
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
