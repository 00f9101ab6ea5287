package com.easemob.easeui.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.easemob.easeui.controller.EaseUI;
import com.jalrorix.commonlib.activity.BaseActivity2;

/**
 * Base of the customer-service screens: the app's bars, toasts, progress and dialogs, a text menu on
 * the action bar, and the foreground record that decides between in-chat display and notifications.
 */
public class EaseBaseActivity extends BaseActivity2 {

    private String menuText;
    private boolean menuAlways;
    private View.OnClickListener menuListener;

    @Override
    protected void onResume() {
        super.onResume();
        EaseUI.getInstance().pushActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EaseUI.getInstance().popActivity(this);
    }

    /** A text button on the action bar; always shown when showAlways, else when there is room. */
    public void setMenu(String text, boolean showAlways, View.OnClickListener listener) {
        menuText = text;
        menuAlways = showAlways;
        menuListener = listener;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menuListener != null) {
            menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, menuText)
                    .setShowAsAction(menuAlways ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM);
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

    /**
     * Asked by the transfer hint in the chat; the chat screen sends the transfer request.
     */
    public void sendTransferToKefuMessage() {
    }
}
