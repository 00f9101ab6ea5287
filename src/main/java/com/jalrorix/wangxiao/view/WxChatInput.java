/*
 * Builds the chat input bar in code and keeps a single input mode that decides which panel is
 * open: the keyboard for TEXT, the emoticon panel for EMOTICON, none for NONE, while FLOWER is
 * left to whoever listens. Every change of mode goes through setInputMode, which is reached from
 * the key clicks, from the edit box gaining focus and from the public methods. That method reports
 * a changed mode to the ChatInputListener and reports entering or leaving FLOWER to the
 * FlowerInputListener. The emoticon panel is optional and must be attached with setupEmojiconMenu
 * or setEmojiconMenu before EMOTICON shows anything.
 */
package com.jalrorix.wangxiao.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.jalrorix.commonlib.view.emojicon.domain.TimEmojicon;
import com.jalrorix.commonlib.view.emojicon.TimEmojiconMenu;
import com.jalrorix.commonlib.view.emojicon.listener.EmojiconMenuListener;
import com.jalrorix.wangxiao.ChatInputListener;
import com.tencent.qcloud.timchat.view.SpEditText;

/**
 * The classroom's chat input bar: emoticon key, edit box (with @-mention and private-message spans),
 * flower key and send key. One panel at a time is open (keyboard, emoticons or flowers); each change of
 * mode goes to the ChatInputListener, the flower panel's opening and closing to the FlowerInputListener.
 */
public class WxChatInput extends LinearLayout {

    public enum InputMode {
        NONE, TEXT, EMOTICON, FLOWER
    }

    /**
     * Called with true when FLOWER is entered and false when it is left, never for changes between
     * other modes.
     */
    public interface FlowerInputListener {
        void onFlowerStateChanged(boolean shown);
    }

    /**
     * Opaque ARGB colour given to both the mention and the private-message spans.
     */
    private static final int SPAN_COLOR = 0xFF00B9FF;

    private final LinearLayout bar;
    private final TextView emotionButton;
    private final SpEditText editText;
    private final TextView flowerButton;
    private final Button sendButton;
    private TimEmojiconMenu emojiconMenu;
    private InputMode inputMode = InputMode.NONE;
    private ChatInputListener inputListener;
    private FlowerInputListener flowerInputListener;

    public WxChatInput(Context context) {
        this(context, null);
    }

