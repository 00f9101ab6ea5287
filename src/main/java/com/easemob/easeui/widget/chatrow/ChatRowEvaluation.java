/*
 * Chat row for an evaluation invitation. It shows the message digest and, for received messages
 * only, a button that opens SatisfactionActivity with the message id. The result returns to the
 * row's activity under ChatFragment.REQUEST_CODE_EVAL.
 */
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;
import com.easemob.easeui.ui.ChatFragment;
import com.easemob.easeui.ui.SatisfactionActivity;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.hyphenate.chat.Message;

/** The agent's invitation to rate the service, with a button that opens the rating screen for it. */
public class ChatRowEvaluation extends EaseChatRow {

    private TextView contentView;
    private LinearLayout actions;

    public ChatRowEvaluation(Context context, Message message, int position, BaseAdapter adapter) {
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
        // Cleared first so setting up the row again does not add a second button.
        actions.removeAllViews();
        // Sent copies of the invitation show only the text.
        if (message.direct() == Message.Direct.RECEIVE) {
            Button evaluate = new Button(context);
            evaluate.setText("评价");
            evaluate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SatisfactionActivity.class);
                    intent.putExtra("msgId", message.getMsgId());
                    // Passed as false for a rating opened from an invitation row.
                    intent.putExtra("isInitiative", false);
                    activity.startActivityForResult(intent, ChatFragment.REQUEST_CODE_EVAL);
                }
            });
            actions.addView(evaluate);
        }
    }

    /**
     * Status changes and bubble clicks do nothing for this row; the button is its only action.
     */
    @Override
    protected void onUpdateView() {
    }

    @Override
    protected void onBubbleClick() {
    }
}
