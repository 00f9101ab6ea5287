// Stand-in for SpecialTextUnit of SimplifySpan (cn.iwgang:simplifyspan, not served by any registry).
package cn.iwgang.simplifyspan.unit;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

import cn.iwgang.simplifyspan.other.SpecialGravity;

/** Text with its own colour, size (sp), style and, when smaller than the line, vertical place. */
public class SpecialTextUnit extends BaseSpecialUnit {
    private final String text;
    private int textColor;
    private float textSize;
    private int textStyle = Typeface.NORMAL;

    public SpecialTextUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public SpecialTextUnit(String text, int textColor) {
        this(text);
        this.textColor = textColor;
    }

    public SpecialTextUnit setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /** Size in sp. */
    public SpecialTextUnit setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /** A Typeface style: NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public SpecialTextUnit setTextStyle(int textStyle) {
        this.textStyle = textStyle;
        return this;
    }

    public SpecialTextUnit useTextBold() {
        this.textStyle |= Typeface.BOLD;
        return this;
    }

    /** One of {@link SpecialGravity}'s places. */
    public SpecialTextUnit setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    @Override
    public void appendTo(SpannableStringBuilder builder, TextView textView) {
        int start = builder.length();
        builder.append(text);
        int end = builder.length();
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (textColor != 0) {
            builder.setSpan(new ForegroundColorSpan(textColor), start, end, flags);
        }
        if (textStyle != Typeface.NORMAL) {
            builder.setSpan(new StyleSpan(textStyle), start, end, flags);
        }
        if (textSize > 0) {
            builder.setSpan(new AbsoluteSizeSpan((int) textSize, true), start, end, flags);
            if (textView != null && gravity != 0 && gravity != SpecialGravity.BOTTOM) {
                float unitPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, textView.getResources().getDisplayMetrics());
                float gap = textView.getTextSize() - unitPx;
                if (gap > 0) {
                    // Raises the smaller text by all (top) or half (centre) of the height it lacks.
                    builder.setSpan(new BaselineShift((int) (gravity == SpecialGravity.TOP ? gap : gap / 2)), start, end, flags);
                }
            }
        }
    }

    private static final class BaselineShift extends MetricAffectingSpan {
        private final int shift;

        BaselineShift(int shift) {
            this.shift = shift;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.baselineShift -= shift;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift -= shift;
        }
    }
}
