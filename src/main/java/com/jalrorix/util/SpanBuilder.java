package com.jalrorix.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/** Styled text built piece by piece: each piece carries the spans given with it. */
public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder() {
    }

    public SpanBuilder(CharSequence text, Object... spans) {
        append(text, spans);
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

    /** Appends text with every span over its whole length. */
    public SpanBuilder append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
