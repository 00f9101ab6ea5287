package com.valletix.jalrorix.web;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * The web screen with the title bar hidden: one page, shown like {@link BaseWebViewActivity}'s
 * "fullscreen_notitle" template, whatever template the opener gives.
 */
@Route(path = "/jalrorix/openHideWebView")
public class HideWebViewActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("template", "fullscreen_notitle");
        super.onCreate(savedInstanceState);
    }
}
