/*
 * Shows a bundled HTML help page, chosen by the item extra, in a full-screen WebView titled from
 * the title extra, with toolbar menu text that launches the app named by the packageName extra.
 */
package com.valletix.jalrorix.clock;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valletix.jalrorix.base.ToolbarActivity;

public class ClockHelpDetailActivity extends ToolbarActivity {

    /**
     * Kept in fields because the menu click runs after onCreate has returned.
     */
    private String packageName;
    private String menuTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String item = getIntent().getStringExtra("item");
        String title = getIntent().getStringExtra("title");
        menuTitle = getIntent().getStringExtra("menuTitle");
        packageName = getIntent().getStringExtra("packageName");
        setTitle(title);
        webView.loadUrl("file:///android_asset/alarm_help/demo/android/" + item + ".html");
        showMenuText(menuTitle, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
            }
        });
    }

    /**
     * Any exception from resolving or starting the launch intent is logged and reported with a
     * toast instead of crashing the screen.
     */
    private void openApp() {
        PackageManager packageManager = getPackageManager();
        try {
            startActivity(packageManager.getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            e.printStackTrace();
            toast("无法打开应用");
        }
    }
}
