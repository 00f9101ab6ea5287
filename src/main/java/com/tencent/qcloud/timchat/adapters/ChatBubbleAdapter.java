/*
 * Shows each bubble preview in BubbleUtils.bubblePreview as a rounded, center-cropped thumbnail
 * and checks the row whose position equals BubbleUtils.getIndex(). It reuses the background
 * picker's item layout. The selection lives in BubbleUtils. Tapping a row stores its position
 * there, refreshes all rows, shows a toast and finishes the activity. The item count is the array
 * length, so positions equal array indexes.
 */
package com.tencent.qcloud.timchat.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.ui.ChangeBubbleActivity;
import com.tencent.qcloud.timchat.utils.BubbleUtils;

public class ChatBubbleAdapter extends RecyclerView.Adapter<ChatBubbleAdapter.ChatBgViewHolder>{

    private ChangeBubbleActivity activity;

    public ChatBubbleAdapter(ChangeBubbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public ChatBgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.tim_item_chat_bg_change, parent, false);
        return new ChatBgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatBgViewHolder holder, int position) {
        // If the stored index lies outside the preview array, no row shows the check.
        if (position == BubbleUtils.getIndex()){
            holder.checkImg.setVisibility(View.VISIBLE);
        } else {
            holder.checkImg.setVisibility(View.GONE);
        }
        // Center crop first, then 8dp corners converted to pixels; nothing is written to the disk
        // cache.
        RequestOptions options = new RequestOptions()
                .transform(new com.bumptech.glide.load.MultiTransformation(new CenterCrop(),
                        new RoundedCorners(AppUtils.dp2px(activity, 8.0F))))
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // The preview entries are resource ids; boxing to Integer makes Glide load them as
        // drawable resources.
        Glide.with(activity).load(Integer.valueOf(BubbleUtils.bubblePreview[position])).apply(options).into(holder.bgImg);
    }

    @Override
    public int getItemCount() {
        return BubbleUtils.bubblePreview.length;
    }

    public class ChatBgViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.bgImg)
        ImageView bgImg;
        @BindView(R.id.checkImg)
        ImageView checkImg;

        public ChatBgViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative position means the holder is no longer bound to a row, so the tap
                    // is ignored before the index changes.
                    if (getAdapterPosition() < 0) return;
                    BubbleUtils.setIndex(getAdapterPosition());
                    // A full refresh is needed because the previously checked row is not tracked
                    // here.
                    notifyDataSetChanged();
                    activity.toast("切换聊天气泡成功");
                    activity.finish();
                }
            });
        }
    }

}
