/*
 * An edit text that replaces bracketed emoji tokens with image spans as the user types, counts
 * each emoji as one character, and enforces a maximum counted length. The parent calls changeText
 * on each edit. It scans the whole text, swaps in a span for each token the emoji handler can
 * render, then reports the emoji count and counted length to the listener. The updating flag stops
 * re-entry while replace and setText edit the text again. The limit defaults to 2000 and is
 * changed with setMaxLimit.
 */
package com.valletix.jalrorix.view;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;

import com.jalrorix.commonlib.view.emojicon.EmojiconHandler;
import com.jalrorix.commonlib.view.emojicon.domain.EmojiconRepository;
import com.jalrorix.util.AppUtils;
import com.tencent.qcloud.timchat.view.SpEditText;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionEditText extends SpEditText {
    /**
     * Matches a bracketed token of one to three characters from the class in the pattern, so each
     * token is 3 to 5 raw characters long.
     */
    private final static Pattern emojiPattern = Pattern.compile("(\\[[\\u4e00-\\u9fa5\u2026\\]]{1,3}\\])");
    private static final List<String> emojiNames = EmojiconRepository.getNames();
    private boolean updating;
    private OnExpressionTextChangedListener listener;
    /**
     * Start of the last token replaced in the current scan; it is reset to -1 after each scan.
     */
    private int lastReplaceStart = -1;
    private int maxLength = 2000;

    public ExpressionEditText(Context context) {
        super(context);
    }

    public ExpressionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void changeText(CharSequence s, int start, int before) {
        super.changeText(s, start, before);
        if (updating) {
            return;
        }
        String string = s.toString();
        Matcher matcher = emojiPattern.matcher(s);
        Editable edt = getText();
        // The cursor starts at the end of the changed range. It is moved past a replaced token if
        // it falls inside it, e.g. cursorPos 8 with a token at 5..9 becomes 9.
        int cursorPos = start + before;
        int extraChars = 0;
        int emojiStart = 0;
        int end = 0;
        int emojiCount = 0;
        String group = "";
        while (matcher.find()) {
            // Set before replace, so the nested changeText call that replace triggers returns at
            // the guard above.
            updating = true;
            group = matcher.group();
            Spannable spannable = EmojiconHandler.loadFileSpannable(getContext(), group);
            // Tokens with no spannable stay as plain text and count at full length toward the
            // limit.
            if (spannable != null) {
                emojiCount++;
                // Each emoji counts as one character. A 4-char token adds 3 to extraChars, so "hi"
                // plus one 4-char token measures 6-3=3.
                extraChars += group.length() -1;
                emojiStart = matcher.start();
                end = matcher.end();
                if (lastReplaceStart == emojiStart) {
                    //replace已经被调用过了，直接continue
                } else {
                    lastReplaceStart = emojiStart;
                    edt.replace(emojiStart, end, spannable);
                    if (cursorPos < end) {
                        cursorPos = end;
                    }
                }
            }
        }
        lastReplaceStart = -1;
        if (listener != null) {
            listener.onEmojiCount(emojiCount);
        }
        if (string.length() - extraChars > maxLength) {
            // If the text ends in an emoji, that whole token is dropped by cutting at its start,
            // and its credit leaves extraChars. Otherwise the cut keeps maxLength counted
            // characters plus the emoji extras, e.g. 2000+3=2003 raw chars.
            if (end == string.length()) {
                string = string.substring(0,emojiStart);
                extraChars = extraChars - (group.length() -1);
            } else
                string = string.substring(0, maxLength + extraChars);
            AppUtils.showToast(getContext(), "最多输入" + maxLength + "个字符");
            // Cleared before setText, so setText re-enters changeText and rescans the cut text.
            // That pass reports its own counts and selection before this one finishes.
            updating = false;
            setText(string);
            cursorPos = string.length();
        }
        // After a cut, this moves the cursor to the end of the shortened text.
        setSelection(cursorPos);
        int textLength = string.length() - extraChars;
        if (listener != null) {
            listener.onTextLengthChanged(textLength);
        }
        updating = false;
    }

    public void setMaxLimit(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setOnExpressionTextChangedListener(OnExpressionTextChangedListener listener) {
        this.listener = listener;
    }


    public interface OnExpressionTextChangedListener {
        void onEmojiCount(int count);
        void onTextLengthChanged(int length);
    }
}
