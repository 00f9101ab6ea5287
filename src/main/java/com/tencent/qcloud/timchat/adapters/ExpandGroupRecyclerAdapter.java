/*
 * Feeds an expandable RecyclerView with friend groups as parent rows and their FriendProfile
 * entries as child rows, through the ExpandableRecyclerAdapter base that takes the group list.
 * Parent rows show the group name and how many friends it holds; child rows show the friend's name
 * and an avatar loaded with Glide, shaped by the imageType chosen at construction. A tap on a
 * friend row hands the adapter's context to that profile's onClick.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.model.FriendGroup;
import com.tencent.qcloud.timchat.model.FriendProfile;

import java.util.List;

/**
 * The contacts: one row per friend group (name and size, tap to open or close) with its friends below;
 * tapping a friend opens the chat with them.
 */
public class ExpandGroupRecyclerAdapter extends ExpandableRecyclerAdapter<FriendGroup, FriendProfile,
        ExpandGroupRecyclerAdapter.GroupViewHolder, ExpandGroupRecyclerAdapter.FriendViewHolder> {

    /**
     * Used for Glide, for the dp conversion of the corner radius and as the argument of each
     * profile's onClick.
     */
    private final Context context;
    /**
     * Equal to TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER gives avatars with 4dp rounded corners;
     * any other value gives circles.
     */
    private final int imageType;

    public ExpandGroupRecyclerAdapter(List<FriendGroup> groups, Context context, int imageType) {
        super(groups);
        this.context = context;
        this.imageType = imageType;
    }

    @Override
    public GroupViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_friend_group, parent, false));
    }

    @Override
    public FriendViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new FriendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_default_contract, parent, false));
    }

    @Override
    public void onBindParentViewHolder(GroupViewHolder holder, int parentPosition, FriendGroup group) {
        holder.groupName.setText(group.name);
        // A group with three friends shows "3"; a null child list shows "0" instead of failing.
        holder.groupTag.setText(String.valueOf(group.getChildList() == null ? 0 : group.getChildList().size()));
    }

    @Override
    public void onBindChildViewHolder(FriendViewHolder holder, int parentPosition, int childPosition, final FriendProfile profile) {
        holder.name.setText(profile.getName());
        // Built anew on every bind, from the imageType fixed in the constructor.
        BitmapTransformation typeTrans = imageType == TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER
                ? new RoundedCorners(AppUtils.dp2px(context, 4.0F)) : new CircleCrop();
        // The same default head image serves while loading and when the load fails.
        Glide.with(context).load(profile.getAvatarUrl())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.tim_default_head)
                        .error(R.drawable.tim_default_head)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .transform(new MultiTransformation<>(new CenterCrop(), typeTrans)))
                .into(holder.avatar);
        // The listener is set again on every bind, so a recycled row calls the profile it now
        // shows, captured through the final parameter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.onClick(context);
            }
        });
    }

    public static class GroupViewHolder extends ParentViewHolder<FriendGroup, FriendProfile> {
        TextView groupName;
        TextView groupTag;

        /**
         * Views are looked up once per holder and reused across binds.
         */
        public GroupViewHolder(View itemView) {
            super(itemView);
            groupName = (TextView) itemView.findViewById(R.id.groupName);
            groupTag = (TextView) itemView.findViewById(R.id.groupTag);
        }
    }

    public static class FriendViewHolder extends ChildViewHolder<FriendProfile> {
        ImageView avatar;
        TextView name;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
