/*
 * Shows a bundled HTML help page in a WebView, with one action-bar button that launches another
 * installed app. onCreate stores the button label and package name from the intent, and
 * onCreateOptionsMenu and openApp read them later.
 */
package com.valletix.jalrorix.ui;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valletix.jalrorix.common.app.AbsActivity;

public class ClockHelpDetailActivity extends AbsActivity {

    private String menuTitle;
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColor));

        WebView webView = new WebView(this);
        setContentView(webView);

        String item = getIntent().getStringExtra("item");
        String title = getIntent().getStringExtra("title");
        menuTitle = getIntent().getStringExtra("menuTitle");
        packageName = getIntent().getStringExtra("packageName");
        setTitle(title);
        // The item extra names a file in the app assets; for example, item "help_a" loads
        // alarm_help/demo/android/help_a.html.
        webView.loadUrl("file:///android_asset/alarm_help/demo/android/" + item + ".html");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 100 ties this button to the check in onOptionsItemSelected.
        menu.add(0, 100, 0, menuTitle).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 100) {
            openApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openApp() {
        PackageManager pm = getPackageManager();
        // Any exception thrown while starting the target app is caught and reported in a toast
        // instead of ending the activity.
        try {
            startActivity(pm.getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            e.printStackTrace();
            toast("无法打开应用");
        }
    }
}
