package com.jalrorix.simplifyspan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.jalrorix.simplifyspan.segment.SpanSegment;

/**
 * Builds the styled text of a TextView from plain text and styled segments, in the order appended.
 */
public class SpanBuilder {
    private final Context context;
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SpanBuilder(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public SpanBuilder append(String text) {
        builder.append(text);
        return this;
    }

    public SpanBuilder append(SpanSegment segment) {
        segment.appendTo(context, builder);
        return this;
    }

    public SpanBuilder appendText(String text) {
        return append(text);
    }

    public SpanBuilder appendSegment(SpanSegment segment) {
        return append(segment);
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
