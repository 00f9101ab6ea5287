/*
 * Displays a system notice in the chat list: it always renders as a message received from the
 * given sender and sets the supplied styled text into text holders.
 */
package com.jalrorix.wangxiao.bean;

import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;

public class WxSystemMessage extends WxMessage {

    private CharSequence charSequence;
    /**
     * View-type id returned by getMessageType, so the chat list can pick the layout for this
     * message.
     */
    public static final int WX_SYSTEM_MESSAGE_RECEIVE = 1028;

    public WxSystemMessage(String sender, String faceUrl, CharSequence charSequence) {
        // isSelf is fixed to false, so the base class shows the sender name and faceUrl avatar.
        super(sender, faceUrl, false);
        this.charSequence = charSequence;
    }

    @Override
    public void showMessage(BaseMessageViewHolder holder) {
        super.showMessage(holder);
        // Text is set after the base rendering; holders other than text holders show no body.
        if (holder instanceof BaseMessageViewHolder.TextMessageViewHolder) {
            BaseMessageViewHolder.TextMessageViewHolder viewHolder = (BaseMessageViewHolder.TextMessageViewHolder) holder;
            viewHolder.messageText.setText(charSequence);
        }
    }

    @Override
    public int getMessageType() {
        return WX_SYSTEM_MESSAGE_RECEIVE;
    }
}
