package com.tencent.qcloud.timchat.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.IMHelper;

public class AtMessage extends NTimMessage {

    private String TAG = getClass().getSimpleName();
    private TimCustomInfo customInfo;
    private CharSequence spanContent;

    /**
     * The mention text is built once here, so showMessage only sets it. A null customInfo or null
     * at_content gives "". An empty at_content list leaves spanContent null.
     */
    public AtMessage(TIMMessage message, TimCustomInfo customInfo) {
        this.message = message;
        this.customInfo = customInfo;
        if (customInfo == null) {
            spanContent = "";
            return;
        }
        if (customInfo.at_content == null) {
            spanContent = "";
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (AtInfo info : customInfo.at_content) {
            // Type 0 is plain text with emoji spans added. Type 1 is a mention. Any other type is
            // skipped.
            if (info.type == 0) { // text
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(info.content);
                EmojiconHandler.addEmojis(IMHelper.getInstance().getApplication(), spanText);
                builder.append(spanText);
            }
            if (info.type == 1) { // at
                // Only a mention of the reader, whose id is "nmb_" plus the current user id, is
                // coloured. Others stay plain "@nick ".
                if (info.userId!=null && info.userId.equals("nmb_" + AppUtils.getUserId(IMHelper.getInstance().getApplication()))) {
                    SpannableString spanString = new SpannableString("@" + info.nickName + " ");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00B9FF);
                    spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(spanString);
                } else {
                    builder.append("@").append(info.nickName).append(" ");
                }
            }
            // It is the same builder on every pass, so reassigning it here gives the same result
            // as once after the loop.
            spanContent = builder;
        }
    }

    @Override
    public void showMessage(BaseMessageViewHolder holder) {
        super.showMessage(holder);
        if (holder.chatContext.getActivity() == null
                || holder.chatContext.getActivity().isFinishing()){
            return;
        }
        if (holder instanceof BaseMessageViewHolder.TextMessageViewHolder){
            BaseMessageViewHolder.TextMessageViewHolder txtViewHolder = (BaseMessageViewHolder.TextMessageViewHolder) holder;
            txtViewHolder.messageText.setText(spanContent);
            showMessageBubble(txtViewHolder.chatContext.getActivity(),txtViewHolder.messageText,txtViewHolder.messageText);
            showStatus(txtViewHolder);
        }
    }


    @Override
    public String getSummary() {
        return customInfo.remind_message;
    }

    @Override
    public int getMessageType() {
        // Sent by this user gives 16, received gives 17.
        if (isSelf()){
            return 16;
        }else {
            return 17;
        }
    }


    public TimCustomInfo getCustomInfo() {
        return customInfo;
    }
}
