/*
 * Shows friend profiles as rows with their search name and an avatar that is either rounded or
 * circular, and sends row taps to an optional listener. The shape is fixed by imageType at
 * construction: the two-argument constructor picks rounded corners, and the three-argument one
 * takes any value from the caller. Each bind reads the FriendProfile at the row position and sets
 * the name as plain text with no keyword highlight. It then loads the avatar through Glide, with
 * CenterCrop followed by the chosen shape.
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.TimConstant;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.ui.OnItemClickListener;

import java.util.List;

/**
 * Lists friend profiles by search name and avatar. The transformation applied after CenterCrop depends on
 * imageType.
 */
public class SearchUserInGroupAdapter extends RecyclerView.Adapter {

    private Context context;
    List<FriendProfile> friendProfileList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Both constructors replace the 0 initializer; under the rule in onBindViewHolder, 0 would
     * mean a circular avatar.
     */
    private int imageType = 0;

    public SearchUserInGroupAdapter(List<FriendProfile> friendProfileList, Context context) {
        this.friendProfileList = friendProfileList;
        this.context = context;
        mOnItemClickListener = null;
        // This constructor defaults imageType to HEADER_IMAGE_TYPE_ROUNDEDCORNER, which makes
        // onBindViewHolder use RoundedCorners with 4 dp converted to pixels.
        imageType = TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER;
    }

    /**
     * Passing any value other than TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER gives circular
     * avatars. There is no setter, so the shape cannot change after construction.
     */
    public SearchUserInGroupAdapter(List<FriendProfile> friendProfileList, Context context, int imageType) {
        this.friendProfileList = friendProfileList;
        this.context = context;
        mOnItemClickListener = null;
        this.imageType = imageType;

    }

    public void setOnItemClickListener(OnItemClickListener on) {
        mOnItemClickListener = on;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the default contact row layout and looks up only its avatar and name views.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tim_item_default_contract, viewGroup, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ConversationViewHolder) {
            ConversationViewHolder holder = (ConversationViewHolder) viewHolder;
            FriendProfile model = friendProfileList.get(i);
            // Uses a plain setText, so unlike the other search adapters no matched keywords are
            // highlighted here.
            holder.name.setText(model.getSearchName());
            BitmapTransformation transformation;
            // Only HEADER_IMAGE_TYPE_ROUNDEDCORNER selects RoundedCorners. Every other imageType,
            // including 0 and negative values, falls back to CircleCrop.
            if (imageType == TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER) {
                transformation = new RoundedCorners(AppUtils.dpToPx(context, 4.0f));
            } else {
                transformation = new CircleCrop();
            }
            // The shape transformation is built afresh on every bind, and both shapes use the same
            // placeholder and error drawables.
            Glide.with(context).load(model.getAvatarUrl()).apply(new RequestOptions().placeholder(R.drawable.tim_default_head).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.tim_default_head).centerInside()
                    .transform(new MultiTransformation(new CenterCrop(), transformation))).into(holder.avatar);
        }
    }

    @Override
    public int getItemCount() {
        return friendProfileList.size();
    }

    /**
     * Non-static so that its click handler reads the adapter's listener at the moment of the tap.
     */
    public class ConversationViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;

        TextView name;

        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // getAdapterPosition may return RecyclerView.NO_POSITION for a row being
                        // removed, so listeners should check it before indexing friendProfileList.
                        mOnItemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

}
