/*
 * Shows FriendProfile entries in a RecyclerView, one row per profile with its search name and
 * avatar. Each row's views are found once in ConversationViewHolder, then filled in
 * onBindViewHolder from friendProfileList by position. A row click is passed to an optional
 * OnItemClickListener along with the holder's adapter position. The list is held by reference, so
 * a caller that changes it must notify the adapter itself.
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

public class DefaultContractAdapter extends RecyclerView.Adapter {
    /**
     * Package-private and read directly at bind time and for the item count, so it must not be
     * null.
     */
    List<FriendProfile> friendProfileList;
    private Context context;
    private OnItemClickListener mOnItemClickListener=null;
    private int imageType;

    public DefaultContractAdapter(List<FriendProfile> friendProfileList, Context context) {
        this.friendProfileList = friendProfileList;
        this.context = context;
        // This default is HEADER_IMAGE_TYPE_ROUNDEDCORNER, so avatars use RoundedCorners unless
        // another image type is passed.
        // ConversationRecyclerAdapter's default gives CircleCrop instead.
        imageType = TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER;
    }

    /**
     * imageType is only compared with HEADER_IMAGE_TYPE_ROUNDEDCORNER, so any other value, for
     * example 0 if that constant differs, means a circle.
     */
    public DefaultContractAdapter(List<FriendProfile> friendProfileList, Context context, int imageType) {
        this.friendProfileList = friendProfileList;
        this.context = context;
        this.imageType = imageType;
    }

    /**
     * Each click reads the field at that moment, so the listener can be set or replaced after rows
     * exist. Passing null turns row clicks off.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent's
        // layout params still shape it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_default_contract, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ConversationViewHolder, so holders built by this adapter
        // always pass the check.
        if (holder instanceof ConversationViewHolder) {
            ConversationViewHolder realHolder = (ConversationViewHolder) holder;
            FriendProfile profile = friendProfileList.get(position);
            // Only the name is set directly; the avatar is loaded asynchronously by Glide into the
            // same holder.
            realHolder.name.setText(profile.getSearchName());
            // HEADER_IMAGE_TYPE_ROUNDEDCORNER gives RoundedCorners built from 4dp in pixels; any other
            // imageType gives CircleCrop.
            BitmapTransformation typeTrans;
            if(imageType==TimConstant.HEADER_IMAGE_TYPE_ROUNDEDCORNER){
                typeTrans=new RoundedCorners(AppUtils.dp2px(context,4.0F));
            }else{
                typeTrans=new CircleCrop();
            }
            // tim_default_head is the placeholder whatever the profile. CenterCrop is applied before
            // typeTrans.
            Glide.with(context).load(profile.getAvatarUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.tim_default_head)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .error(R.drawable.tim_default_head)
                            .centerInside()
                            .transform(new MultiTransformation(new CenterCrop(),typeTrans))
                    ).into(realHolder.avatar);
        }

    }

    @Override
    public int getItemCount() {
        // Read on each layout, so it reflects the list's current size, including changes made
        // outside the adapter.
        return friendProfileList.size();
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;



        /**
         * Views are looked up once per holder and reused on every bind. The click listener is set
         * here rather than in onBindViewHolder so it is not recreated for each bind.
         */
        public ConversationViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener!=null){
                        // The position is read at click time, so it follows moves made after
                        // binding. It can be RecyclerView.NO_POSITION (-1) if the item was removed
                        // or a layout is pending, and that value is passed on unchanged.
                        mOnItemClickListener.onItemClick(view,getAdapterPosition());
                    }
                }
            });
        }
    }
}
