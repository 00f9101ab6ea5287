/*
 * Holds the views of one chat-message row for a RecyclerView. The base constructor looks up the
 * views every message kind shares (system line, delete-mode check, avatar, sender, message body,
 * send-error mark, progress) and wires their clicks to the ChatContextInterface. Each nested
 * holder then looks up the extra views of one message kind from the same row. Every callback
 * passes getAdapterPosition() and the clicked view, so the chat screen finds the message from the
 * row's position at the moment of the click, not at bind time.
 */
package com.tencent.qcloud.timchat.adapters.chatviewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.ChatContextInterface;
import com.tencent.qcloud.timchat.model.ProfileSummary;

/**
 * The row views of one chat message, shared by every message kind; the nested holders add the views of
 * their kind. Clicks on the avatar, the message, the resend mark and the delete-mode check are handed
 * to the chat screen with the row's position.
 */
public abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * The listeners read this field at click time through BaseMessageViewHolder.this, so assigning
     * another context later redirects this row's clicks.
     */
    public ChatContextInterface chatContext;
    public ProfileSummary profile;
    public TextView systemMessage;
    public CheckBox checkBox;
    public View checkButton;
    public ImageView avatar;
    public TextView sender;
    public View messageLayout;
    public View sendError;
    public ProgressBar progress;

    /**
     * The row layout needs the avatar, messageLayout, sendError, checkButton and checkBox ids,
     * because the constructor sets listeners on those views directly.
     */
    public BaseMessageViewHolder(View itemView, ChatContextInterface chatContext) {
        super(itemView);
        this.chatContext = chatContext;
        systemMessage = (TextView) itemView.findViewById(R.id.systemMessage);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        checkButton = itemView.findViewById(R.id.checkButton);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        sender = (TextView) itemView.findViewById(R.id.sender);
        messageLayout = itemView.findViewById(R.id.messageLayout);
        sendError = itemView.findViewById(R.id.sendError);
        progress = (ProgressBar) itemView.findViewById(R.id.progress);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while the row is being
                // removed or its position is not yet known after a data change; the callee gets
                // that value as it is.
                BaseMessageViewHolder.this.chatContext.onAvatarClick(getAdapterPosition(), v);
            }
        });
        messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BaseMessageViewHolder.this.chatContext.onMessageLayoutLongClick(getAdapterPosition(), v);
                // Returning true consumes the long press, so the view does not also perform a
                // click for it.
                return true;
            }
        });
        sendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The send-error mark resends the message at this position, with the mark as the
                // view.
                BaseMessageViewHolder.this.chatContext.resendMessage(getAdapterPosition(), v);
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check button reports only the position and view, without a state; the
                // checkbox below reports the new state.
                BaseMessageViewHolder.this.chatContext.changeCheckStatus(getAdapterPosition(), v);
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only user touches pass: a setChecked made by code, such as when a recycled row
                // is bound, happens while the box is not pressed and reports nothing, so binding
                // does not feed back into the delete selection.
                if (buttonView.isPressed()) {
                    BaseMessageViewHolder.this.chatContext.checkStatusChangeInDelMode(getAdapterPosition(), isChecked, buttonView);
                }
            }
        });
    }

    /**
     * Adds no views; the kind holders below extend it instead of the base.
     */
    public static class MessageViewHolder extends BaseMessageViewHolder {
        public MessageViewHolder(View itemView, ChatContextInterface chatContext) {
            super(itemView, chatContext);
        }
    }

    public static class TextMessageViewHolder extends MessageViewHolder {
        public TextView messageText;

        /**
         * Each kind holder's layout must also carry the common ids, since the base constructor
         * runs first on the same itemView.
         */
        public TextMessageViewHolder(View itemView, ChatContextInterface chatContext) {
            super(itemView, chatContext);
            messageText = (TextView) itemView.findViewById(R.id.messageText);
        }
    }

    public static class ImageMessageViewHolder extends MessageViewHolder {
        public ImageView image;

        public ImageMessageViewHolder(View itemView, ChatContextInterface chatContext) {
            super(itemView, chatContext);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }

    public static class VoiceMessageViewHolder extends MessageViewHolder {
        public View voiceLayout;
        public ImageView voiceImage;
        public TextView voiceDuration;

        /**
         * Besides the common views, a voice row has its own layout, icon and duration text.
         */
        public VoiceMessageViewHolder(View itemView, ChatContextInterface chatContext) {
            super(itemView, chatContext);
            voiceLayout = itemView.findViewById(R.id.voiceLayout);
            voiceImage = (ImageView) itemView.findViewById(R.id.voiceImage);
            voiceDuration = (TextView) itemView.findViewById(R.id.voiceDuration);
        }
    }

    public static class ShareMessageViewHolder extends MessageViewHolder {
        public ImageView share_image;
        public TextView share_title;
        public TextView share_content;

        /**
         * A share row adds an image, a title and a content text.
         */
        public ShareMessageViewHolder(View itemView, ChatContextInterface chatContext) {
            super(itemView, chatContext);
            share_image = (ImageView) itemView.findViewById(R.id.share_image);
            share_title = (TextView) itemView.findViewById(R.id.share_title);
            share_content = (TextView) itemView.findViewById(R.id.share_content);
        }
    }

    public static class NameCardMessageViewHolder extends MessageViewHolder {
        public View nameCardLayout;
        public ImageView nameCardImage;
        public TextView nameCardTitle;

        /**
         * A name-card row adds its layout, image and title.
         */
        public NameCardMessageViewHolder(View itemView, ChatContextInterface chatContext) {
            super(itemView, chatContext);
            nameCardLayout = itemView.findViewById(R.id.nameCardLayout);
            nameCardImage = (ImageView) itemView.findViewById(R.id.nameCardImage);
            nameCardTitle = (TextView) itemView.findViewById(R.id.nameCardTitle);
        }
    }
}
