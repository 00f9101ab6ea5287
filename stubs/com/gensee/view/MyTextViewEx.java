// Stand-in for MyTextViewEx of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gensee.chat.gif.SpanResource;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows a chat line given as HTML: font colours, the admin badge image and the emoji keys as pictures. */
public class MyTextViewEx extends TextView {
    public MyTextViewEx(Context context) {
        super(context);
    }

    public MyTextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRichText(String html) {
        final Map<String, Drawable> brows = SpanResource.getBrowMap(getContext());
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable badge = brows.get(SpanResource.ADMIN_KEY);
                badge.setBounds(0, 0, badge.getIntrinsicWidth(), badge.getIntrinsicHeight());
                return badge;
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        Matcher matcher = Pattern.compile(SpanResource.matchString).matcher(text);
        while (matcher.find()) {
            Drawable drawable = brows.get(matcher.group());
            if (drawable == null) continue;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
