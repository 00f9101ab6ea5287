/*
 * Adapts a list of chat Msg objects to a RecyclerView and uses each message's type as the view
 * type. createHolder puts sent types, including the WxToUserMessage sent type, in the right-side
 * text layout and every other type in the left-side layout, in both cases as a
 * TextMessageViewHolder. On binding, each message fills its holder through showMessage, and then
 * the selection check box and button are hidden.
 */
package com.jalrorix.wangxiao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorix.wangxiao.bean.WxToUserMessage;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.ChatContextInterface;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.message.Msg;
import com.tencent.qcloud.timchat.utils.MessageFactory;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter {
    private ChatContextInterface context;
    private List<Msg> messages;

    public ChatMessageAdapter(ChatContextInterface context, List<Msg> messages) {
        this.context = context;
        this.messages = messages;
    }

    public BaseMessageViewHolder.MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId;
        View messageView;
        // Every branch builds a text holder, so message types that are not text still bind into a
        // text layout.
        switch (viewType) {
            // these message types are shown on the right side
            case MessageFactory.TEXT_MESSAGE_SEND:
            case MessageFactory.VIBRATE_MESSAGE_SEND:
            case MessageFactory.REMIND_MESSAGE_SEND:
            case MessageFactory.AT_MESSAGE_SEND:
            case WxToUserMessage.WX_TO_USER_MESSAGE_SEND:
                layoutId = R.layout.tim_item_message_text_right;
                messageView = LayoutInflater.from(context.getActivity()).inflate(layoutId, parent, false);
                return new BaseMessageViewHolder.TextMessageViewHolder(messageView, context);

            default:
                layoutId = R.layout.tim_item_message_text_left;
                messageView = LayoutInflater.from(context.getActivity()).inflate(layoutId, parent, false);
                return new BaseMessageViewHolder.TextMessageViewHolder(messageView, context);
        }
    }

    public void bindHolder(BaseMessageViewHolder.MessageViewHolder viewHolder, int position) {
        // Skips positions past the current list size, so an outdated position does not index
        // outside the list.
        if (position < getItemCount()) {
            messages.get(position).showMessage(viewHolder);
            // The check views are hidden after showMessage, so any visibility it set on them is
            // overridden.
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type returned here arrives as viewType in createHolder, where it chooses the left or
        // right layout.
        return messages.get(position).getMessageType();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseMessageViewHolder.MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns the backing list itself, so changes made through it show after the adapter is
     * notified.
     */
    public List<Msg> getMessages() {
        return messages;
    }
}
