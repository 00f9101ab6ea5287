/*
 * Shows a shake notice in a text bubble. The wording is fixed and depends only on whether this
 * side sent the message. Tapping the bubble calls chatContext.shakeImmediately. Received messages
 * wrap a TIMMessage with its decoded payload, while outgoing ones carry the payload as Gson JSON
 * inside a single custom element.
 */
package com.tencent.qcloud.timchat.message;

import android.view.View;

import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.MessageFactory;

public class VibrateMessage extends NTimMessage {
    private String TAG = getClass().getSimpleName();
    protected TimCustomInfo customInfo;

    public VibrateMessage(TIMMessage message, TimCustomInfo customInfo) {
        super();
        this.message = message;
        this.customInfo = customInfo;
    }

    /**
     * The payload is serialised to JSON and stored as the data of the message's only element,
     * using the platform default charset.
     */
    public VibrateMessage(TimCustomInfo customInfo) {
        super();
        this.customInfo = customInfo;
        message = new TIMMessage();
        String msgCustom = new Gson().toJson(customInfo);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msgCustom.getBytes());
        message.addElement(elem);
    }

    @Override
    public void showMessage(final BaseMessageViewHolder vh) {
        super.showMessage(vh);
        // Stops after the base rendering when the activity is gone or finishing.
        if (vh.chatContext.getActivity() == null || vh.chatContext.getActivity().isFinishing()) {
            return;
        }
        if (vh instanceof BaseMessageViewHolder.TextMessageViewHolder) {
            BaseMessageViewHolder.TextMessageViewHolder holder = (BaseMessageViewHolder.TextMessageViewHolder) vh;
            // The listener is set on every bind because the text holder is shared with other
            // message kinds and recycled.
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the captured final holder, so the shake goes to the chat context the
                    // bubble was bound with.
                    vh.chatContext.shakeImmediately();
                }
            });
            holder.messageText.setText(getSummary());
            showMessageBubble(holder.chatContext.getActivity(), holder.messageText, holder.messageText);
            showStatus(holder);
        }
    }

    @Override
    public String getSummary() {
        // The same message shows opposite wording to the sender and to the receiver, because the
        // text is chosen by isSelf.
        if (isSelf()) {
            return "[你抖了对方一下]";
        } else {
            return "[对方抖了你一下]";
        }
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.VIBRATE_MESSAGE_SEND;
        } else {
            return MessageFactory.VIBRATE_MESSAGE_RECEIVE;
        }
    }
}
