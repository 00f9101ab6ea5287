/*
 * Common contract for chat messages: draw into a holder, and report a view type and a flag.
 */
package com.tencent.qcloud.timchat.message;

import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;

public interface Msg {
    void showMessage(BaseMessageViewHolder holder);

    int getMessageType();

    boolean isWangxia();
}
