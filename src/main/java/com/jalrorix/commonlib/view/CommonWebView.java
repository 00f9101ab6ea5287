package com.jalrorix.commonlib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of the app's pages. A page sends commands to the app with
 * {@code window.jalrorix.postMessage(json)}; the app answers by calling the page's
 * {@code window.onNativeMessage(json)}.
 */
public class CommonWebView extends WebView {
    public static final String BRIDGE_NAME = "jalrorix";

    public interface CommandListener {
        void onCommand(String json);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CommandListener commandListener;

    public CommonWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
    }

    /** Hands a JSON message to the page, if it listens. */
    public void sendMessage(String json) {
        evaluateJavascript("window.onNativeMessage && window.onNativeMessage(" + json + ")", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void postMessage(final String json) {
            // Called on the WebView's own thread; commands touch views, so they run on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (commandListener != null) {
                        commandListener.onCommand(json);
                    }
                }
            });
        }
    }
}
