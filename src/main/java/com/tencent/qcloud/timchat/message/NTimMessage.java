/*
 * Base class extended by the message types here. It wraps one SDK TIMMessage plus the per-row UI
 * state kept with it: the multi-select check, whether a time header shows, and an optional
 * override name and avatar. Subclasses call showMessage first to fill the shared row parts (time,
 * checkbox, sender label, avatar). They then fill their own content and call showStatus together
 * with showMessageBubble or showMessageImg. setHasTime must be called with the previous message
 * before the row is drawn, or the time header stays hidden.
 */
package com.tencent.qcloud.timchat.message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.ImageLoader;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMUserProfile;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.DecorationInfo;
import com.tencent.qcloud.timchat.utils.BubbleUtils;
import com.tencent.qcloud.timchat.utils.ChatBgUtils;
import com.tencent.qcloud.timchat.utils.TimUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.io.Serializable;

/**
 * 所有消息的基类
 */
public abstract class NTimMessage implements Msg, Serializable {

    /**
     * Public flag that setDelete writes; nothing in this class reads it.
     */
    public boolean hasDelete;

    protected final String TAG = "Message";

    /**
     * Package-private, so constructors of subclasses in this package assign it directly. Only
     * remove() checks it for null; every other accessor dereferences it, so it must be set before
     * any of them is used.
     */
    TIMMessage message;
    private boolean isCheck;
    /**
     * Decides whether the time header shows. Only setHasTime computes it, and handleBaseView reads
     * it.
     */
    private boolean hasTime;

    /**
     * wangxiaoName and wangxiaoFaceUrl, when non-empty, take precedence over SDK profile data for
     * the name and avatar. This flag only switches the avatar to a circular crop.
     */
    private boolean isWangxiao;
    private String wangxiaoName;
    private String wangxiaoFaceUrl;

    /**
     * In seconds; setHasTime compares it with the difference of two timestamp() values.
     */
    public static final int TIME_INTERVAL = 60;//单位为秒

    /**
     * Only its bubble field is read, by getBubbleIndex. When it is null, bubble style 0 is used.
     */
    DecorationInfo decorationInfo;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void triggerCheck() {
        isCheck = !isCheck;
    }

