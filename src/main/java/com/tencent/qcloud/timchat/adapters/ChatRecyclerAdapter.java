/*
 * Renders a chat's messages, choosing a layout and holder from the type code each Msg returns.
 * Receive codes inflate left layouts and send codes inflate right ones. Text, vibrate, remind, at
 * and admin messages share the text holder, and video reuses the image holder class. Binding is
 * handed to Msg.showMessage. After it, the adapter shows or hides the selection checkbox and
 * button according to the chat context's delete mode. When an optional profile is given, it is
 * assigned to each holder created.
 */
package com.tencent.qcloud.timchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder.MessageViewHolder;
import com.tencent.qcloud.timchat.message.Msg;
import com.tencent.qcloud.timchat.model.ProfileSummary;
import com.tencent.qcloud.timchat.utils.MessageFactory;

import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<MessageViewHolder> {

    /**
     * The caller's list is kept by reference, so its changes appear after the caller notifies the
     * adapter.
     */
    private List<? extends Msg> messageList;
    private ChatContextInterface chatContext;
    /**
     * May be null; when set, it is assigned to every holder this adapter creates.
     */
    private ProfileSummary profile;

    public ChatRecyclerAdapter(ChatContextInterface chatContext, List<? extends Msg> messageList, ProfileSummary profile){
        this.chatContext = chatContext;
        this.messageList = messageList;
        this.profile = profile;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type code not listed below leaves holder null, and that null is returned.
        MessageViewHolder holder = null;
        switch (viewType){
            case MessageFactory.TEXT_MESSAGE_RECEIVE:
            case MessageFactory.VIBRATE_MESSAGE_RECEIVE:
            case MessageFactory.REMIND_MESSAGE_RECEIVE:
            case MessageFactory.AT_MESSAGE_RECEIVE:
            case MessageFactory.ADMIN_MESSAGE_RECEIVE:
                View textViewLeft = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_text_left, parent, false);
                holder = new BaseMessageViewHolder.TextMessageViewHolder(textViewLeft, chatContext);
                break;
            case MessageFactory.IMAGE_MESSAGE_RECEIVE:
                View imageViewLeft = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_img_left, parent, false);
                holder = new BaseMessageViewHolder.ImageMessageViewHolder(imageViewLeft, chatContext);
                break;
            case MessageFactory.VOICE_MESSAGE_RECEIVE:
                View voiceViewLeft = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_voice_left, parent, false);
                holder = new BaseMessageViewHolder.VoiceMessageViewHolder(voiceViewLeft, chatContext);
                break;
            // Video messages get their own layouts but reuse the image holder class.
            case MessageFactory.VIDEO_MESSAGE_RECEIVE:
                View videoViewLeft = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_video_left, parent, false);
                holder = new BaseMessageViewHolder.ImageMessageViewHolder(videoViewLeft, chatContext);
                break;
            case MessageFactory.SHARE_MESSAGE_RECEIVE:
                View shareViewLeft = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_share_left, parent, false);
                holder = new BaseMessageViewHolder.ShareMessageViewHolder(shareViewLeft, chatContext);
                break;
            case MessageFactory.TEXT_MESSAGE_SEND:
            case MessageFactory.VIBRATE_MESSAGE_SEND:
            case MessageFactory.REMIND_MESSAGE_SEND:
            case MessageFactory.AT_MESSAGE_SEND:
            case MessageFactory.ADMIN_MESSAGE_SEND:
                View textViewRight = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_text_right, parent, false);
                holder = new BaseMessageViewHolder.TextMessageViewHolder(textViewRight, chatContext);
                break;
            case MessageFactory.IMAGE_MESSAGE_SEND:
                View imageViewRight = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_img_right, parent, false);
                holder = new BaseMessageViewHolder.ImageMessageViewHolder(imageViewRight, chatContext);
                break;
            case MessageFactory.VOICE_MESSAGE_SEND:
                View voiceViewRight = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_voice_right, parent, false);
                holder = new BaseMessageViewHolder.VoiceMessageViewHolder(voiceViewRight, chatContext);
                break;
            case MessageFactory.VIDEO_MESSAGE_SEND:
                View videoViewRight = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_video_right, parent, false);
                holder = new BaseMessageViewHolder.ImageMessageViewHolder(videoViewRight, chatContext);
                break;
            case MessageFactory.SHARE_MESSAGE_SEND:
                View shareViewRight = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_share_right, parent, false);
                holder = new BaseMessageViewHolder.ShareMessageViewHolder(shareViewRight, chatContext);
                break;
            case MessageFactory.NAME_CARD_MESSAGE_SEND:
                View nameCardRightView = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_namecard_right, parent, false);
                holder = new BaseMessageViewHolder.NameCardMessageViewHolder(nameCardRightView, chatContext);
                break;
            case MessageFactory.NAME_CARD_MESSAGE_RECEIVE:
                View nameCardLeftView = LayoutInflater.from(chatContext.getActivity()).inflate(R.layout.tim_item_message_namecard_left, parent, false);
                holder = new BaseMessageViewHolder.NameCardMessageViewHolder(nameCardLeftView, chatContext);
                break;
        }
        // A null profile leaves the holder's profile as it was; the holder check covers unlisted
        // type codes.
        if (profile != null && holder != null){
            holder.profile = profile;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // Positions at or past the list end are skipped, leaving the holder unchanged.
        if (position < getItemCount()){
            Msg msg = messageList.get(position);
            // The message fills the holder itself, so each Msg must produce a type code whose
            // holder it knows how to fill.
            msg.showMessage(holder);
            // This is evaluated on every bind, so notifying the adapter after toggling delete mode
            // shows or hides the checkboxes on all bound rows.
            if (chatContext.getIsDeleteMode()){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkButton.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each message supplies its own code, which onCreateViewHolder maps to a layout and
        // holder; sent and received variants are separate codes.
        return messageList.get(position).getMessageType();
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }
}
