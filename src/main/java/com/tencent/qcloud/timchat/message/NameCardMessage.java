/*
 * Renders a name-card chat message from a TimCustomInfo payload into the name-card view holder.
 * The nickname, a text colour and a background drawable are all picked from the payload's
 * background value, and a rounded avatar is loaded from its face URL with Glide. Tapping the card
 * opens the friend's zone page in a full-screen web view, but only when a friend id is present.
 * getMessageType maps sent and received cards to separate MessageFactory constants, and the
 * summary is a fixed label.
 */
package com.tencent.qcloud.timchat.message;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.tencent.TIMMessage;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.BubbleUtils;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.utils.TimUtils;

public class NameCardMessage extends NTimMessage {
    private String TAG = getClass().getSimpleName();
    /**
     * The payload is passed in by the creator. showMessage and the click handler read it without a
     * null check; getNickName is the only method here that tolerates a null payload.
     */
    private TimCustomInfo customInfo;

    public NameCardMessage(TIMMessage message, TimCustomInfo customInfo) {
        super();
        this.message = message;
        this.customInfo = customInfo;
    }

    @Override
    public void showMessage(final BaseMessageViewHolder vh) {
        super.showMessage(vh);
        // Returns after the base rendering when the host activity is gone or finishing, because
        // the ContextCompat and Glide.with calls below need a live activity.
        if (vh.chatContext.getActivity() == null || vh.chatContext.getActivity().isFinishing()) {
            return;
        }
        // Any other holder type keeps only what super.showMessage drew.
        if (vh instanceof BaseMessageViewHolder.NameCardMessageViewHolder) {
            BaseMessageViewHolder.NameCardMessageViewHolder holder = (BaseMessageViewHolder.NameCardMessageViewHolder) vh;
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(customInfo.friend_id)) {
                        // The friend id is read when the card is tapped, not when it is bound. For
                        // example, friend_id "42" gives the base URL plus "/zone/my_zone?uid=42".
                        String url = TimUtils.getBaseUrl() + "/zone/my_zone?uid=" + customInfo.friend_id;
                        IntentUtil.openWebPage(url, "fullscreen", 0f);
                    }
                }
            });
            holder.nameCardTitle.setText(customInfo.nickname);
            // The same background value selects both the text colour and the background drawable
            // through BubbleUtils, so the two stay matched.
            holder.nameCardTitle.setTextColor(ContextCompat.getColor(holder.chatContext.getActivity(), BubbleUtils.getNameCardTextColor(customInfo.background)));
            holder.nameCardLayout.setBackgroundResource(BubbleUtils.getNameCardBg(customInfo.background));
            // This is 8dp converted to pixels for RoundedCorners, so the value scales with screen density.
            int width = AppUtils.dp2px(holder.chatContext.getActivity(), 8f);
            // The same default icon is used while loading and on failure. CenterCrop runs before
            // RoundedCorners, so the corners are cut from the already-cropped image.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.tim_default_icon)
                    .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(width)))
                    .error(R.drawable.tim_default_icon);
            Glide.with(holder.chatContext.getActivity())
                    .load(customInfo.face)
                    .apply(options)
                    .into(holder.nameCardImage);
            // The send-status indicator is drawn last, after the card content is set.
            showStatus(holder);
        }
    }

    @Override
    public String getSummary() {
        return "[名片]";
    }

    public TimCustomInfo getCustomInfo() {
        return customInfo;
    }

    /**
     * Returns an empty string only when there is no payload; a payload with a null nickname still
     * yields null.
     */
    public String getNickName(){
        if (customInfo == null) {
            return "";
        }
        return customInfo.nickname;
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.NAME_CARD_MESSAGE_SEND;
        } else {
            return MessageFactory.NAME_CARD_MESSAGE_RECEIVE;
        }
    }
}
