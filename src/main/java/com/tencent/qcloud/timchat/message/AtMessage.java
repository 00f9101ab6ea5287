/*
 * Represents a message with @-mentions, stored as an ordered list of AtInfo segments inside a JSON
 * custom element. For an incoming message the constructor turns the segments into display text
 * once: text segments get emoji images, and a mention of the current user is coloured. Outgoing
 * messages are built from the editor text and its AtSpans. showMessage then only places that
 * prebuilt text in a text bubble.
 */
package com.tencent.qcloud.timchat.message;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.chatviewholder.BaseMessageViewHolder;
import com.tencent.qcloud.timchat.model.AtInfo;
import com.tencent.qcloud.timchat.model.TimCustomInfo;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.MessageFactory;
import com.tencent.qcloud.timchat.view.SpEditText;

import java.util.ArrayList;
import java.util.List;

public class AtMessage extends NTimMessage {

    private String TAG = getClass().getSimpleName();
    private TimCustomInfo customInfo;
    private CharSequence spanContent;

    public AtMessage(TIMMessage message, TimCustomInfo customInfo) {
        this.message = message;
        this.customInfo = customInfo;
        // A null info or a null segment list leaves an empty display string.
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
            if (info.type == 0) { // text
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(info.content);
                EmojiconHandler.addEmojis(IMHelper.getInstance().getApplication(), spanText);
                builder.append(spanText);
            }
            if (info.type == 1) { // at
                // The current user is matched by putting "nmb_" in front of the app's own user id.
                // Only that mention gets the blue span; other mentions are appended as plain
                // "@nickName " text.
                if (info.userId!=null && info.userId.equals("nmb_" + AppUtils.getUserId(IMHelper.getInstance().getApplication()))) {
                    SpannableString spanString = new SpannableString("@" + info.nickName + " ");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00B9FF);
                    spanString.setSpan(colorSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(spanString);
                } else {
                    builder.append("@").append(info.nickName).append(" ");
                }
            }
            // This assignment sits inside the loop, so with an empty segment list the body never
            // runs and spanContent stays null.
            spanContent = builder;
        }
    }

    /**
     * Builds an outgoing message from the typed text: the text between mentions as plain segments, each
     * AtSpan as a mention of its member, the whole text as the reminder, in one custom element.
     */
    public AtMessage(Spanned text, SpEditText.AtSpan[] spans) {
        // Delegates with a fresh TIMMessage and the computed info. The custom element is added
        // only afterwards, because its JSON is built from customInfo, which the delegated
        // constructor stores.
        this(new TIMMessage(), atInfo(text, spans));
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(new Gson().toJson(customInfo).getBytes());
        message.addElement(elem);
    }

    private static TimCustomInfo atInfo(Spanned text, SpEditText.AtSpan[] spans) {
        // The loop below only moves index forward, so it needs the spans in text order; sortSpans
        // is given the full range 0 to length-1 first.
        SpEditText.sortSpans(text, spans, 0, spans.length - 1);
        List<AtInfo> segments = new ArrayList<>();
        int index = 0;
        for (SpEditText.AtSpan span : spans) {
            int start = text.getSpanStart(span);
            // Example: for "hi @Ann ok" with one span over "@Ann " from 3 to 8, the segments are
            // "hi ", the mention, then "ok" from index 8. No text segment is added between
            // adjacent spans where start equals index.
            if (start > index) segments.add(new AtInfo(text.subSequence(index, start).toString()));
            segments.add(new AtInfo(span.getId(), span.getInsertContent()));
            index = text.getSpanEnd(span);
        }
        if (text.length() > index) segments.add(new AtInfo(text.subSequence(index, text.length()).toString()));
        TimCustomInfo info = new TimCustomInfo();
        info.customeType = TimCustomInfo.TYPE_AT;
        info.at_content = segments;
        // The whole plain text, mention text included, becomes the reminder that getSummary
        // returns.
        info.remind_message = text.toString();
        return info;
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
        return customInfo == null ? "" : customInfo.remind_message;
    }

    @Override
    public int getMessageType() {
        if (isSelf()){
            return MessageFactory.AT_MESSAGE_SEND;
        }else {
            return MessageFactory.AT_MESSAGE_RECEIVE;
        }
    }


    public TimCustomInfo getCustomInfo() {
        return customInfo;
    }
}
