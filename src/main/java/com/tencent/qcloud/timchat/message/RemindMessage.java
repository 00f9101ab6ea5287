/*
 * Shows a reminder notice, whose text is the payload's remind_message, inside a plain text bubble.
 * One constructor wraps a received TIMMessage with its decoded payload. The other builds an
 * outgoing message by serialising the payload to JSON inside a single custom element.
 */
package com.tencent.qcloud.timchat.message;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.MessageFactory;

public class RemindMessage extends NTimMessage {
    private String TAG = getClass().getSimpleName();
    protected TimCustomInfo customInfo;

    public RemindMessage(TIMMessage message, TimCustomInfo customInfo) {
        super();
        this.message = message;
        this.customInfo = customInfo;
    }

    /**
     * The outgoing message holds exactly one custom element whose data is the Gson JSON of the
     * payload, turned into bytes by getBytes with the platform default charset.
     */
    public RemindMessage(TimCustomInfo customInfo) {
        super();
        this.customInfo = customInfo;
        message = new TIMMessage();
        String msgCustom = new Gson().toJson(customInfo);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msgCustom.getBytes());
        message.addElement(elem);
    }

    @Override
    public void showMessage(BaseMessageViewHolder vh) {
        super.showMessage(vh);
        if (vh.chatContext.getActivity() == null || vh.chatContext.getActivity().isFinishing()) {
            return;
        }
        // Reuses the text holder, and the shown text is getSummary, so the bubble and the
        // conversation preview show the same string.
        if (vh instanceof BaseMessageViewHolder.TextMessageViewHolder) {
            BaseMessageViewHolder.TextMessageViewHolder holder = (BaseMessageViewHolder.TextMessageViewHolder) vh;
            holder.messageText.setText(getSummary());
            showMessageBubble(holder.chatContext.getActivity(), holder.messageText, holder.messageText);
            showStatus(holder);
        }
    }

    @Override
    public String getSummary() {
        // Returns null when the payload has no remind_message.
        return customInfo.remind_message;
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.REMIND_MESSAGE_SEND;
        } else {
            return MessageFactory.REMIND_MESSAGE_RECEIVE;
        }
    }
}
