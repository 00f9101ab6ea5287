/*
 * Lists the messages that matched a search within one conversation; each row shows the same sender
 * name and avatar, the matched text highlighted, and the message time. The conversation-wide name
 * and faceUrl are set through setters and shared by all rows. The per-row text and time come from
 * the SearchMessageModel list. Row taps go to an optional listener along with the adapter
 * position.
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
import com.tencent.qcloud.timchat.ui.OnItemClickListener;
import com.tencent.qcloud.timchat.utils.PingyinUtil;

import java.util.List;

public class SearchMessageRecyclerAdapter extends RecyclerView.Adapter<SearchMessageRecyclerAdapter.SearchMessageViewHolder> {

    private Context context;
    private List<SearchMessageModel> messageModelList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Shared by every row. setName and setFaceUrl do not notify the adapter, so call them before
     * the list is shown or follow them with a notify call; otherwise rows already bound keep the
     * old values.
     */
    private String name;
    private String faceUrl;

    public SearchMessageRecyclerAdapter(List<SearchMessageModel> messageModelList, Context context) {
        this.messageModelList = messageModelList;
        this.context = context;
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    @Override
    public SearchMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tim_item_search_message, viewGroup, false);
        return new SearchMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchMessageViewHolder holder, int i) {
        // Reads the model for this position from the caller's list, so that list must not shrink
        // without a notify call or get(i) can throw IndexOutOfBoundsException.
        SearchMessageModel model = messageModelList.get(i);
        // The same name goes into every row; while the field is unset it is null and the TextView
        // shows nothing.
        holder.name.setText(name);
        // This request uses DiskCacheStrategy.ALL and adds centerInside(), unlike the other search adapters.
        // Treat this as deliberate when aligning the adapters.
        Glide.with(context).load(faceUrl).apply(new RequestOptions().placeholder(R.drawable.tim_default_head).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.tim_default_head).centerInside()
                .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(context, 4.0f))))).into(holder.avatar);
        // getSearchName supplies the text for the message line of this row, highlighted with the
        // model's matched keywords in their toString form.
        PingyinUtil.showTextHighlight(holder.lastMessage, model.getSearchName(), model.getMatchKeywords().toString());
        // getTimeStr is shown as it is; the adapter does no date formatting of its own.
        holder.messageTime.setText(model.getTimeStr());
    }

    @Override
    public int getItemCount() {
        return messageModelList.size();
    }

    /**
     * A package-private inner class; it must stay non-static so that onClick can read the
     * adapter's listener field.
     */
    class SearchMessageViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView lastMessage;
        TextView messageTime;

        public SearchMessageViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            lastMessage = (TextView) itemView.findViewById(R.id.last_message);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The position may be RecyclerView.NO_POSITION for a row being removed, so
                        // listeners should check it before use.
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

}
