package com.tencent.qcloud.timchat.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;

/**
 * The chat screen's input panel: a text line with its send button, a hold-to-talk voice panel, and a
 * "more" panel (picture, short video, shake, name card). Each action is handed to the ChatView; an "@"
 * typed asks it for a member to mention.
 */
public class ChatInput extends LinearLayout implements View.OnClickListener {

    private ChatView chatView;
    private final EditText editText;
    private final View textPanel;
    private final TextView voicePanel;
    private final View morePanel;

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.tim_chat_input, this);
        editText = (EditText) findViewById(R.id.editText);
        textPanel = findViewById(R.id.text_panel);
        voicePanel = (TextView) findViewById(R.id.voice_panel);
        morePanel = findViewById(R.id.morePanel);
        for (int id : new int[]{R.id.btn_send, R.id.btn_add, R.id.btn_voice, R.id.btn_keyboard,
                R.id.btn_image, R.id.btn_video, R.id.btn_shake, R.id.btn_card}) {
            findViewById(id).setOnClickListener(this);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (chatView != null && count == 1 && s.charAt(start) == '@') chatView.atMotion();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (chatView == null) return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voicePanel.setText(R.string.chat_release_send);
                        chatView.startSendVoice();
                        return true;
                    case MotionEvent.ACTION_UP:
                        voicePanel.setText(R.string.chat_press_talk);
                        chatView.endSendVoice(true);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        voicePanel.setText(R.string.chat_press_talk);
                        chatView.endSendVoice(false);
                        return true;
                }
                return false;
            }
        });
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        editText.setSelection(editText.length());
    }

    /** Puts "@name " at the cursor, in place of an "@" typed just before it, marked with an AtSpan carrying id. */
    public void insertAt(String id, String name) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        if (start > 0 && text.charAt(start - 1) == '@') {
            start--;
            text.delete(start, start + 1);
        }
        String shown = "@" + name + " ";
        text.insert(start, shown);
        text.setSpan(new SpEditText.AtSpan(id, name, 0xFF00B9FF), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(start + shown.length());
    }

    @Override
    public void onClick(View v) {
        if (chatView == null) return;
        int id = v.getId();
        if (id == R.id.btn_send) {
            chatView.sendText();
        } else if (id == R.id.btn_add) {
            morePanel.setVisibility(morePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == R.id.btn_voice) {
            textPanel.setVisibility(GONE);
            voicePanel.setVisibility(VISIBLE);
            morePanel.setVisibility(GONE);
        } else if (id == R.id.btn_keyboard) {
            voicePanel.setVisibility(GONE);
            textPanel.setVisibility(VISIBLE);
        } else if (id == R.id.btn_image) {
            chatView.sendImage();
        } else if (id == R.id.btn_video && getContext() instanceof FragmentActivity) {
            VideoInputDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager());
        } else if (id == R.id.btn_shake) {
            chatView.sendShake();
        } else if (id == R.id.btn_card) {
            chatView.nameCardClick();
        }
    }
}
