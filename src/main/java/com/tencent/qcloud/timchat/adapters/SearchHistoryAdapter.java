/*
 * Shows recent conversations as rows with a name, a rounded avatar and a shortened last-message
 * preview with emoji rendered, and forwards row taps to an optional listener. Rows are created
 * once per holder from the history item layout, then rebound for each position from the caller's
 * Conversation list, which the adapter holds without copying. The preview is cut to 80 characters
 * and turned into a Spannable with emoji; it is hidden entirely when nothing is left.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.ui.OnItemClickListener;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Conversation> conversations;
    private OnItemClickListener mOnItemClickListener;

    public SearchHistoryAdapter(List<Conversation> conversations, Context context) {
        this.conversations = conversations;
        this.context = context;
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tim_item_search_history, viewGroup, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ConversationViewHolder) {
            ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
            Conversation conversation = conversations.get(i);
            holder.name.setText(conversation.getName());
            // The placeholder comes from the conversation itself, while failed loads fall back to
            // the default head drawable. CenterCrop runs before RoundedCorners, so the corners are
            // cut on the already cropped image.
            RequestOptions options = new RequestOptions().placeholder(conversation.getAvatarPlaceHolder()).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.tim_default_head)
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(context, 4.0f))));
            Glide.with(context).load(conversation.getFaceUrl()).apply(options).into(holder.avatar);
            String summary = conversation.getLastMessageSummary();
            // Caps the preview at 80 characters: a 120-character summary keeps characters 0 to 79,
            // while a 50-character one is left whole. The isEmpty test comes first, so a null
            // summary never reaches length().
            if (!TextUtils.isEmpty(summary) && summary.length() > 80) {
                summary = summary.substring(0, 80);
            }
            Spannable summarySpannable = EmojiconHandler.replaceEmojicons(context, (CharSequence) summary);
            // Both branches set the visibility because holders are recycled. A row that hid the
            // preview for one conversation must show it again when it is rebound to another.
            if (TextUtils.isEmpty(summarySpannable)) {
                holder.lastMessage.setVisibility(View.GONE);
            } else {
                holder.lastMessage.setText(summarySpannable);
                holder.lastMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Holds the three views found once at creation, so binding does not search the layout again
     * for every row.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;

        TextView name;

        TextView lastMessage;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position can be RecyclerView.NO_POSITION while the row is being
                        // removed, so the listener should not index the list with it unchecked.
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

}
