/*
 * Keeps one of a content view and its error or loading views visible inside a container. State
 * views are added to the container lazily on their first show and afterwards only toggled between
 * VISIBLE and GONE. The Added flags record which views are already in the container, so each is
 * added only once. Each public show method makes its own view visible and hides the others.
 */
package com.jalrorix.tools;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public class StateViewManager {
    private ViewGroup container;
    private View errorView;
    private View loadingView;
    private View emptyView;
    private View placeholderView;
    private View contentView;
    /**
     * These flags guard the hide methods: a view not yet added is left alone, so hiding it before
     * its first show does nothing.
     */
    private boolean errorAdded;
    private boolean loadingAdded;
    private boolean emptyAdded;
    private boolean placeholderAdded;

    public StateViewManager(@NonNull View contentView, @NonNull ViewGroup container) {
        this.contentView = contentView;
        this.container = container;
    }

    public void setErrorView(View errorView) {
        // Replacing a view removes the old one if it was added, and clears the flag so the new
        // view is added on its next show.
        if (errorAdded) {
            container.removeView(this.errorView);
            errorAdded = false;
        }
        this.errorView = errorView;
    }

    public void setLoadingView(View loadingView) {
        if (loadingAdded) {
            container.removeView(this.loadingView);
            loadingAdded = false;
        }
        this.loadingView = loadingView;
    }

    public void showError() {
        // With no error view set, showError changes nothing and the current state stays on screen.
        if (errorView == null) {
            return;
        }
        if (!errorAdded) {
            container.addView(errorView);
            errorAdded = true;
        }
        errorView.setVisibility(View.VISIBLE);
        hideEmpty();
        hidePlaceholder();
        hideLoading();
        hideContent();
    }

    private void hideError() {
        if (errorAdded) {
            errorView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        if (!loadingAdded) {
            container.addView(loadingView);
            loadingAdded = true;
        }
        loadingView.setVisibility(View.VISIBLE);
        hideError();
        hidePlaceholder();
        hideEmpty();
        hideContent();
    }

    private void hideLoading() {
        if (loadingAdded) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void hideEmpty() {
        if (emptyAdded) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void hidePlaceholder() {
        if (placeholderAdded) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    public void showContent() {
        // showContent adds nothing to the container; it only toggles views already there.
        contentView.setVisibility(View.VISIBLE);
        hideLoading();
        hideError();
        hideEmpty();
        hidePlaceholder();
    }

    private void hideContent() {
        contentView.setVisibility(View.GONE);
    }
}
