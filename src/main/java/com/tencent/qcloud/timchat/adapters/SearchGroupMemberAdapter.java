/*
 * Binds a list of SearchGroupInfoModel search results into RecyclerView rows that show a
 * highlighted name and a rounded avatar, and sends row taps to an optional listener.
 * onCreateViewHolder inflates the member row layout, and the holder looks up its child views and
 * installs the click handler once. onBindViewHolder then reads the model at the row position and
 * fills in the name and the avatar. The adapter keeps the caller's list without copying it, so the
 * caller must notify the adapter after changing that list.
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
import com.tencent.qcloud.timchat.model.SearchGroupInfoModel;
import com.tencent.qcloud.timchat.ui.OnItemClickListener;
import com.tencent.qcloud.timchat.utils.PingyinUtil;

import java.util.List;

public class SearchGroupMemberAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Rows map one-to-one to this list, and getItemCount returns its size, so a null list fails as
     * soon as the RecyclerView asks for the count.
     */
    private List<SearchGroupInfoModel> searchGroupInfoModels;
    /**
     * Stays null until setOnItemClickListener is called; the click handlers test for null, so taps
     * before then are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    public SearchGroupMemberAdapter(List<SearchGroupInfoModel> searchGroupInfoModels, Context context) {
        this.searchGroupInfoModels = searchGroupInfoModels;
        this.context = context;
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tim_item_search_group_member, viewGroup, false);
        return new GroupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from onCreateViewHolder as a GroupMemberViewHolder, so this check
        // always passes here and only guards the cast.
        if (viewHolder instanceof GroupMemberViewHolder) {
            GroupMemberViewHolder holder = (GroupMemberViewHolder) viewHolder;
            SearchGroupInfoModel model = searchGroupInfoModels.get(i);
            // PingyinUtil highlights the matched keywords inside the search name; the keywords are
            // passed in their toString form.
            PingyinUtil.showTextHighlight(holder.name, model.getSearchName(), model.getMatchKeywords().toString());
            // The 4 dp value is converted to pixels for the device's density before it is passed
            // to RoundedCorners.
            Glide.with(context).load(model.imgUrl).apply(new RequestOptions().placeholder(R.drawable.tim_default_head).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.tim_default_head).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(AppUtils.dpToPx(context, 4.0f))))).into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return searchGroupInfoModels.size();
    }

    /**
     * Kept as an inner, non-static class so the click handler reads the adapter's listener at
     * click time, which lets a listener set after rows exist still receive taps.
     */
    public class GroupMemberViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView message;
        TextView messageTime;

        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            message = (TextView) itemView.findViewById(R.id.last_message);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item
                        // was removed or a layout is pending, so listeners should check it before
                        // indexing the list.
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
