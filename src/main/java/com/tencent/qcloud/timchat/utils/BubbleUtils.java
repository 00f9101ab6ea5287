/*
 * Maps a chat-bubble style index to drawable and colour resource ids for the user's own and other
 * users' messages, plus name-card backgrounds and text colours. The chosen index is static state
 * shared by all callers: it is read from per-user preferences when the class is first used and
 * written back by setIndex. The lookup methods take an explicit index and fall back to a default
 * style when it is out of range, while getCurrentBubble reads the stored index directly.
 */
package com.tencent.qcloud.timchat.utils;

import com.jalrorix.util.Utils;
import com.tencent.qcloud.common.R;

public class BubbleUtils {
    /**
     * Read once at class load using IMHelper's application, which only IMHelper.init sets, so init
     * must run before this class is first touched.
     */
    private static int index = TimPreferenceUtil.getBubbleIndex(IMHelper.getInstance().getApplication(),
            Utils.getUserId(IMHelper.getInstance().getApplication()));
    /**
     * Used for friend bubbles at index 0 or out of range, and replaceable through
     * setFriendBubbleDefault; selfBubbleDefault has no setter here.
     */
    public static int friendBubbleDefault = R.drawable.tim_bubble_friend_0;
    public static int selfBubbleDefault = R.drawable.tim_bubble_me_0;
    public static int[] friendBubbles = {
            R.drawable.tim_bubble_friend_0,
            R.drawable.tim_bubble_friend_1,
            R.drawable.tim_bubble_friend_2,
            R.drawable.tim_bubble_friend_3
    };

    public static int[] selfBubbles = {
            R.drawable.tim_bubble_me_0,
            R.drawable.tim_bubble_me_1,
            R.drawable.tim_bubble_me_2,
            R.drawable.tim_bubble_me_3
    };

    public static int[] bubblePreview = {
            R.drawable.tim_bubble_priview_0,
            R.drawable.tim_bubble_priview_1,
            R.drawable.tim_bubble_priview_2,
            R.drawable.tim_bubble_priview_3
    };

    public static int[] bubbleRightTextColor = {
            R.color.tim_text_right_0,
            R.color.tim_text_right_1,
            R.color.tim_text_right_2,
            R.color.tim_text_right_3};

    public static int[] bubbleLeftTextColor = {
            R.color.tim_text_left_0,
            R.color.tim_text_left_1,
            R.color.tim_text_left_2,
            R.color.tim_text_left_3};

    public static void setFriendBubbleDefault(int bubbleRes) {
        friendBubbleDefault = bubbleRes;
    }

    /**
     * Indexes selfBubbles with no range check, so the stored index must be 0 to 3 or the array
     * access throws.
     */
    public static int getCurrentBubble() {
        return selfBubbles[index];
    }

    public static int getBubble(int index, boolean isUserSelf) {
        if (isUserSelf) {
            return getSelfBubble(index);
        } else {
            return getFriendBubble(index);
        }
    }

    /**
     * Own messages get the dark voice icon for styles 1 to 3 and the plain right icon for style 0
     * or any out-of-range index; other users' messages always get the left icon.
     */
    public static int getBubbleVoiceRes(int index, boolean isUserSelf) {
        if (isUserSelf) {
            if (index <= 0 || index >= selfBubbles.length) {
                return R.drawable.tim_right_voice;
            } else {
                return R.drawable.tim_right_dark_voice;
            }
        }
        return R.drawable.tim_left_voice;
    }

    public static int getBubbleTvColor(int index, boolean isUserSelf) {
        if (isUserSelf) {
            return getSelfBubbleTvColor(index);
        } else {
            return getFriendBubbleTvColor(index);
        }
    }

    /**
     * Index 0 is handled like an out-of-range value and yields selfBubbleDefault, which starts
     * equal to selfBubbles[0].
     */
    private static int getSelfBubble(int index) {
        if (index <= 0 || index >= selfBubbles.length) {
            return selfBubbleDefault;
        } else {
            return selfBubbles[index];
        }
    }

    private static int getFriendBubble(int index) {
        // The range check uses selfBubbles.length; both arrays hold four entries, so indexes 1 to
        // 3 select from friendBubbles.
        if (index <= 0 || index >= selfBubbles.length) {
            return friendBubbleDefault;
        } else {
            return friendBubbles[index];
        }
    }

    private static int getSelfBubbleTvColor(int index) {
        // Unlike the bubble lookups, index 0 passes this check; values below 0 or above 3 fall
        // back to the first right-side colour.
        if (index < 0 || index >= selfBubbles.length) {
            return bubbleRightTextColor[0];
        } else {
            return bubbleRightTextColor[index];
        }
    }

    private static int getFriendBubbleTvColor(int index) {
        // The modulo wraps large indexes into the four colours, e.g. 5 % 4 = 1. A negative index
        // gives a negative remainder, so that case is sent to colour 0 instead.
        int modified = index % 4;
        if (index >= 0) {
            return bubbleLeftTextColor[modified];
        } else {
            return bubbleLeftTextColor[0];
        }
    }


    /**
     * Updates the shared in-memory index and persists it under the current user's id. No range
     * check is done, so callers must pass 0 to 3.
     */
    public static void setIndex(int pos) {
        index = pos;
        TimPreferenceUtil.setBubbleIndex(IMHelper.getInstance().getApplication(),
                Utils.getUserId(IMHelper.getInstance().getApplication()), pos);
    }

    public static int getIndex() {
        return index;
    }

    /**
     * Any index other than 0 to 3 falls back to the style-0 card; getNameCardTextColor below uses
     * the same mapping.
     */
    public static int getNameCardBg(int index) {
        switch (index) {
            case 0:
                return R.drawable.tim_namecard_0;
            case 1:
                return R.drawable.tim_namecard_1;
            case 2:
                return R.drawable.tim_namecard_2;
            case 3:
                return R.drawable.tim_namecard_3;
            default:
                return R.drawable.tim_namecard_0;
        }
    }

    public static int getNameCardTextColor(int index) {
        switch (index) {
            case 0:
                return R.color.tim_name_card_text_color_0;
            case 1:
                return R.color.tim_name_card_text_color_1;
            case 2:
                return R.color.tim_name_card_text_color_2;
            case 3:
                return R.color.tim_name_card_text_color_3;
            default:
                return R.color.tim_name_card_text_color_0;
        }
    }
}
