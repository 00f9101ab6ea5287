// Stand-in for DiscreteScrollView of the DiscreteScrollView library (not served by any registry).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal RecyclerView that always comes to rest with one item in the middle (the current item). Items are
 * padded so that the first and the last can reach the middle too; the transformer is applied to every item as the
 * list moves, and listeners hear of scrolls and of a new current item.
 */
public class DiscreteScrollView extends RecyclerView {
    private static final int NO_POSITION = RecyclerView.NO_POSITION;

    private final LinearLayoutManager layoutManager;
    private DiscreteScrollItemTransformer itemTransformer;
    private int transitionTimeMillis = 150;
    private int offscreenItems;
    private int currentPosition = NO_POSITION;
    private int scrollStartPosition = NO_POSITION;
    private final List<OnItemChangedListener> onItemChangedListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener> scrollStateChangeListeners = new ArrayList<>();

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes in attrs only go to RecyclerView in this stub, so the library's own attributes,
     * such as its orientation, are not read, and the list is always horizontal.
     */
    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out offscreenItems more items on each side than are visible.
                return offscreenItems * getWidth();
            }

            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (padding() < 0) {
                            return;
                        }
                        applyTransformer();
                        if (getScrollState() == SCROLL_STATE_IDLE) {
                            updateCurrentItem();
                        }
                    }
                });
            }
        };
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        setHasFixedSize(true);
        // A fling may carry the list past several items here, as LinearSnapHelper allows, whereas
        // the library by default moves at most one item per fling.
        new LinearSnapHelper() {
            @Override
            protected LinearSmoothScroller createSnapScroller(RecyclerView.LayoutManager lm) {
                return new CenterScroller(getContext());
            }
        }.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING && scrollStartPosition == NO_POSITION) {
                    scrollStartPosition = currentPosition;
                    ViewHolder holder = holderAt(currentPosition);
                    if (holder != null) {
                        for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                            listener.onScrollStart(holder, currentPosition);
                        }
                    }
                } else if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                    if (scrollStartPosition != NO_POSITION) {
                        scrollStartPosition = NO_POSITION;
                        ViewHolder holder = holderAt(currentPosition);
                        if (holder != null) {
                            for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                                listener.onScrollEnd(holder, currentPosition);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
                if (scrollStateChangeListeners.isEmpty() || dx == 0 || currentPosition == NO_POSITION) {
                    return;
                }
                View current = layoutManager.findViewByPosition(currentPosition);
                if (current == null || current.getWidth() == 0) {
                    return;
                }
                // Negative while the next item (to the right) comes in, positive for the previous one.
                float position = -offsetFromCenter(current) / (float) current.getWidth();
                int newPosition = position < 0 ? currentPosition + 1 : currentPosition - 1;
                for (ScrollStateChangeListener listener : new ArrayList<>(scrollStateChangeListeners)) {
                    listener.onScroll(Math.max(-1f, Math.min(1f, position)), currentPosition, newPosition,
                            holderAt(currentPosition), holderAt(newPosition));
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pads both ends by half the free width, so that the first and last items can stand in the middle.
        if (getChildCount() > 0 && getChildAt(0).getWidth() > 0 && padding() < 0) {
            int pad = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
            layoutManager.scrollToPositionWithOffset(currentPosition == NO_POSITION ? 0 : currentPosition, 0);
            // a layout asked for inside onLayout is dropped when this layout ends: lay out again after it
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /** The padding each end has when it centres the items, or -1 while it does not (yet). */
    private int padding() {
        if (getChildCount() == 0 || getChildAt(0).getWidth() == 0) {
            return -1;
        }
        int pad = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
        return getPaddingLeft() == pad && getPaddingRight() == pad ? pad : -1;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyTransformer();
    }

    public void setItemTransitionTimeMillis(int millis) {
        this.transitionTimeMillis = millis;
    }

    public void setOffscreenItems(int items) {
        this.offscreenItems = items;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentPosition == NO_POSITION ? 0 : currentPosition;
    }

    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        onItemChangedListeners.add(listener);
    }

    public void addScrollStateChangeListener(@NonNull ScrollStateChangeListener<?> listener) {
        scrollStateChangeListeners.add(listener);
    }

    @Override
    public void scrollToPosition(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
        currentPosition = position;
        post(new Runnable() {
            @Override
            public void run() {
                notifyCurrentItemChanged();
            }
        });
    }

    @Override
    public void smoothScrollToPosition(int position) {
        CenterScroller scroller = new CenterScroller(getContext());
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() > 0) {
                itemTransformer.transformItem(child, offsetFromCenter(child) / (float) child.getWidth());
            }
        }
    }

    /** How far the centre of the child lies right of the centre of the list, in pixels. */
    private float offsetFromCenter(View child) {
        float childCenter = (child.getLeft() + child.getRight()) / 2f;
        float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        return childCenter - center;
    }

    /** Takes the item nearest the middle as the current one and tells the listeners if it changed. */
    private void updateCurrentItem() {
        View nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(offsetFromCenter(child));
            if (distance < best) {
                best = distance;
                nearest = child;
            }
        }
        if (nearest == null) {
            return;
        }
        int position = getChildAdapterPosition(nearest);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            notifyCurrentItemChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyCurrentItemChanged() {
        ViewHolder holder = holderAt(currentPosition);
        for (OnItemChangedListener listener : new ArrayList<>(onItemChangedListeners)) {
            listener.onCurrentItemChanged(holder, currentPosition);
        }
    }

    @Nullable
    private ViewHolder holderAt(int position) {
        return position == NO_POSITION ? null : findViewHolderForAdapterPosition(position);
    }

    /** Scrolls so that the target item ends in the middle, taking the transition time per item. */
    private class CenterScroller extends LinearSmoothScroller {
        CenterScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            int itemWidth = getChildCount() > 0 ? Math.max(1, getChildAt(0).getWidth()) : Math.max(1, getWidth());
            return Math.max(1, (int) ((long) transitionTimeMillis * Math.abs(dx) / itemWidth));
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        /** currentItemHolder may be null when the current item is not laid out. */
        void onCurrentItemChanged(@Nullable T currentItemHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }
}
