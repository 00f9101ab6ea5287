package com.tencent.qcloud.timchat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * The chat edit box whose text can hold special spans: an @-mention (AtSpan) and a private-message
 * target (PrivateSpan). Subclasses see each text change through changeText.
 */
public class SpEditText extends AppCompatEditText {

    public SpEditText(Context context) {
        super(context);
    }

    public SpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        changeText(text, start, lengthAfter);
    }

    /** Called after each text change: the new text runs from start for the given length (onTextChanged's lengthAfter). */
    protected void changeText(CharSequence s, int start, int before) {
    }

    /** Sorts spans[lo..hi] by their start in text. */
    public static void sortSpans(Spanned text, AtSpan[] spans, int lo, int hi) {
        for (int i = lo + 1; i <= hi; i++) {
            AtSpan span = spans[i];
            int start = text.getSpanStart(span);
            int j = i - 1;
            while (j >= lo && text.getSpanStart(spans[j]) > start) {
                spans[j + 1] = spans[j];
                j--;
            }
            spans[j + 1] = span;
        }
    }

    /** Marks an inserted "@name": id is what the message carries, insertContent the shown name. */
    public static class AtSpan extends ForegroundColorSpan {
        private final String id;
        private final String insertContent;

        public AtSpan(String id, String insertContent, int color) {
            super(color);
            this.id = id;
            this.insertContent = insertContent;
        }

        public String getId() {
            return id;
        }

        public String getInsertContent() {
            return insertContent;
        }
    }

    /** Marks the leading private-message target; the text after it goes to this user only. */
    public static class PrivateSpan extends ForegroundColorSpan {
        private final long id;

        public PrivateSpan(long id, int color) {
            super(color);
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }
}
