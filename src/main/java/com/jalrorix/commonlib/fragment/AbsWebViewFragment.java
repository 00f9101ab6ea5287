/*
 * createContentView builds one CommonWebView and sends each command the page posts to
 * handleJsonAction. Its clients track whether the current main-frame load failed, and the
 * registered load listeners run only after a load that did not fail. loadData opens an address
 * with an optional Referer header, while loadUrl sends javascript: addresses straight to the view.
 * Messages to the page are built by send as a JSON object whose first key is command, then handed
 * to callbackJson. The view exists only between createContentView and onDestroyView, so every
 * method that touches it first checks it for null.
 */
package com.jalrorix.commonlib.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.jalrorix.commonlib.view.CommonWebView;
import com.jalrorix.tools.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A web page of the app in a {@link CommonWebView}: it loads the page's address, runs the commands the page
 * posts, and passes the app's messages and results on to the page.
 */
public class AbsWebViewFragment extends AbsFragment {
    public interface OnLoadedListener {
        void onLoaded();
    }

    public interface OnPageLoadListener {
        void onPageLoaded();
    }

    public interface PageLoadCallback {
        void onPageLoaded();
    }

    public interface PageReadyListener {
        void onPageReady();
    }

    /**
     * Null before createContentView and again after onDestroyView.
     */
    private CommonWebView webView;
    /**
     * Run in the order they were added, after every load that finishes without a main-frame error.
     * Only the OnLoadedListener entry is ever removed, so calling the other setters twice makes
     * both copies run.
     */
    private final List<Runnable> loadedListeners = new ArrayList<>();
    /**
     * Kept so that the next setOnLoadedListener call can remove this wrapper; there is at most one
     * OnLoadedListener at a time.
     */
    private Runnable onLoadedRunnable;
    private boolean fullscreenVideo;
    /**
     * Cleared when a page starts, set on a main-frame error, and read when the page finishes; it
     * stops the listeners from running over the error view.
     */
    private boolean loadFailed;

    public CommonWebView getWebView() {
        return webView;
    }

    public void setOnLoadedListener(final OnLoadedListener listener) {
        // On the first call this is null, and removing null finds nothing, so the list is
        // unchanged.
        loadedListeners.remove(onLoadedRunnable);
        onLoadedRunnable = new Runnable() {
            @Override
            public void run() {
                listener.onLoaded();
            }
        };
        loadedListeners.add(onLoadedRunnable);
    }

    public void setOnPageLoadListener(final OnPageLoadListener listener) {
        loadedListeners.add(new Runnable() {
            @Override
            public void run() {
                listener.onPageLoaded();
            }
        });
    }

    public void setPageLoadCallback(final PageLoadCallback callback) {
        loadedListeners.add(new Runnable() {
            @Override
            public void run() {
                callback.onPageLoaded();
            }
        });
    }

    public void setPageReadyListener(final PageReadyListener listener) {
        loadedListeners.add(new Runnable() {
            @Override
            public void run() {
                listener.onPageReady();
            }
        });
    }

    /** A page that plays its video full screen lets it start without a tap. */
    public void setFullscreenVideo(boolean fullscreenVideo) {
        this.fullscreenVideo = fullscreenVideo;
        // Before the view exists the value is only stored; createContentView applies it when it
        // builds the view.
        if (webView != null) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(!fullscreenVideo);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        webView = new CommonWebView(container.getContext());
        // When getType() returns 2, the view has a transparent background, so whatever lies behind
        // it shows through.
        if (getType() == 2) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.getSettings().setMediaPlaybackRequiresUserGesture(!fullscreenVideo);
        webView.setCommandListener(new CommonWebView.CommandListener() {
            @Override
            public void onCommand(String json) {
                handleJsonAction(json);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app's pages stay here; other schemes (tel:, market:, another app) open outside.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load http and https addresses itself.
                    return false;
                }
                IntentUtil.openUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for images, scripts and other subresources are ignored, so one failed
                // image does not replace the page with the error view.
                if (request.isForMainFrame()) {
                    loadFailed = true;
                    showErrorView("网络加载出错，点我重试~");
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The listeners are skipped when context is null or the load failed, which leaves
                // the error view in place.
                if (context == null || loadFailed) {
                    return;
                }
                hideLoading();
                hideErrorView();
                // The loop runs over a copy, so a listener that registers or replaces another
                // listener while it runs cannot break the iteration.
                for (Runnable listener : new ArrayList<>(loadedListeners)) {
                    listener.run();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are empty or start with http keep the current title, so an address
                // is never shown as the screen title.
                if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                    setTitleText(title);
                }
            }
        });
        return webView;
    }

