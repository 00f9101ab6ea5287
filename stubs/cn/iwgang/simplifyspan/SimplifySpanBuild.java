// Stand-in for SimplifySpanBuild of SimplifySpan (cn.iwgang:simplifyspan, not served by any registry).
package cn.iwgang.simplifyspan;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import cn.iwgang.simplifyspan.unit.BaseSpecialUnit;

/** Builds styled text for a TextView from plain pieces and special units, in order. */
public class SimplifySpanBuild {
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild(Context context, TextView textView) {
        this.textView = textView;
    }

    /** Starts with the given plain text. */
    public SimplifySpanBuild(Context context, TextView textView, String text) {
        this(context, textView);
        append(text);
    }

    public SimplifySpanBuild append(String text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild append(BaseSpecialUnit unit) {
        unit.appendTo(builder, textView);
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
