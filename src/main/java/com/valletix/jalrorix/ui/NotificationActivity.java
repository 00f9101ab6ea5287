/*
 * A web-view screen; when started with a notify_id extra, it resets that notification's stored
 * count to zero.
 */
package com.valletix.jalrorix.ui;

import android.os.Bundle;
import com.valletix.jalrorix.utils.PrefsUtil;
import android.view.MenuItem;

import com.valletix.jalrorix.common.app.BaseWebViewActivity;

public class NotificationActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 stands for an absent extra, and then nothing is reset.
        int id = getIntent().getIntExtra("notify_id", -1);
        if (id != -1) {
            PrefsUtil.setNotificationCount(this, id, 0);
        }
    }

    /**
     * Adds no behaviour beyond the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
