/*
 * Shows a robot message's digest text. For a received message shown inside an EaseBaseActivity it
 * also adds a button whose tap asks that activity to send the transfer request, while a sent
 * message gets the text alone.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.hyphenate.chat.Message;

/** The robot's hint to ask for a human agent, with a button that asks for one. */
public class ChatRowTransferToKefu extends EaseChatRow {

    private TextView contentView;
    private LinearLayout actions;

    public ChatRowTransferToKefu(Context context, Message message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(R.layout.ease_row_ctrl_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(R.id.tv_chatcontent);
        actions = findViewById(R.id.ll_layout);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
        // Clearing the container before adding keeps repeated setups to a single button.
        actions.removeAllViews();
        // Both checks are needed: the direction limits the button to incoming hints, and the
        // instanceof check guards the cast in the click handler.
        if (message.direct() == Message.Direct.RECEIVE && activity instanceof EaseBaseActivity) {
            Button transfer = new Button(context);
            // The label is a fixed string, not a resource.
            transfer.setText("转人工客服");
            transfer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((EaseBaseActivity) activity).sendTransferToKefuMessage();
                }
            });
            actions.addView(transfer);
        }
    }

    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
