// Stand-in for SpanResource of the Gensee live SDK (com.gensee.*, not served by any registry): the chat's
// emoji set, written as 【name】 in text and shown as a small solid shape of its own colour.
package com.gensee.chat.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanResource {
    /** Matches one emoji key in a text. */
    public static final String matchString = "【[^【】]{1,4}】";
    /** The key of the room's admin badge. */
    public static final String ADMIN_KEY = "【管理员】";

    private static final String[] NAMES = {"微笑", "大笑", "鼓掌", "点赞", "鲜花", "爱心", "惊讶", "疑问", "再见",
            "哭泣", "生气", "害羞", "睡觉", "加油", "握手", "胜利", "礼物", "太阳", "月亮", "蛋糕"};
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF9800, 0xFF8BC34A, 0xFF4CAF50, 0xFFE91E63, 0xFFF44336,
            0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFFD32F2F, 0xFFFF80AB, 0xFF607D8B, 0xFFFF5722,
            0xFF795548, 0xFF009688, 0xFFCDDC39, 0xFFFFEB3B, 0xFF9E9E9E, 0xFFBA68C8};

    /** The emoji keys with their pictures, in a fixed order; the admin badge last. */
    public static Map<String, Drawable> getBrowMap(Context context) {
        int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
        Map<String, Drawable> map = new LinkedHashMap<>();
        for (int i = 0; i < NAMES.length; i++) {
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(COLORS[i]);
            drawable.setIntrinsicWidth(size);
            drawable.setIntrinsicHeight(size);
            map.put("【" + NAMES[i] + "】", drawable);
        }
        ShapeDrawable admin = new ShapeDrawable(new RectShape());
        admin.getPaint().setColor(0xFF1565C0);
        admin.setIntrinsicWidth(size);
        admin.setIntrinsicHeight(size);
        map.put(ADMIN_KEY, admin);
        return map;
    }

    /** The text with each known emoji key shown as its picture. */
    public static CharSequence convetToSpan(String text, Context context) {
        if (text == null) return "";
        SpannableString span = new SpannableString(text);
        Map<String, Drawable> map = getBrowMap(context);
        Matcher matcher = Pattern.compile(matchString).matcher(text);
        while (matcher.find()) {
            Drawable drawable = map.get(matcher.group());
            if (drawable == null) continue;
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            span.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
