/*
 * Input bar for the chat with three controls. A text field's send button hands the text to one
 * ChatInputMenuListener, and the hold-to-talk button forwards its touches to the same listener. A
 * "+" button shows or hides a row of extend items. Items are added with registerExtendMenuItem and
 * report their own id when tapped, and onBackPressed lets the host close that row before leaving.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.easeui.R;

/**
 * Text field with send, a hold-to-talk button, and "+" that opens the extend menu of registered items.
 */
public class EaseChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    public interface ExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private final EditText editText;
    private final LinearLayout extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
        editText = findViewById(R.id.et_sendmessage);
        extendMenu = findViewById(R.id.extend_menu);
        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Whitespace-only text is not sent, but accepted text is passed on untrimmed; the
                // field is cleared before the listener runs.
                if (listener != null && !TextUtils.isEmpty(content.trim())) {
                    editText.setText("");
                    listener.onSendMessage(content);
                }
            }
        });
        findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the row between shown and gone.
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        findViewById(R.id.btn_press_to_speak).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener the touch is not consumed, so the button gets no further events
                // of that gesture.
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, final int itemId, final ExtendMenuItemClickListener clickListener) {
        // Inflated against the row for its layout params but attached by addView below, so items
        // appear in registration order.
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.ease_chat_menu_item, extendMenu, false);
        item.setText(nameRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The id given at registration is passed back, so one listener can serve
                    // several items.
                    clickListener.onClick(itemId, v);
                }
            }
        });
        extendMenu.addView(item);
    }

    /** False when back only closed the extend menu. */
    public boolean onBackPressed() {
        if (extendMenu.getVisibility() == VISIBLE) {
            extendMenu.setVisibility(GONE);
            return false;
        }
        return true;
    }
}
