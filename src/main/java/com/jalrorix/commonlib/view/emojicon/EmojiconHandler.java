package com.jalrorix.commonlib.view.emojicon;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

import com.jalrorix.commonlib.view.emojicon.domain.EmojiconRepository;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoji codes of a text ("[微笑]") into their images.
 */
public final class EmojiconHandler {
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,3}\\]");

    private EmojiconHandler() {
    }

    /** Puts an image span over each known emoji code of the text; true when there was one. */
    public static boolean addImageSpans(Context context, Spannable text) {
        boolean found = false;
        Matcher matcher = CODE.matcher(text);
        while (matcher.find()) {
            int icon = EmojiconRepository.getIcon(matcher.group());
            if (icon != 0) {
                text.setSpan(new EmojiconSpan(context, icon), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        return found;
    }

    public static void addEmojis(Context context, Spannable text) {
        addImageSpans(context, text);
    }

    public static Spannable replaceEmojicons(Context context, CharSequence text) {
        Spannable spannable = new SpannableString(text);
        addImageSpans(context, spannable);
        return spannable;
    }

    /** For a message shown in the text view (animated emoji are shown by their still image). */
    public static Spannable toGifSpannable(CharSequence text, TextView textView) {
        return replaceEmojicons(textView.getContext(), text);
    }

    public static Spannable getEmojiSpannable(String text, TextView textView) {
        return replaceEmojicons(textView.getContext(), text == null ? "" : text);
    }

    /** The image of one emoji code, or null when the text is no emoji. */
    public static Spannable loadFileSpannable(Context context, String code) {
        int icon = EmojiconRepository.getIcon(code);
        if (icon == 0) {
            return null;
        }
        SpannableString spannable = new SpannableString(code);
        spannable.setSpan(new EmojiconSpan(context, icon), 0, code.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
