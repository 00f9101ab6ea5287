/*
 * Web view fragment that only loads or refreshes pages while it is visible to the user, and
 * reports each vertical scroll position to an optional listener. The last requested url is kept so
 * reload can load it again, and the latest scroll offset is cached for getScrollY.
 */
package com.valletix.jalrorix.ui;

import android.os.Bundle;

import com.valletix.jalrorix.common.app.AbsWebViewFragment;
import com.valletix.jalrorix.common.view.CustomWebView;

public class MainWebViewFragment extends AbsWebViewFragment implements CustomWebView.OnWebScrollListener{
    private int scrollY;
    private ScrollYListener scrollYListener;
    private String url;

    /** Receives the web view's vertical scroll position. */
    public interface ScrollYListener {
        void onScrollY(int scrollY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnWebScrollListener(this);
    }

    // Remembers the url; only loads it while the fragment is visible.
    @Override
    protected void loadUrl(String url) {
        // The url is stored even when the load is skipped, so a later reload still has it. Before
        // any load, reload passes null.
        this.url = url;
        if (getUserVisibleHint()) {
            super.loadUrl(url);
        }
    }

    @Override
    public void refresh() {
        if (getUserVisibleHint()) {
            super.refresh();
        }
    }

    public void reload() {
        loadUrl(url);
    }

    public int getScrollY() {
        return scrollY;
    }

    public void setScrollYListener(ScrollYListener scrollYListener) {
        this.scrollYListener = scrollYListener;
    }

    @Override
    public void onWebScroll(int newX, int newY, int oldX, int oldY) {
        scrollY = newY;
        if (scrollYListener != null) {
            scrollYListener.onScrollY(newY);
        }
    }
}
