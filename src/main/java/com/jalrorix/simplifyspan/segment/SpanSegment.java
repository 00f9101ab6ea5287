package com.jalrorix.simplifyspan.segment;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

/** A piece of text with its own colour and size (in sp); unset ones keep the TextView's. */
public class SpanSegment {
    private final String text;
    private Integer textColor;
    private float textSize;

    public SpanSegment(String text) {
        this.text = text == null ? "" : text;
    }

    public SpanSegment(String text, int textColor) {
        this(text);
        this.textColor = textColor;
    }

    public SpanSegment setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SpanSegment setTextSize(float sp) {
        textSize = sp;
        return this;
    }

    public void appendTo(Context context, SpannableStringBuilder builder) {
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        if (textColor != null) {
            builder.setSpan(new ForegroundColorSpan(textColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (textSize > 0) {
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());
            builder.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
