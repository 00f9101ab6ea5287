/*
 * Controls the loading and error overlays inside a given container, found there by resource id.
 * The error overlay serves both the network-failure state and the empty state, switching the GIF
 * and the message. Its refresh button forwards clicks to an optional RetryListener. The show and
 * hide methods change only their own view, so callers must hide one state before showing another.
 */
package com.valletix.jalrorix.nativepage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valletix.jalrorix.R;

public class LoadStateView {
    private View loadingView;
    private View errorView;
    private ImageView errorImage;
    private TextView errorText;
    private Context context;
    private RetryListener retryListener;
    /**
     * Both GIFs load into the same errorImage, so the last show call decides which one is visible.
     */
    private int errorGifRes = R.drawable.common_network_error_gif;
    private int emptyGifRes = R.drawable.common_nodata_gif;
    private ViewGroup container;
    /**
     * The message shown with the network-error image.
     */
    private String networkErrorMessage = "当前无网络，请检查网络连接！";
    /**
     * Empty by default, so showNoData shows the image with blank text.
     */
    private String emptyMessage = "";

    public LoadStateView(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        // The container must already hold the loading view, the error view and the error view's
        // children. The lookups dereference errorView right away.
        bindViews();
    }

    private void bindViews() {
        loadingView = container.findViewById(R.id.loading_view);

        errorView = container.findViewById(R.id.error_view);
        errorImage = (ImageView) errorView.findViewById(R.id.networkErrImg);
        errorText = (TextView) errorView.findViewById(R.id.networkErrText);
        Button freshBtn = (Button) errorView.findViewById(R.id.freshBtn);
        freshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after construction. A click
                // before setRetryListener does nothing.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        // Passing the drawable id as an Integer makes Glide load it as a resource.
        Glide.with(context).load(Integer.valueOf(errorGifRes)).into(errorImage);
        errorText.setText(networkErrorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    public void showNoData() {
        Glide.with(context).load(Integer.valueOf(emptyGifRes)).into(errorImage);
        errorText.setText(emptyMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    public interface RetryListener {
        void onRetry();
    }
}
