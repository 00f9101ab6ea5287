package com.jalrorix.commonlib.view.emojicon.domain;

import com.jalrorix.commonlib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's emoji: their codes as they stand in text, and their images.
 */
public final class EmojiconRepository {
    private static final String[] NAMES = {"[微笑]", "[大笑]", "[流泪]", "[生气]", "[惊讶]", "[点赞]", "[爱心]", "[鲜花]"};
    private static final int[] ICONS = {R.drawable.common_emoji_0, R.drawable.common_emoji_1, R.drawable.common_emoji_2,
            R.drawable.common_emoji_3, R.drawable.common_emoji_4, R.drawable.common_emoji_5, R.drawable.common_emoji_6,
            R.drawable.common_emoji_7};

    private EmojiconRepository() {
    }

    public static List<String> getNames() {
        return new ArrayList<>(Arrays.asList(NAMES));
    }

    /** The image of an emoji code, or 0 for text that is no emoji. */
    public static int getIcon(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return ICONS[i];
            }
        }
        return 0;
    }

    public static List<TimEmojicon> getEmojicons() {
        List<TimEmojicon> list = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            list.add(new TimEmojicon(NAMES[i], ICONS[i], TimEmojicon.Type.NORMAL));
        }
        return list;
    }
}
