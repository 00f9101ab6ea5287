package com.tencent.qcloud.timchat.ui;

import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalrorix.commonlib.activity.BaseActivity;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.tencent.qcloud.timchat.timevent.ImOfflineEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the IM screens: the app's BaseActivity (bars, progress, dialogs, EventBus), a segment
 * control in place of the title and an image menu on the action bar. When the IM session ends (signed
 * in elsewhere, signature expired) the screen in front shows why and closes the IM screens.
 */
public abstract class BaseImActivity extends BaseActivity {

    protected SegmentControl segmentControl;
    private int menuImage;
    private View.OnClickListener menuListener;
    private boolean inFront;

    /** Shows the segments in place of the title. */
    protected void initSegmentControl(SegmentControl.OnSegmentControlClickListener listener, String[] texts) {
        segmentControl = new SegmentControl(this);
        segmentControl.setText(texts);
        segmentControl.setOnSegmentControlClickListener(listener);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(segmentControl, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    /** An image button at the end of the action bar; the listener gets the button's view. */
    protected void setImgMenu(int imageRes, View.OnClickListener listener) {
        menuImage = imageRes;
        menuListener = listener;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuListener != null) {
            menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, "")
                    .setIcon(menuImage)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.button1 && menuListener != null) {
            View anchor = findViewById(android.R.id.button1);
            menuListener.onClick(anchor != null ? anchor : getWindow().getDecorView());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImOffline(ImOfflineEvent event) {
        if (inFront) {
            FinishDialogActivity.open(this, event.statusDesc);
        }
    }
}
