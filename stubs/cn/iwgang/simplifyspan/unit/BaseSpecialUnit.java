// Stand-in for BaseSpecialUnit of SimplifySpan (cn.iwgang:simplifyspan, not served by any registry).
package cn.iwgang.simplifyspan.unit;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

/** A piece of styled content that a {@link cn.iwgang.simplifyspan.SimplifySpanBuild} appends. */
public abstract class BaseSpecialUnit {
    protected int gravity;

    /**
     * Appends this unit, with its spans, to the builder; textView (may be null) is the view the text is for, whose
     * text size lines units up.
     */
    public abstract void appendTo(SpannableStringBuilder builder, TextView textView);
}
