/*
 * Base for the app's own chat messages shown through the chat module's view holders. showMessage
 * sets the time header, then fills the avatar, sender and bubble differently for the user's own
 * messages and for others. Subclasses call it first and then set the message text and type, and
 * isWangxia marks every subclass as one of these messages.
 */
package com.jalrorix.wangxiao.bean;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.message.Msg;
import com.tencent.qcloud.timchat.utils.ChatBgUtils;
import com.tencent.qcloud.timchat.utils.TimUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

public abstract class WxMessage implements Msg {

    private boolean hasTime;
    private long timestamp;
    protected boolean isSelf;
    protected String sender;
    private String faceUrl;

    public WxMessage(String sender, String faceUrl, boolean isSelf) {
        this.sender = sender;
        this.faceUrl = faceUrl;
        this.isSelf = isSelf;
    }

    @Override
    public void showMessage(BaseMessageViewHolder holder) {
        // The time row is shown or hidden by hasTime, but its text is always set from timestamp.
        holder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        String time = TimeUtil.getChatTimeStr(timestamp);
        holder.systemMessage.setText(time);
        // For the user's own messages the avatar comes from TimUtils' stored head image, not
        // faceUrl; Glide caches it on disk and shows a circular placeholder while loading.
        if (isSelf) {
            String headUrl = TimUtils.getHeadImage(holder.chatContext.getContext());
            Glide.with(holder.avatar).load(headUrl).apply(
                    new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.tim_default_head).circleCrop())
                    .into(holder.avatar);
            // Sending status is not tracked here, so the error and progress indicators are always
            // hidden for own messages.
            holder.sendError.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        } else {
            holder.sender.setText(sender);
            // The sender name colour comes from ChatBgUtils, so it follows the chat background
            // setting.
            holder.sender.setTextColor(ContextCompat.getColor(holder.chatContext.getContext(),
                    ChatBgUtils.getTextColor()));
            holder.avatar.setVisibility(View.VISIBLE);
            // Only text holders have a message bubble, so other holder types keep their own
            // background.
            if (holder instanceof BaseMessageViewHolder.TextMessageViewHolder) {
                BaseMessageViewHolder.TextMessageViewHolder viewHolder = (BaseMessageViewHolder.TextMessageViewHolder) holder;
                viewHolder.messageText.setBackground(ContextCompat.getDrawable(holder.chatContext.getContext(),
                        com.tencent.qcloud.common.R.drawable.tim_bubble_friend_wx));
            }
            // Others' avatars load from the faceUrl given to the constructor, with the same
            // caching and placeholder as the user's own.
            Glide.with(holder.avatar).load(faceUrl).apply(
                    new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.tim_default_head).circleCrop())
                    .into(holder.avatar);
        }
    }

    /**
     * Returning true marks every subclass as one of the app's own messages.
     */
    @Override
    public boolean isWangxia() {
        return true;
    }
}
