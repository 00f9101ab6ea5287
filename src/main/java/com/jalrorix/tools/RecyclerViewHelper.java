/*
 * Switches a RecyclerView between its list, a loading view and an error view, depending on the
 * adapter's item count. An AdapterDataObserver attached through setAdapter reruns one decision on
 * every adapter change and on each call to showLoading, hideLoading, showNetworkError, showNoData
 * or showDefault. That decision reads two pieces of shared state, the loading flag and emptyType.
 * The state views come from initViews and are shown through a StateViewManager, which adds them to
 * the given container.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrorix.commonlib.R;

public class RecyclerViewHelper {
    private StateViewManager stateViews;
    private RecyclerView.AdapterDataObserver observer;
    private TextView emptyTextView;
    private Button retryButton;
    private RetryListener retryButtonListener;
    private ImageView statusImage;
    private String noNetworkText = "当前无网络，请检查网络连接！";
    private String emptyText = "没有数据";
    private ViewGroup container;
    /**
     * Chooses what an empty list shows: DEFAULT keeps the list itself visible, while NETWORK_ERROR
     * and NO_DATA show the error view with their own text and animation.
     */
    private EmptyType emptyType = EmptyType.DEFAULT;
    private boolean loading = false;
    private int networkErrorGif = R.drawable.common_network_error_gif;
    private int noDataGif = R.drawable.common_nodata_gif;
    /**
     * When true, one adapter item is a header, so an item count of one counts as empty.
     */
    private boolean headerEnabled = false;

    private RecyclerView recyclerView;
    private Context context;

    public RecyclerViewHelper(Context context, RecyclerView recyclerView, ViewGroup container) {
        this.container = container;
        this.recyclerView = recyclerView;
        this.context = context;
        // The RecyclerView is the content view, toggled against the error and loading views placed
        // in container.
        stateViews = new StateViewManager(recyclerView, container);
        initViews();
    }

    //列表自带header时传true
    public RecyclerViewHelper(Context context, RecyclerView recyclerView, ViewGroup container, boolean headerEnabled) {
        this.container = container;
        this.recyclerView = recyclerView;
        this.context = context;
        this.headerEnabled = headerEnabled;
        stateViews = new StateViewManager(recyclerView, container);
        initViews();
    }

    /**
     * Inflates both state views with attachToRoot false; StateViewManager adds them to the
     * container only when each is first shown. It must run after stateViews is created, and both
     * constructors keep that order.
     */
    private void initViews() {
        View errorView = LayoutInflater.from(context).inflate(R.layout.common_error_view, container, false);
        View loadingView = LayoutInflater.from(context).inflate(R.layout.common_loading_view, container, false);
        stateViews.setErrorView(errorView);
        stateViews.setLoadingView(loadingView);
        statusImage = (ImageView) errorView.findViewById(R.id.networkErrImg);
        emptyTextView = (TextView) errorView.findViewById(R.id.networkErrText);
        retryButton = (Button) errorView.findViewById(R.id.freshBtn);
        // Clicks go to whatever listener is set when the click happens, so setRetryListener may be
        // called after construction.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryButtonListener != null) {
                    retryButtonListener.onRetry();
                }
            }
        });

        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Example: with headerEnabled true and getItemCount() returning 1, only the header
                // is present, so the list is treated as empty.
                int headerCount = headerEnabled ? 1 : 0;
                if (adapter.getItemCount() == headerCount) {
                    //先判断是否loading
                    if (loading) {
                        stateViews.showLoading();
                    } else {
                        //显示错误
                        stateViews.showError();
                        // In DEFAULT, showContent runs right after showError, so the error view
                        // ends up hidden and the empty list stays visible.
                        if (emptyType == EmptyType.DEFAULT) {
                            //显内容
                            stateViews.showContent();
                        } else {
                            // The retry button appears only when a RetryListener has been set
                            // before this change runs.
                            if (retryButtonListener != null) {
                                retryButton.setVisibility(View.VISIBLE);
                            } else {
                                retryButton.setVisibility(View.GONE);
                            }
                            // Each branch sets its message and uses Glide to load the matching
                            // animated drawable into the status image.
                            if (emptyType == EmptyType.NETWORK_ERROR) {
                                emptyTextView.setText(noNetworkText);
                                com.bumptech.glide.Glide.with(RecyclerViewHelper.this.context).load(networkErrorGif).into(statusImage);
                            } else if (emptyType == EmptyType.NO_DATA) {
                                emptyTextView.setText(emptyText);
                                com.bumptech.glide.Glide.with(RecyclerViewHelper.this.context).load(noDataGif).into(statusImage);
                            }

                        }
                    }

                } else {
                    // A non-empty list always shows content whatever loading or emptyType hold, so
                    // those states only matter while the list is empty.
                    stateViews.showContent();
                }
            }

            // Every finer-grained notification funnels into onChanged, since the chosen state
            // depends only on the total count.
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onChanged();
            }
        };
    }


    public void setAdapter(RecyclerView.Adapter adapter) {
        // Detaching the observer from the previous adapter stops that adapter's changes from
        // toggling views for a list no longer shown.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().unregisterAdapterDataObserver(observer);
        }
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(observer);
        // Runs the decision once right away, so the state matches the new adapter's current count
        // without waiting for a notification.
        observer.onChanged();
    }

    /**
     * Takes effect on the next onChanged, for example from showNoData.
     */
    public void setEmptyText(String text) {
        this.emptyText = text;
    }

    public void showNetworkError() {
        // Each show method sets emptyType and reruns onChanged at once; with a non-empty list the
        // content is still shown.
        this.emptyType = EmptyType.NETWORK_ERROR;
        observer.onChanged();
    }

    public void showNoData() {
        this.emptyType = EmptyType.NO_DATA;
        observer.onChanged();
    }

    public void showDefault() {
        this.emptyType = EmptyType.DEFAULT;
        observer.onChanged();
    }

    /**
     * The listener also decides retry button visibility, which is applied on the next onChanged.
     */
    public void setRetryListener(RetryListener listener) {
        retryButtonListener = listener;
    }

    public void showLoading() {
        // While the list is empty, loading takes priority over emptyType; hideLoading clears it
        // and reruns onChanged so the stored emptyType applies again.
        loading = true;
        observer.onChanged();
    }

    public void hideLoading() {
        loading = false;
        observer.onChanged();
    }

    public interface RetryListener {
        void onRetry();
    }

    public enum EmptyType {
        DEFAULT,
        NETWORK_ERROR,
        NO_DATA,
    }
}
