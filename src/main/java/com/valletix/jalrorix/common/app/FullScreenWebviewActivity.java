/*
 * Shows a WebViewFragment under a transparent status bar and toolbar whose background fades to the
 * inherited themeColor as the page scrolls. onCreate lays the window under the status bar, sizes a
 * spacer view to the status bar height, and reads the URL and view names from intent extras. It
 * then reuses or adds the tagged fragment, loads the URL and registers the scroll callback. Page
 * titles are shown in a custom TextView.
 */
package com.valletix.jalrorix.common.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.jalrorix.util.CommonUtils;
import com.valletix.jalrorix.common.view.CustomWebView;

public class FullScreenWebviewActivity extends AbsWebViewActivity {

    private Toolbar toolbar;
    private View statusBar;
    private TextView titleView;
    /**
     * Scroll distance in pixels, 200dp, at which the bars become fully opaque; it must be above 0
     * because the scroll callback divides by it.
     */
    private int maxDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 19–20, tintManager.setStatusBarTintEnabled(false) is called if a tint manager exists. From API 21,
        // content is drawn under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (tintManager != null) tintManager.setStatusBarTintEnabled(false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        maxDistance = CommonUtils.dp2px(getApplicationContext(), 200);

        Intent intent = getIntent();
        String url = intent.getStringExtra("uploadUrl");
        String viewName = intent.getStringExtra("view_name");
        String parentViewName = intent.getStringExtra("parent_view_name");
        setContentView(R.layout.activity_fullscreen_webview);
        statusBar = findViewById(R.id.status_bar_layout);
        // From API 19 the spacer takes the system status bar height so the toolbar sits below it;
        // below that, the layout height is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
            params.height = CommonUtils.getStatusBarHeight(this);
        }
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        titleView = (TextView) findViewById(R.id.title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        if (viewName == null) viewName = "";
        if (parentViewName == null) parentViewName = "";
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("webview_fragment");
        if (fragment == null) {
            fragment = new WebViewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.webview_layout, fragment, "webview_fragment").commit();
        }
        setFragment((WebViewFragment) fragment);
        getFragment().loadUrl(url, viewName, parentViewName);
        // The callback is registered only after the fragment is set, and it relies on maxDistance,
        // which was computed earlier in onCreate.
        getFragment().setScrollChangedCallback(scrollChangedCallback);
    }

    @Override
    public void onSetTitle(String title) {
        titleView.setText(title);
    }

    // fades in the status bar and toolbar background as the page scrolls down
    private CustomWebView.ScrollChangedCallback scrollChangedCallback = new CustomWebView.ScrollChangedCallback() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // Multiplying before dividing keeps the precision, and Math.abs covers negative
            // offsets; with maxDistance 600, t = 150 gives 255*150/600 = 63, and any t of 600 or
            // more gives 255.
            int alpha = 255 * Math.min(Math.abs(t), maxDistance) / maxDistance;
            int color = ColorUtils.setAlphaComponent(themeColor, alpha);
            statusBar.setBackgroundColor(color);
            toolbar.setBackgroundColor(color);
        }
    };
}
