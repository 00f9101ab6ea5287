package com.jalrorix.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * A SpannableStringBuilder that appends text pieces together with the spans that style each piece.
 */
public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder() {
    }

    public SpanBuilder(CharSequence text, Object... spans) {
        appendWithSpans(text, spans);
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    /** Appends the text and puts every given span over exactly that text. */
    public SpanBuilder appendWithSpans(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanBuilder append(CharSequence text, Object... spans) {
        return appendWithSpans(text, spans);
    }

    public SpanBuilder appendSpan(CharSequence text, Object... spans) {
        return appendWithSpans(text, spans);
    }

    public SpanBuilder appendWithSpan(CharSequence text, Object span) {
        return appendWithSpans(text, span);
    }
}
