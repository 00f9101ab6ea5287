/*
 * Shows profile search hits. Each row has a highlighted name and a rounded avatar, plus a message
 * line when messages from that profile also matched. onBindViewHolder picks one of three forms for
 * that line from the size of the matched-message list: hidden when there are none, the single
 * message with its time when there is one, or a count text with the time hidden when there are
 * several. Holders are created from the profile item layout and report taps, with their adapter
 * position, to an optional listener.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.model.SearchMessageModel;
import com.tencent.qcloud.timchat.model.SearchProfileModel;
import com.tencent.qcloud.timchat.ui.OnItemClickListener;
import com.tencent.qcloud.timchat.utils.PingyinUtil;

import java.util.List;

public class SearchProfileAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Package-private and held by reference, so other code in this package can replace or edit it;
     * the adapter needs a notify call after any change.
     */
    List<SearchProfileModel> searchProfileModels;
    private OnItemClickListener mOnItemClickListener;

    public SearchProfileAdapter(List<SearchProfileModel> searchProfileModels, Context context) {
        this.searchProfileModels = searchProfileModels;
        this.context = context;
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tim_item_search_profile, viewGroup, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ConversationViewHolder) {
            ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
            SearchProfileModel model = searchProfileModels.get(i);
            PingyinUtil.showTextHighlight(holder.name, model.getSearchName(), model.getMatchKeywords().toString());
            // The null test runs first, so a profile with no matched-message list is treated like
            // one with an empty list and takes the final else.
            if (model.getMatchedMessagelList() != null && model.getMatchedMessagelList().size() > 0) {
                // With exactly one match, that message is highlighted by its own keywords and its
                // time string is shown beside it.
                if (model.getMatchedMessagelList().size() == 1) {
                    SearchMessageModel messageModel = model.getMatchedMessagelList().get(0);
                    PingyinUtil.showTextHighlight(holder.message, messageModel.getSearchName(), messageModel.getMatchKeywords().toString());
                    holder.message.setVisibility(View.VISIBLE);
                    holder.messageTime.setText(messageModel.getTimeStr());
                    holder.messageTime.setVisibility(View.VISIBLE);
                } else {
                    // With two or more matches, only the count is shown; for example, a list of 3
                    // puts 3 into this text. The time is hidden because no single message applies.
                    holder.message.setText("有" + model.getMatchedMessagelList().size() + "条匹配结果");
                    holder.message.setVisibility(View.VISIBLE);
                    holder.messageTime.setVisibility(View.GONE);
                }
            } else {
                // Every branch sets the visibility of both views because holders are recycled. A
                // row that showed one message must not keep its text or time when it is rebound to
                // a profile without matches.
                holder.message.setText("");
                holder.message.setVisibility(View.GONE);
                holder.messageTime.setVisibility(View.GONE);
            }
            // Uses the default head drawable as both placeholder and error image, and rounds the
            // corners by 4 dp after cropping.
            Glide.with(context).load(model.imgUrl).apply(new RequestOptions().placeholder(R.drawable.tim_default_head).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.tim_default_head)
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(context, 4.0f))))).into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return searchProfileModels.size();
    }

    /**
     * A separate class from the holder of the same name in SearchHistoryAdapter; this one also
     * finds the message and message_time views, which the bind step shows or hides.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;

        TextView name;

        TextView message;

        TextView messageTime;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            message = (TextView) itemView.findViewById(R.id.last_message);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

}
