/*
 * Shows a message's digest text from EaseCommonUtils in the ease_row_text layout, aligned by the
 * message's direction.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.hyphenate.chat.Message;

/** A plain message: sender, then its text (or its kind), on the sender's side. */
public class EaseChatRowText extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowText(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(R.layout.ease_row_text, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // The bubble is looked up on each setup rather than kept, so the layout must contain the
        // bubble id or the next line throws NullPointerException.
        LinearLayout row = findViewById(R.id.bubble);
        // Sent messages align to the end; every other direction, including receive, aligns to the
        // start.
        row.setGravity(message.direct() == Message.Direct.SEND ? Gravity.END : Gravity.START);
        contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
    }

    @Override
    protected void onUpdateView() {
        // Notifying the adapter redraws the whole list rather than this row alone.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
}
