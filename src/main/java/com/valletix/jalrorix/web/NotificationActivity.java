/*
 * Web page for notifications whose back action returns to the app rather than leaving it.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import android.os.Bundle;

import com.valletix.jalrorix.ui.MainActivity;

public class NotificationActivity extends BaseWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleBack() {
        // When MainActivity is not alive, back relaunches the app through its launch intent with
        // no transition, then finishes.
        if (MainActivity.alive) {
            super.handleBack();
        } else {
            final Intent intent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            overridePendingTransition(0, 0);
            startActivity(intent);
            finish();
        }
    }
}
