/*
 * Lists group members in a RecyclerView, showing each member's nickname and avatar.
 * GroupMemberViewHolder finds each row's views once, and onBindViewHolder fills them from
 * groupMemberInfos by position. A row click reports its adapter position to an optional
 * OnItemClickListener. The list is kept by reference, so changes to it need a notify call from the
 * caller.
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
import com.tencent.qcloud.timchat.bean.GroupMemberInfo;
import com.tencent.qcloud.timchat.ui.OnItemClickListener;

import java.util.List;

public class DefaultGroupMemberAdapter extends RecyclerView.Adapter {
    /**
     * Read directly for binding and counting, so it must not be null.
     */
    private List<GroupMemberInfo> groupMemberInfos;
    private Context context;
    private OnItemClickListener mOnItemClickListener=null;

    public DefaultGroupMemberAdapter(List<GroupMemberInfo> groupMemberInfos, Context context) {
        this.groupMemberInfos = groupMemberInfos;
        this.context = context;
    }

    /**
     * Each click reads the field when it happens, so the listener can change at any time. null
     * disables click reporting.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself with the parent's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_search_group_member, parent, false);
        return new GroupMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This adapter only creates GroupMemberViewHolder, so the check passes for its own
        // holders.
        if (holder instanceof GroupMemberViewHolder) {
            GroupMemberViewHolder realHolder = (GroupMemberViewHolder) holder;
            GroupMemberInfo info = groupMemberInfos.get(position);
            realHolder.name.setText(info.getNickName());
            // head_img is read directly as a field. There is no image type choice: every avatar
            // gets CenterCrop followed by RoundedCorners built from 4dp in pixels.
            Glide.with(context).load(info.head_img)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.tim_default_head)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.drawable.tim_default_head)
                            .transform(new MultiTransformation(new CenterCrop(),new RoundedCorners(AppUtils.dp2px(context,4.0F))))
                    ).into(realHolder.avatar);
        }

    }

    @Override
    public int getItemCount() {
        // Read on each layout, so additions or removals show only after the caller notifies the
        // adapter.
        return groupMemberInfos.size();
    }

    public class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView messageTime;

        /**
         * Lookups happen once per holder, so binding only sets content. The click listener is
         * attached here for the same reason.
         */
        public GroupMemberViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            message = (TextView) itemView.findViewById(R.id.last_message);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        // getAdapterPosition is read at click time and can be
                        // RecyclerView.NO_POSITION (-1) during a pending layout or after removal.
                        // The listener gets that value unchanged.
                        mOnItemClickListener.onItemClick(view,getAdapterPosition());
                    }
                }
            });
        }
    }
}
