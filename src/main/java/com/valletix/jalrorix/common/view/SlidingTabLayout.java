/*
 * Builds a tab strip that follows a ViewPager. setup inflates one equal-width SlidingTabView per
 * TabItem and registers an inner listener on the pager. That listener records the current page and
 * scroll fraction, then passes every event on to the optional listener from
 * setOnPageChangeListener. On each draw the recorded values become highlight offsets on the tabs,
 * and a thin line is painted along the top edge. Clicking a tab moves the pager to that tab's
 * index.
 */
package com.valletix.jalrorix.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valletix.jalrorix.R;

public class SlidingTabLayout extends LinearLayout {

    /**
     * Null until setup is given a pager; tab clicks call setCurrentItem on it.
     */
    private ViewPager pager;
    private TabItem[] tabs;
    /**
     * Starts as the theme's colorForeground at alpha 0x26 (38 of 255); setBorderColor replaces the
     * whole color.
     */
    private final Paint borderPaint;
    /**
     * One dp in pixels, so density 3.0 gives a 3 px line.
     */
    private final int borderWidth;

    private ViewPager.OnPageChangeListener pageListener;
    private PageChangeListener internalPageListener;

    /**
     * Left page of the pair being scrolled between; it equals the shown page when at rest.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 toward 1 of the way to the page after selectedPosition; 0 means at rest.
     */
    private float positionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // LinearLayout skips onDraw by default, and without this neither the offsets nor the
        // border would be drawn.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        borderPaint = new Paint();
        TypedValue outValue = new TypedValue();
        // resolveRefs is true, so outValue.data holds the final color value and not a reference.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        borderPaint.setColor(withAlpha(outValue.data, (byte)0x26));
        borderWidth = (int) (1 * density);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Detaching the old internal listener first stops a previous pager from still driving this
     * strip. A null pager leaves the strip empty, and with a non-null pager the tabs array must be
     * non-null because populateTabs iterates it.
     */
    public void setup(ViewPager viewPager, TabItem[] tabs) {
        removeAllViews();
        if (this.pager != null && internalPageListener != null) {
            this.pager.removeOnPageChangeListener(internalPageListener);
            internalPageListener = null;
        }
        this.pager = viewPager;
        this.tabs = tabs;
        if (viewPager != null) {
            internalPageListener = new PageChangeListener();
            viewPager.addOnPageChangeListener(internalPageListener);
            populateTabs();
        }
    }

    public SlidingTabView getTabView(int i) {
        // Indices at or past the child count give null instead of throwing.
        return i < getChildCount() ? (SlidingTabView) getChildAt(i) : null;
    }

    private void populateTabs() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TabItem tab : tabs) {
            // Zero width plus weight 1 splits the width equally, so 4 tabs in 1080 px get 270 px
            // each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            // Inflated with attachToRoot false so the params built above are used by addView; the
            // layout's root must be a SlidingTabView or the cast fails.
            SlidingTabView tabView = (SlidingTabView) inflater.inflate(R.layout.layout_tab_item, this, false);

            tabView.setOnClickListener(tabClickListener);
            tabView.bind(tab);
            addView(tabView, params);
        }
    }

    /**
     * Finds the clicked view's index by identity among the children and jumps there without smooth
     * scrolling.
     */
    private View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < getChildCount(); i++) {
                if (v == getChildAt(i)) {
                    pager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int childCount = getChildCount();
        if (childCount > 0) {
            // At rest the selected tab gets full highlight and every other tab is cleared.
            if (positionOffset == 0.0F) {
                for (int i = 0; i < childCount; i++) {
                    SlidingTabView view = (SlidingTabView) getChildAt(i);
                    if (selectedPosition == i) {
                        view.setOffset(1.0F);
                    } else {
                        view.setOffset(0.0F);
                    }
                }
            } else {
                // Mid-scroll only the two tabs involved change, so position 1 with offset 0.3
                // gives tab 1 a value of 0.7 and tab 2 a value of 0.3.
                SlidingTabView view = (SlidingTabView) getChildAt(selectedPosition);
                view.setOffset(1.0F - positionOffset);
                // The last tab has no right neighbour to fade in.
                if (selectedPosition < getChildCount() - 1) {
                    view = (SlidingTabView) getChildAt(selectedPosition + 1);
                    view.setOffset(positionOffset);
                }
            }
        }
        // A strip borderWidth tall across the full width at the top edge.
        canvas.drawRect(0, 0, getWidth(), borderWidth, borderPaint);
    }

    /**
     * Only stores the values and requests a redraw; the tabs are updated in the next onDraw.
     */
    void updateIndicator(int position, float offset) {
        this.selectedPosition = position;
        this.positionOffset = offset;
        invalidate();
    }

    private static int withAlpha(int baseColor, byte alpha) {
        // The base color's own alpha is discarded and only its RGB is kept.
        return Color.argb(alpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the state before scrollState, so the pair shows which transition is under way.
         */
        private int previousState;
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = getChildCount();
            // Drops callbacks for pages that have no tab, including all callbacks before any tabs
            // exist.
            if (tabCount == 0 || position < 0 || position >= tabCount) {
                return;
            }

            // Skip updates while settling straight from idle (e.g. after a tab click)
            if (previousState != ViewPager.SCROLL_STATE_IDLE
                    || scrollState != ViewPager.SCROLL_STATE_SETTLING) {
                // When this is skipped, the strip keeps its last values until onPageSelected
                // resets it with zero offset.
                updateIndicator(position, positionOffset);
            }

            // Forwarded even when the indicator update above was skipped.
            if (pageListener != null) {
                pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Shifted before storing the new state so onPageScrolled can compare the last two
            // states.
            previousState = scrollState;
            scrollState = state;

            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Zero offset makes onDraw take the at-rest branch and highlight exactly this tab.
            updateIndicator(position, 0.0f);
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Read by SlidingTabView.bind; the icon fields are drawable resource ids and the colors are
     * ARGB ints.
     */
    public static class TabItem {
        String title;
        int normalColor, selectedColor;
        int normalIconRes;
        int selectedIconRes;

        public TabItem(String title, int normalColor, int selectedColor, int normalIconRes, int selectedIconRes) {
            this.title = title;
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
            this.normalIconRes = normalIconRes;
            this.selectedIconRes = selectedIconRes;
        }
    }

}
