package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.Message;

/** Rows of the message kinds that a chat renders itself; type 0 and a null row leave the default. */
public interface EaseCustomChatRowProvider {
    int getCustomChatRowTypeCount();

    int getCustomChatRowType(Message message);

    EaseChatRow getCustomChatRow(Message message, int position, BaseAdapter adapter);
}