    public void setDelete(boolean isDel) {
        hasDelete = isDel;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isRead() {
        return message.isRead();
    }

    /**
     * 时间戳
     *
     * @return
     */
    public String timesStr() {
        // TimeUtil.getTimeStr is called twice, and an empty or null result becomes an empty
        // string.
        if (TextUtils.isEmpty(TimeUtil.getTimeStr(message.timestamp())))
            return "";

        return TimeUtil.getTimeStr(message.timestamp());
    }

    @Override
    public void showMessage(BaseMessageViewHolder holder) {
        handleBaseView(holder);//处理一些基础的View
    }

    //处理一些基础的View
    private void handleBaseView(BaseMessageViewHolder holder) {
        // 当前时间显示逻辑：hasTime为false时，不显示时间
        holder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        // Uses getChatTimeStr here, a different formatter from the getTimeStr used by timesStr.
        String time = TimeUtil.getChatTimeStr(message.timestamp());
        holder.systemMessage.setText(time);

        // 消息多选框处理
        holder.checkBox.setChecked(isCheck);
        // 群组中其他人的消息显示发送人
        if (message.isSelf()) {
            // For own messages, a non-empty override URL wins; otherwise the app's own head image
            // from TimUtils is used. The sender label is not touched in this branch.
            String avatarUrl = wangxiaoFaceUrl;
            if (TextUtils.isEmpty(wangxiaoFaceUrl))
                avatarUrl = TimUtils.getHeadImage(holder.chatContext.getContext());

            showAvatar(holder.avatar, avatarUrl);
        } else {
            // Sender names are shown only in group chats; one-to-one rows hide the label.
            if (message.getConversation().getType() == TIMConversationType.Group) {
                holder.sender.setVisibility(View.VISIBLE);
                // Name fallback order: override name, group name card, friend remark, nickname,
                // then the trimmed sender id from getSender. Each step runs only while the name is
                // still empty.
                String name = wangxiaoName;
                if (TextUtils.isEmpty(name) && message.getSenderGroupMemberProfile() != null)
                    name = message.getSenderGroupMemberProfile().getNameCard();
                if (TextUtils.isEmpty(name) && message.getSenderProfile() != null)
                    name = message.getSenderProfile().getRemark();
                if (TextUtils.isEmpty(name) && message.getSenderProfile() != null)
                    name = message.getSenderProfile().getNickName();
                if (TextUtils.isEmpty(name))
                    name = getSender();

                holder.sender.setText(name);
                holder.sender.setTextColor(ContextCompat.getColor(holder.chatContext.getContext(), ChatBgUtils.getTextColor()));
            } else {
                holder.sender.setVisibility(View.GONE);
            }
            holder.avatar.setVisibility(View.VISIBLE);
            // Avatar for others: the override URL first; otherwise the sender profile's face URL
            // in groups, or the holder's profile avatar in one-to-one chats. If neither source is
            // present, it stays as the empty override.
            String avatarUrl = wangxiaoFaceUrl;
            if (TextUtils.isEmpty(wangxiaoFaceUrl)) {
                if (message.getConversation().getType() == TIMConversationType.Group) {
                    if (message.getSenderProfile() != null)
                        avatarUrl = message.getSenderProfile().getFaceUrl();
                }else {
                    if (holder.profile != null)
                        avatarUrl = holder.profile.getAvatarUrl();
                }
            }
            showAvatar(holder.avatar, avatarUrl);
        }
    }

    /**
     * Both branches cache everything on disk and use the default head as placeholder; only
     * isWangxiao adds a circular crop.
     */
    private void showAvatar(ImageView imageView, String avatarUrl) {
        if (isWangxiao) {
            Glide.with(imageView).load(avatarUrl)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.tim_default_head)
                            .circleCrop())
                    .into(imageView);
        } else {
            Glide.with(imageView).load(avatarUrl)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.tim_default_head))
                    .into(imageView);
        }
    }

    /**
     * Only outgoing messages update the views. For received ones, the error icon and progress keep
     * whatever state the holder already had.
     */
    void showStatus(BaseMessageViewHolder.MessageViewHolder viewHolder) {
        if (!message.isSelf()) {
            return;
        }
        // Any status other than these three leaves both views unchanged.
        switch (message.status()) {
            case Sending:
                viewHolder.sendError.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.VISIBLE);
                break;
            case SendSucc:
                viewHolder.sendError.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.sendError.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Background and text colour both come from BubbleUtils, keyed by the bubble index and by
     * whether the message is the user's own.
     */
    protected void showMessageBubble(Context activity, View container, TextView text) {
        container.setBackgroundResource(BubbleUtils.getBubble(getBubbleIndex(),isSelf()));
        text.setTextColor(ContextCompat.getColor(activity, BubbleUtils.getBubbleTvColor(getBubbleIndex(),isSelf())));
    }


    public boolean isSelf() {
        return message.isSelf();
    }

    public void remove() {
        if (message != null) {
            message.remove();
        }
    }


    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * 设置是否显示时间，规则是和上一条消息比较,间隔如果大于TIME_INTERVAL秒则显示，否则不显示
     *
     * @param lastMessage
     */
    public void setHasTime(NTimMessage lastMessage) {
        // With no previous message, the time always shows.
        if (lastMessage == null) {
            hasTime = true;
            return;
        }
        // Example: timestamps 1000 and 1061 differ by 61, which is more than 60, so the header
        // shows. A gap of exactly 60, or a negative gap, hides it.
        hasTime = (message.timestamp() - lastMessage.timestamp()) > TIME_INTERVAL;
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public String getMsgId() {
        return message.getMsgId();
    }

    public long getMsgUniqueId() {
        return message.getMsgUniqueId();
    }

    /**
     * Drops the first four characters of the sender id, so "nmb_123" becomes "123". Ids of four
     * characters or fewer, and empty or null ids, give an empty string.
     */
    public String getSender() {
        if (TextUtils.isEmpty(message.getSender())) {
            return "";
        }

        if (message.getSender().length() > 4) {
            return message.getSender().substring(4);
        } else {
            return "";
        }
    }

    /**
     * 显示图像消息
     *
     * @param holder
     * @param url
     * @param width
     * @param height
     */
    protected void showMessageImg(final BaseMessageViewHolder.ImageMessageViewHolder holder, String url, long width, long height) {
        if (holder.chatContext.getActivity() == null
                || holder.chatContext.getActivity().isFinishing()) return;
        final ImageView imageView = holder.image;

        // The box starts as a 200dp square, and the longer image side keeps 200dp. Example at 3px
        // per dp: h is 600, and a 400x800 image gives w = 600*400/800 = 300.
        int h = AppUtils.dp2px(holder.chatContext.getActivity(), 200);
        int w = h;

        // When either size is 0, the box stays square.
        if (width != 0 && height != 0) {
            if (height > width) {
                w = (int) (h * width / height);
            } else {
                h = (int) (w * height / width);
            }
        }

        ViewGroup.LayoutParams para = imageView.getLayoutParams();
        para.height = h;
        para.width = w;
        imageView.setLayoutParams(para);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.error(R.drawable.tim_default_icon);
        requestOptions.placeholder(R.drawable.tim_default_icon);
        // Skips the memory cache and keeps only the source data in the disk cache.
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
        ImageLoader.with(holder.chatContext.getActivity())
                .load(url)
                .apply(requestOptions)
                .into(new ViewTarget<ImageView, Drawable>(imageView) {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        imageView.setBackgroundResource(R.drawable.tim_default_icon);
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        imageView.setBackground(resource);
                    }

                });
    }

    /**
     * Uses default decode options only to read outWidth and outHeight. A failed decode sets both
     * to -1, which the box computation turns into h = w*(-1)/(-1), the default square.
     */
    protected void showMessageImg(BaseMessageViewHolder.ImageMessageViewHolder holder, String data) {
        if (holder.chatContext.getActivity() == null
                || holder.chatContext.getActivity().isFinishing()) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(data, options);
        showMessageImg(holder, data, options.outWidth, options.outHeight);
    }

    public TIMConversation getConversation() {
        return message.getConversation();
    }

    public TIMMessageStatus status() {
        return message.status();
    }

    public long timestamp() {
        return message.timestamp();
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return message.getRecvFlag();
    }

    public TIMUserProfile getSenderProfile() {
        return message.getSenderProfile();
    }

    public abstract String getSummary();

    public void setDecorationInfo(DecorationInfo decorationInfo) {
        this.decorationInfo = decorationInfo;
    }


    public int getBubbleIndex() {
        if (decorationInfo == null ) {
            return 0;
        } else {
            return decorationInfo.bubble;
        }
    }

    public void setWangxiaoName(String wangxiaoName) {
        this.wangxiaoName = wangxiaoName;
    }

    public void setWangxiaoFaceUrl(String wangxiaoFaceUrl) {
        this.wangxiaoFaceUrl = wangxiaoFaceUrl;
    }

    public void setWangxiao(boolean ifWangxiao) {
        this.isWangxiao = ifWangxiao;
    }

    @Override
    public boolean isWangxia() {
        return isWangxiao;
    }

}
