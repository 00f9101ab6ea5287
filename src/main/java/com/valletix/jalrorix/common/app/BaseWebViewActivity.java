/*
 * Hosts a WebViewFragment under a toolbar colored with the inherited themeColor, with a back arrow
 * tinted to the title color. The URL and view names come from intent extras. Null view names
 * become empty strings, while a null URL is passed as is. A fragment restored under the
 * "webview_fragment" tag is reused, and the URL is loaded into it. Titles reported through
 * onSetTitle become the activity title.
 */
package com.valletix.jalrorix.common.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import com.valletix.jalrorix.R;
import com.jalrorix.util.CommonUtils;

/**
 * 普通的webview Activity，支持标题栏变色
 */
public class BaseWebViewActivity extends AbsWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("uploadUrl");
        String viewName = intent.getStringExtra("view_name");
        String parentViewName = intent.getStringExtra("parent_view_name");
        setContentView(R.layout.activity_base_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        Drawable drawable = android.support.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, getTheme());
        drawable = CommonUtils.tintDrawable(drawable, ContextCompat.getColor(this, R.color.actionbar_title_color));
        toolbar.setNavigationIcon(drawable);
        toolbar.setBackgroundColor(themeColor);
        // The toolbar is styled before it becomes the action bar, and getSupportActionBar is
        // null-checked before the up arrow is enabled.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        if (viewName == null) viewName = "";
        if (parentViewName == null) parentViewName = "";
        // Reusing the restored tagged fragment keeps recreation from stacking a second
        // WebViewFragment in webview_layout.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("webview_fragment");
        if (fragment == null) {
            fragment = new WebViewFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.webview_layout, fragment, "webview_fragment").commit();
        }
        setFragment((WebViewFragment) fragment);
        getFragment().loadUrl(url, viewName, parentViewName);
    }

    @Override
    public void onSetTitle(String title) {
        setTitle(title);
    }
}
