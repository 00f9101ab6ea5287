/*
 * Represents a custom message whose TimCustomInfo.msg text is shown in a chat text bubble, drawn
 * entirely in one fixed red colour. It can wrap a received TIMMessage together with its already
 * decoded info, or build an outgoing one by writing the info as JSON into a custom element. The
 * send or receive view type follows whether the current user sent it.
 */
package com.tencent.qcloud.timchat.message;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.MessageFactory;

public class AdminMessage extends NTimMessage {

    private String TAG = getClass().getSimpleName();
    private TimCustomInfo customInfo;


    public AdminMessage(TIMMessage message, TimCustomInfo customInfo) {
        this.message = message;
        this.customInfo = customInfo;
    }

    public AdminMessage(TimCustomInfo customInfo) {
        this.customInfo = customInfo;
        message = new TIMMessage();
        Gson gson = new Gson();
        String json = gson.toJson(customInfo);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.getBytes());
        message.addElement(elem);
    }

    @Override
    public void showMessage(BaseMessageViewHolder holder) {
        super.showMessage(holder);
        // Drawing stops here once the hosting activity is gone or finishing, after the base row
        // setup in super.showMessage has already run.
        if (holder.chatContext.getActivity() == null
                || holder.chatContext.getActivity().isFinishing()){
            return;
        }
        if (holder instanceof BaseMessageViewHolder.TextMessageViewHolder) {
            BaseMessageViewHolder.TextMessageViewHolder txtViewHolder = (BaseMessageViewHolder.TextMessageViewHolder) holder;
            Spannable spanContent = EmojiconHandler.getEmojiSpannable(customInfo.msg,txtViewHolder.messageText);
            // The span runs from 0 to the full length, so every character of msg gets this colour.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFE555C);
            spanContent.setSpan(colorSpan,0,spanContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtViewHolder.messageText.setText(spanContent);
            // Bubble styling sets the view's default text colour, but the colour span set above
            // takes precedence for the whole text.
            showMessageBubble(txtViewHolder.chatContext.getActivity(), txtViewHolder.messageText, txtViewHolder.messageText);
            showStatus(txtViewHolder);
        }
    }

    @Override
    public String getSummary() {
        return customInfo.msg;
    }

    public TimCustomInfo getCustomInfo() {
        return customInfo;
    }

    @Override
    public int getMessageType() {
        if (isSelf()){
            return MessageFactory.ADMIN_MESSAGE_SEND;
        }else {
            return MessageFactory.ADMIN_MESSAGE_RECEIVE;
        }
    }
}