    public WxChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical so that a panel added by setupEmojiconMenu sits below the bar.
        setOrientation(VERTICAL);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        emotionButton = new TextView(context);
        emotionButton.setText("表情");
        editText = new SpEditText(context);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextColor(Color.BLACK);
        flowerButton = new TextView(context);
        flowerButton.setText("送花");
        sendButton = new Button(context);
        sendButton.setText("发送");
        bar.addView(emotionButton);
        // Zero width with weight 1 lets the edit box take whatever width the three keys leave.
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(flowerButton);
        bar.addView(sendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emotionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoticon();
            }
        });
        flowerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlower();
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides whether sending is possible; with no listener set, the key
                // does nothing.
                if (inputListener != null && inputListener.isSendEnabled()) {
                    inputListener.sendMessage();
                }
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus does not change the mode; only gaining it switches to TEXT.
                if (hasFocus) {
                    setInputMode(InputMode.TEXT);
                }
            }
        });
    }

    /** Uses the own emoticon panel, below the bar. */
    public void setupEmojiconMenu() {
        TimEmojiconMenu menu = new TimEmojiconMenu(getContext());
        // Added hidden; setInputMode shows it only in EMOTICON.
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setEmojiconMenu(menu);
    }

    /** Uses a panel that stands elsewhere in the layout. */
    public void setEmojiconMenu(TimEmojiconMenu menu) {
        emojiconMenu = menu;
        menu.setEmojiconMenuListener(new EmojiconMenuListener() {
            @Override
            public void onExpressionClicked(TimEmojicon emojicon) {
                Editable text = editText.getText();
                // getSelectionStart is -1 when the box has no cursor, and inserting at -1 would
                // throw, so the code goes to the start instead.
                int start = Math.max(editText.getSelectionStart(), 0);
                text.insert(start, emojicon.getCode());
                EmojiconHandler.addEmojis(getContext(), text);
            }

            @Override
            public void onDeleteImageClicked() {
                // Only a key-down is sent, which is enough for the edit box to delete one step
                // back as the hardware delete key would.
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        });
    }

    public void setInputListener(ChatInputListener listener) {
        inputListener = listener;
    }

    public void setFlowerInputListener(FlowerInputListener listener) {
        flowerInputListener = listener;
    }

    public InputMode getInputMode() {
        return inputMode;
    }

    /** Opens the panel of the mode (NONE closes all) and reports the change. */
    public void setInputMode(InputMode mode) {
        // The old mode is kept so the two listeners below can tell whether anything changed.
        InputMode old = inputMode;
        inputMode = mode;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mode == InputMode.TEXT) {
            // requestFocus can fire the focus listener, which calls this method again with TEXT;
            // since inputMode is already TEXT by then, that nested call reports nothing and only
            // this outer call reports the change.
            editText.requestFocus();
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        } else if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (emojiconMenu != null) {
            emojiconMenu.setVisibility(mode == InputMode.EMOTICON ? VISIBLE : GONE);
        }
        // Fires only when FLOWER is entered or left: FLOWER to EMOTICON reports false, TEXT to
        // EMOTICON reports nothing.
        if (flowerInputListener != null && (old == InputMode.FLOWER) != (mode == InputMode.FLOWER)) {
            flowerInputListener.onFlowerStateChanged(mode == InputMode.FLOWER);
        }
        // Setting the mode already in force still hides or shows the keyboard and panel but
        // reports nothing.
        if (inputListener != null && old != mode) {
            inputListener.onInputModeChanged(mode);
        }
    }

    public void toggleEmoticon() {
        // EMOTICON goes back to NONE; any other mode, FLOWER included, switches to EMOTICON, so
        // from FLOWER the flower listener also hears false.
        setInputMode(inputMode == InputMode.EMOTICON ? InputMode.NONE : InputMode.EMOTICON);
    }

    public void toggleFlower() {
        setInputMode(inputMode == InputMode.FLOWER ? InputMode.NONE : InputMode.FLOWER);
    }

    /** Closes the open panel and tells the listener that the input is back at rest. */
    public void hideInputPanel() {
        setInputMode(InputMode.NONE);
        // Focus is cleared after the mode is NONE, so the focus listener cannot switch back to
        // TEXT.
        editText.clearFocus();
        if (inputListener != null) {
            // Called every time, even when the mode was NONE already; resetInputMode does not call
            // it and keeps the focus.
            inputListener.onInputReset();
        }
    }

    /** Closes the open panel and drops the typed text. */
    public void resetInputMode() {
        setInputMode(InputMode.NONE);
        editText.setText("");
    }

    public SpEditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setLimit(int limit) {
        // Replaces every filter of the edit box with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
    }

    /** Everyone is muted: nothing can be typed or sent. */
    public void showBan() {
        setInputMode(InputMode.NONE);
        // Nothing here re-enables the bar; setInputEnable(true) does, and the mode stays NONE
        // until changed.
        setInputEnable(false);
    }

    public void setInputEnable(boolean enable) {
        editText.setEnabled(enable);
        emotionButton.setEnabled(enable);
        flowerButton.setEnabled(enable);
        sendButton.setEnabled(enable);
    }

    public void setEmotionVisibility(int visibility) {
        emotionButton.setVisibility(visibility);
    }

    public void setFlowerVisibility(int visibility) {
        flowerButton.setVisibility(visibility);
    }

    /** Inserts "@name " at the cursor, marked with an AtSpan that carries special. */
    public void insertSpecialString(String special, String name, boolean withSpace) {
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        String shown = "@" + name;
        text.insert(start, withSpace ? shown + " " : shown);
        // The span covers "@name" only, so the trailing space stays plain text: with "hi", cursor
        // 2 and name "Li", the text becomes "hi@Li ", span 2 to 5, cursor 6. EXCLUSIVE_EXCLUSIVE
        // keeps text typed at either edge out of the span.
        text.setSpan(new SpEditText.AtSpan(special, name, SPAN_COLOR), start, start + shown.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(start + shown.length() + (withSpace ? 1 : 0));
    }

    /** Puts "私聊name:" in front of the text (replacing an earlier target), marked with a PrivateSpan. */
    public void insertPrivateMessage(long id, String name) {
        Editable text = editText.getText();
        // Each earlier private target was put at index 0, so deleting from 0 to its span end
        // removes it: "私聊A:hello" loses its first 4 characters and keeps "hello".
        for (SpEditText.PrivateSpan span : text.getSpans(0, text.length(), SpEditText.PrivateSpan.class)) {
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.delete(0, end);
        }
        String shown = "私聊" + name + ":";
        text.insert(0, shown);
        text.setSpan(new SpEditText.PrivateSpan(id, SPAN_COLOR), 0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(text.length());
        // The cursor goes to the end and the keyboard opens, so the user can type the message
        // right away.
        setInputMode(InputMode.TEXT);
    }
}
