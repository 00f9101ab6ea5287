/*
 * A row that inflates nothing and hides itself, so it takes no space. With no avatar or nick
 * views, the base class skips the user info provider and setShowUserNick does nothing.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.Message;

/** A message that is sent but not shown: the row takes no room. */
public class EaseChatRowBlank extends EaseChatRow {

    public EaseChatRowBlank(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        setVisibility(GONE);
    }

    @Override
    protected void onFindViewById() {
    }

    @Override
    protected void onSetUpView() {
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
