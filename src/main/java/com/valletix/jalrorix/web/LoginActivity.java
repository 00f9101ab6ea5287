/*
 * Shows the web login page and reports the outcome to other packages through a START_LOGIN_RESULT
 * broadcast. A user who is already logged in gets the success broadcast, with user info, at once,
 * and the page closes.
 */
package com.valletix.jalrorix.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.utils.PackageBroadcaster;

public class LoginActivity extends BaseWebViewActivity {
    /**
     * Set when onCreate has already sent the result, so onDestroy does not send a second one.
     */
    private boolean loginHandled;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Written into the launching intent before super.onCreate, so the page URL is in place
        // when the base setup runs.
        getIntent().putExtra("url",
                AppUtils.getHttpBaseUrl(this) + "/auth/loginpage");
        super.onCreate(savedInstanceState);
        // Checked after the base setup. A logged-in user skips the page: success is broadcast and
        // the activity finishes right away.
        if (com.jalrorix.util.AppUtils.isLoggedIn(this)) {
            Intent intent = new Intent("jalrorix.intent.action.START_LOGIN_RESULT");
            intent.putExtra("result_code", 1);
            intent.putExtra("result_message", "ok");
            intent.putExtra("login_data", PackageBroadcaster.getUserInfoJson(this));
            PackageBroadcaster.broadcastToPackages(this, intent);
            loginHandled = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each login sends exactly one START_LOGIN_RESULT broadcast: either from onCreate or here.
        // A configuration change leaves it to the recreated page.
        if (loginHandled || isChangingConfigurations()) return;
        if (com.jalrorix.util.AppUtils.isLoggedIn(this)) {
            Intent intent = new Intent("jalrorix.intent.action.START_LOGIN_RESULT");
            intent.putExtra("result_code", 1);
            intent.putExtra("result_message", "ok");
            intent.putExtra("login_data", PackageBroadcaster.getUserInfoJson(this));
            PackageBroadcaster.broadcastToPackages(this, intent);
        } else {
            Intent intent = new Intent("jalrorix.intent.action.START_LOGIN_RESULT");
            intent.putExtra("result_code", 0);
            intent.putExtra("result_message", "fail");
            PackageBroadcaster.broadcastToPackages(this, intent);
        }
    }
}
