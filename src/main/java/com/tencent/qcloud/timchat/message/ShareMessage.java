/*
 * Shows a shared-link card made of a title, content text and an optional thumbnail, all taken from
 * a TimCustomInfo; tapping the card opens url_link. Received messages wrap an existing TIMMessage
 * together with its decoded payload. Outgoing ones serialise the payload to JSON inside a single
 * custom element. getSummary prefixes the title with a fixed link label, falling back to the label
 * alone.
 */
package com.tencent.qcloud.timchat.message;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.MessageFactory;

public class ShareMessage extends NTimMessage {
    private String TAG = getClass().getSimpleName();
    private TimCustomInfo customInfo;

    public ShareMessage(TIMMessage message, TimCustomInfo customInfo) {
        super();
        this.message = message;
        this.customInfo = customInfo;
    }

    /**
     * Builds one custom element holding the Gson JSON of the payload, encoded with the platform
     * default charset.
     */
    public ShareMessage(TimCustomInfo customInfo) {
        super();
        this.customInfo = customInfo;
        message = new TIMMessage();
        String msgCustom = new Gson().toJson(customInfo);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(msgCustom.getBytes());
        message.addElement(elem);
    }

    @Override
    public void showMessage(BaseMessageViewHolder vh) {
        super.showMessage(vh);
        // Stops after the base rendering if the activity is gone or finishing, since Glide and
        // dp2px below need it.
        if (vh.chatContext.getActivity() == null || vh.chatContext.getActivity().isFinishing()) {
            return;
        }
        if (vh instanceof BaseMessageViewHolder.ShareMessageViewHolder) {
            BaseMessageViewHolder.ShareMessageViewHolder holder = (BaseMessageViewHolder.ShareMessageViewHolder) vh;
            // A new listener is set on every bind because holders are recycled across messages.
            holder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // url_link is read at tap time and passed to IntentUtil as is, even when it is
                    // empty or null.
                    IntentUtil.openUrl(customInfo.url_link);
                }
            });

            // An empty title or content clears the view's current text.
            if (!TextUtils.isEmpty(customInfo.share_title)) {
                holder.share_title.setText(customInfo.share_title);
            } else {
                holder.share_title.setText("");
            }

            if (!TextUtils.isEmpty(customInfo.share_content)) {
                holder.share_content.setText(customInfo.share_content);
            } else {
                holder.share_content.setText("");
            }

            // With no url_image, no image request is made and any pending request and current image are cleared.
            if (!TextUtils.isEmpty(customInfo.url_image)) {
                // The corner radius is 4dp converted to pixels for the current activity.
                // CenterCrop runs first, so the rounding applies to the cropped image.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.tim_default_icon)
                        .transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(AppUtils.dp2px(holder.chatContext.getActivity(), 4f))))
                        .error(R.drawable.tim_default_icon);

                // Loading into a recycled ImageView replaces any earlier request that was still
                // targeting that view.
                Glide.with(holder.share_image)
                        .load(customInfo.url_image)
                        .apply(options)
                        .into(holder.share_image);
            } else {
                Glide.with(holder.share_image).clear(holder.share_image);
            }

            showStatus(holder);
        }
    }

    @Override
    public String getSummary() {
        // For example, a title "News" gives the label followed by "News"; a null or empty title
        // gives just the label.
        if (TextUtils.isEmpty(customInfo.share_title)) {
            return "[链接]";
        } else {
            return "[链接]" + customInfo.share_title;
        }
    }

    public TimCustomInfo getCustomInfo() {
        return customInfo;
    }

    @Override
    public int getMessageType() {
        if (isSelf()) {
            return MessageFactory.SHARE_MESSAGE_SEND;
        } else {
            return MessageFactory.SHARE_MESSAGE_RECEIVE;
        }
    }
}
