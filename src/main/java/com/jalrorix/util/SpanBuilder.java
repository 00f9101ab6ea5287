package com.jalrorix.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/** A SpannableStringBuilder that appends text together with the spans that cover it. */
public class SpanBuilder extends SpannableStringBuilder {
    public SpanBuilder() {
    }

    public SpanBuilder(CharSequence text, Object... spans) {
        append(text, spans);
    }

    public SpanBuilder append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanBuilder appendWithSpan(CharSequence text, Object... spans) {
        return append(text, spans);
    }

    public SpanBuilder appendSpan(CharSequence text, Object... spans) {
        return append(text, spans);
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Override
    public SpanBuilder append(char text) {
        super.append(text);
        return this;
    }
}
