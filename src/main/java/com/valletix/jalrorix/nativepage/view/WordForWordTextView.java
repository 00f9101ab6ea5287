/*
 * A LineFeedTextView that types out a string one character at a time. setWordForWordString builds
 * every prefix of the string and schedules a Handler message. Each message shows the next prefix,
 * reports the view height and whether this prefix is the last, then schedules the next one 150 ms
 * later, until no prefixes remain.
 */
package com.valletix.jalrorix.nativepage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class WordForWordTextView extends LineFeedTextView implements Handler.Callback {
    private List<String> prefixes;
    /**
     * Handler(Callback) binds to the looper of the thread that builds the view, and every tick
     * arrives on that thread.
     */
    private Handler handler = new Handler(this);
    private int charDelayMillis = 150;
    private OnTextChangeListener textChangeListener;

    public WordForWordTextView(Context context) {
        this(context, null);
    }

    public WordForWordTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public void setWordForWordString(String string) {
        // Null or empty strings are ignored, so any typing already underway continues.
        if (TextUtils.isEmpty(string)) {
            return;
        }
        // "abc" gives "a", "ab" and "abc", one per tick.
        prefixes = new ArrayList<>();
        for (int i = 1; i < string.length() + 1; i++) {
            prefixes.add(string.substring(0, i));
        }
        // Dropping the pending message and replacing the list restarts typing with the new string.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, charDelayMillis);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (prefixes != null && prefixes.size() > 0) {
            setText(prefixes.get(0));
            if (textChangeListener != null) {
                textChangeListener.onTextChanged(getHeight(), prefixes.size() == 1);
            }
            prefixes.remove(0);
            // A tick is always scheduled after a prefix. The tick after the last one finds the
            // list empty and stops.
            handler.sendEmptyMessageDelayed(0, charDelayMillis);
        } else {
            handler.removeMessages(0);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    public void setOnTextChangeListener(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public interface OnTextChangeListener {
        void onTextChanged(int height, boolean lastTextChanged);
    }
}
