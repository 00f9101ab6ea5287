/*
 * A vertical RecyclerView that adds load-more triggering and pull-to-refresh gating. When
 * scrolling makes the last adapter position visible, it calls OnMoreListener.onLoadMore on the
 * main thread after a 10 ms timer. The loadingMore flag then blocks further calls until the last
 * item scrolls out of view. After a scroll settles, or the adapter's data count changes,
 * updateRefreshEnabled enables the SwipeRefreshLayout only when the first item is fully visible.
 * setAdapter links a BaseRecyclerAdapter back to this view, and the adapter reads the moreAble
 * flag to decide whether to append load-more rows.
 */
package com.jalrorix.commonlib.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 扩展定制的RecyclerView
 */
public class CRecyclerView extends RecyclerView {

    private static final String TAG = CRecyclerView.class.getName();
    private LinearLayoutManager layoutManager;
    private boolean refreshAble;
    private boolean loading;
    private boolean moreAble;
    private OnMoreListener moreListener;
    private boolean loadingMore;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Uses the context field, so each constructor assigns context before calling this.
     */
    private void init() {
        setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        setItemAnimator(new DefaultItemAnimator());
        setVerticalScrollBarEnabled(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Applies the flag to the refresh layout right away, without checking the scroll position. The
     * next updateRefreshEnabled call narrows it to the top-of-list case.
     */
    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(refreshAble);
        }
    }

    /**
     * Only stores the flag. The adapter reads it in getItemCount, so the change shows up after the
     * next count refresh, such as setDataCount.
     */
    public void setMoreAble(boolean moreAble) {
        this.moreAble = moreAble;
    }

    private BaseRecyclerAdapter adapter;
    private Context context;

    @Override
    public void setAdapter(Adapter recyclerAdapter) {
        // Other adapter types are set but not attached, and the adapter field keeps its previous
        // value.
        if (recyclerAdapter instanceof BaseRecyclerAdapter) {
            adapter = (BaseRecyclerAdapter) recyclerAdapter;
            adapter.attach(this);
        }
        super.setAdapter(recyclerAdapter);
    }

    public CRecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Re-checks the refresh gate only once a scroll has settled.
        if (state == SCROLL_STATE_IDLE) {
            updateRefreshEnabled();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Once the last position is no longer visible, a new arrival at the end may load more.
        if (loadingMore && layoutManager.findLastVisibleItemPosition() != layoutManager.getItemCount() - 1) {
            loadingMore = false;
        }
        if (!moreAble || loading || loadingMore) {
            return;
        }
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 20 rows, a last visible index of 19 triggers load-more and 18 does not.
        if (lastVisibleItemPosition == (totalItemCount - 1)) {
            if (moreListener != null) {
                // Set before scheduling, so scroll events arriving during the 10 ms delay cannot
                // schedule a second call.
                loadingMore = true;
                // The timer delivers onLoadMore on the main thread, outside the current scroll
                // callback.
                Observable.timer(10, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                moreListener.onLoadMore();
                            }
                        });
            } else {
                // With no listener, load-more is turned off until setMoreAble(true) is called
                // again, so the adapter drops its load-more rows on the next count.
                moreAble = false;
            }
        }
    }

    /**
     * Enables refresh only when adapter position 0 is completely visible.
     * findFirstCompletelyVisibleItemPosition returns NO_POSITION (-1) when no item is fully
     * visible, which also disables it.
     */
    public void updateRefreshEnabled() {
        if (refreshLayout == null || !refreshAble) {
            return;
        }
        int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        refreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        this.moreListener = listener;
    }
    
    /**
     * Read by BaseRecyclerAdapter.getItemCount to decide whether load-more rows are counted.
     */
    public boolean getMoreAble() {
        return moreAble;
    }

    public interface OnMoreListener {
        void onLoadMore();
    }
}
