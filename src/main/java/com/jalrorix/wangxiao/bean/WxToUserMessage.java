/*
 * Renders a private message in the chat: the text is stored with a fixed prefix at construction,
 * and the message type depends on whether the user sent it.
 */
package com.jalrorix.wangxiao.bean;

import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;

public class WxToUserMessage extends WxMessage {

    /**
     * The send and receive ids let the chat list choose different layouts for each direction.
     */
    public static final int WX_TO_USER_MESSAGE_SEND = 1025;
    public static final int WX_TO_USER_MESSAGE_RECEIVE = 1026;
    public String text;

    public WxToUserMessage(String sender, String faceUrl, String text, boolean isSelf) {
        super(sender, faceUrl, isSelf);
        // The prefix is added once here, so text already holds the displayed form; a null text
        // becomes the string "null".
        this.text = "(私信):" + text;
    }

    public WxToUserMessage(String sender, String faceUrl, String name, String text, boolean isSelf) {
        super(sender, faceUrl, isSelf);
        // This form puts name between the prefix and the colon, as in prefix, then name, then ":",
        // then text.
        this.text = "(私信)" + name + ":" + text;
    }

    @Override
    public int getMessageType() {
        // Sent messages use the send id and received ones the receive id.
        if (isSelf) {
            return WX_TO_USER_MESSAGE_SEND;
        } else {
            return WX_TO_USER_MESSAGE_RECEIVE;
        }
    }

    @Override
    public void showMessage(BaseMessageViewHolder holder) {
        super.showMessage(holder);
        if (holder instanceof BaseMessageViewHolder.TextMessageViewHolder) {
            BaseMessageViewHolder.TextMessageViewHolder viewHolder = (BaseMessageViewHolder.TextMessageViewHolder) holder;
            viewHolder.messageText.setText(text);
            // 0xffff0000 is opaque red in ARGB, so private messages stand out from the normal text
            // colour.
            viewHolder.messageText.setTextColor(0xffff0000);
        }
    }
}
