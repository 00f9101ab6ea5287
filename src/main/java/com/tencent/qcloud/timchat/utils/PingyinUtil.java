package com.tencent.qcloud.timchat.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Pinyin search display helpers: the sort key of a name, and the matched part of a text shown in
 * colour.
 */
public class PingyinUtil {

    private static final int HIGHLIGHT_COLOR = Color.parseColor("#2196F3");

    /** Keys that begin with a letter sort by themselves; any other key goes under "#". */
    public static String praseSortKey(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return null;
        }
        char first = sortKey.charAt(0);
        if ((first >= 'A' && first <= 'Z') || (first >= 'a' && first <= 'z')) {
            return sortKey;
        }
        return "#" + sortKey;
    }

    /** Shows text with the first occurrence of keyword in the highlight colour. */
    public static void showTextHighlight(TextView textView, String text, String keyword) {
        if (text == null) {
            text = "";
        }
        int start = TextUtils.isEmpty(keyword) ? -1 : text.indexOf(keyword);
        if (start < 0) {
            textView.setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
    }
}
