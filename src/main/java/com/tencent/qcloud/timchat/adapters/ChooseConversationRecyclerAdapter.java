/*
 * Lists conversations to choose from, with one extra header row at position 0 whose
 * createConversation view is clickable. Rows are shifted by one, so row p shows
 * conversations.get(p - 1) and the count is size + 1. Avatars load through Glide, either with
 * rounded corners or circle-cropped, depending on the imageType code from TimConstant. Header and
 * conversation clicks both go to one OnItemClickListener with the adapter position, so the
 * listener has to treat position 0 as the header.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.ui.OnItemClickListener;

import java.util.List;

public class ChooseConversationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Conversation> conversations;
    private Context context;
    /**
     * HEADER_IMAGE_TYPE_ROUNDEDCORNER gives rounded corners; any other value gives a circle crop.
     */
    private int imageType;

    public ChooseConversationRecyclerAdapter(List<Conversation> conversations, Context context){
        this.conversations = conversations;
        this.context = context;
        // Without an explicit code, avatars use rounded corners.
        this.imageType = TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER;
    }

    public ChooseConversationRecyclerAdapter(List<Conversation> conversations, Context context, int imageType){
        this.conversations = conversations;
        this.context = context;
        this.imageType = imageType;
    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is returned only for position 0; see getItemViewType.
        if (viewType == 0){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_choose_conversation_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_choose_conversation, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
            // position 0 is the header, so conversations are shifted by one
            Conversation conversation = conversations.get(position - 1);
            conversationViewHolder.name.setText(conversation.getName());
            RequestOptions options;
            // Rounded mode uses 4dp corners after a center crop and caches only the source data on
            // disk; the conversation's placeholder also serves as the error image.
            if (imageType == TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER){
                options = new RequestOptions()
                        .placeholder(conversation.getAvatarPlaceHolder())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(conversation.getAvatarPlaceHolder())
                        .transform(new com.bumptech.glide.load.MultiTransformation(new CenterCrop(),
                                new RoundedCorners(AppUtils.dp2px(context, 4.0F))));
            } else {
                // Any other code, including HEADER_IMAGE_TYPE_CIRCLE, gives a circle crop and
                // caches both source and transformed images.
                options = new RequestOptions()
                        .placeholder(conversation.getAvatarPlaceHolder())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(conversation.getAvatarPlaceHolder())
                        .circleCrop();
            }
            Glide.with(context)
                    .load(conversation.getFaceUrl())
                    .apply(options)
                    .into(conversationViewHolder.avatar);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // A count of 1 means the conversation list is empty, so the no-message tip replaces
            // the last-message tip. Example: three conversations give a count of 4 and the
            // last-message tip.
            if (getItemCount() == 1) {
                headerViewHolder.noLastMsgTip.setVisibility(View.VISIBLE);
                headerViewHolder.lastMessageTip.setVisibility(View.GONE);
            } else {
                headerViewHolder.noLastMsgTip.setVisibility(View.GONE);
                headerViewHolder.lastMessageTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; an empty list still yields one row.
        return conversations.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header; every other row binds a conversation.
        if (position == 0) return 0;
        return 1;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout createConversation;
        TextView lastMessageTip,noLastMsgTip;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            createConversation = itemView.findViewById(R.id.createConversation);
            lastMessageTip = itemView.findViewById(R.id.lastMessageTip);
            noLastMsgTip = itemView.findViewById(R.id.noLastMsgTip);
            createConversation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Reports the header's position, 0, through the same listener the
                        // conversation rows use.
                        mOnItemClickListener.onItemClick(view,getAdapterPosition());
                    }
                }
            });
        }
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // Passes the adapter position, not the list index; subtract one to get the
                        // conversation. Example: position 3 is conversations.get(2).
                        mOnItemClickListener.onItemClick(view,getAdapterPosition());
                    }
                }
            });
        }
    }

}