    @Override
    protected void loadData(String url) {
        if (webView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            hideLoading();
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // The header map stays empty when there is no referer, and the page loads without one.
        if (!TextUtils.isEmpty(getReferer())) {
            headers.put("Referer", getReferer());
        }
        webView.loadUrl(url, headers);
    }

    @Override
    public void setUrl(String url) {
        super.setUrl(url);
        // A page already on screen goes to the new address at once.
        if (webView != null && context != null) {
            refresh(true);
        }
    }

    /** Runs a script in the page ("javascript:..."), or goes to another address. */
    @Override
    public void loadUrl(String url) {
        // Script addresses bypass super.loadUrl and run in the current page, which is not
        // replaced.
        if (url != null && url.startsWith("javascript:")) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        } else {
            super.loadUrl(url);
        }
    }

    public void refresh() {
        refresh(true);
    }

    public void refresh(String viewName, String url) {
        updateView(viewName, url);
    }

    /** Loads the page again, from the network when forced. */
    public void reload(boolean force) {
        if (webView == null) {
            return;
        }
        if (force) {
            // clearCache(true) also deletes the cached files on disk, so the reload fetches
            // everything from the network.
            webView.clearCache(true);
        }
        webView.reload();
    }

    /** Back within the page's history, or the screen's own back when there is none. */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (activity != null) {
            activity.handleBack();
        }
    }

    @Override
    protected void onNativeMessage(String message) {
        if (webView != null) {
            webView.sendMessage(message);
        }
    }

    private void send(String command, Object... keyValues) {
        // A LinkedHashMap keeps command as the first key, followed by the pairs in the order they
        // were given.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("command", command);
        // Arguments are read as key, value pairs, and a trailing key without a value is dropped;
        // send("x", "a", 1, "b") gives {"command":"x","a":1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        callbackJson(new Gson().toJson(map));
    }

    /** Tells the page that its screen went to the back ("pause") or came to the front ("resume"). */
    public void notifyPageState(String state) {
        send("page_state", "state", state);
    }

    public void onEvalCommitted() {
        send("eval_committed");
    }

    public void reportPlayProgress(String url, String sayType, String position, boolean playing) {
        // playing goes out as a JSON boolean, and the other values as strings.
        send("play_progress", "url", url, "say_type", sayType, "position", position, "playing", playing);
    }

    public void reportPlayEnd(String url, String sayType, String duration) {
        send("play_end", "url", url, "say_type", sayType, "duration", duration);
    }

    public void onPortrait() {
        send("orientation", "orientation", "portrait");
    }

    public void onLandscape() {
        send("orientation", "orientation", "landscape");
    }

    /** Asks the interrupt page to show interrupt id, drawn at the given size (width, height). */
    public void showInterrupt(int id, int[] size) {
        // With no size, width and height are both sent as 0; size {320, 180} sends width 320 and
        // height 180.
        send("show_interrupt", "id", id, "width", size == null ? 0 : size[0], "height", size == null ? 0 : size[1]);
    }

    public void showInterruptData(int id, int[] size) {
        // Sends exactly the same message as showInterrupt.
        showInterrupt(id, size);
    }

    public void closeInterrupt() {
        send("close_interrupt");
    }

    public void onInterruptClosed() {
        send("interrupt_closed");
    }

    /** Gives the page what the user shares from another app, for it to post. */
    public void share(String from, String imgUrl, String targetUrl, String title, String titleFriend, String text) {
        send("share_info", "from", from, "imgurl", imgUrl, "url", targetUrl, "title", title,
                "title_friend", titleFriend, "text", text);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // The command listener is cleared before destroy, so the view no longer holds a
            // reference back to this fragment.
            webView.setCommandListener(null);
            webView.destroy();
            webView = null;
        }
    }
}
