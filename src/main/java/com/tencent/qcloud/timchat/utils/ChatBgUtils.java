/*
 * Holds the selected chat background as a static index into two parallel nine-entry tables:
 * background drawables and the matching name text colour. The index is loaded from per-user
 * preferences when the class is first used and persisted again by setIndex.
 */
package com.tencent.qcloud.timchat.utils;

import com.jalrorix.util.Utils;
import com.tencent.qcloud.common.R;

public class ChatBgUtils {
    private static int index = TimPreferenceUtil.getChatBgIndex(IMHelper.getInstance().getApplication(),
            Utils.getUserId(IMHelper.getInstance().getApplication()));
    public static int[] bgRes = {
            R.drawable.tim_bg_0,
            R.drawable.tim_bg_1,
            R.drawable.tim_bg_2,
            R.drawable.tim_bg_3,
            R.drawable.tim_bg_4,
            R.drawable.tim_bg_5,
            R.drawable.tim_bg_6,
            R.drawable.tim_bg_7,
            R.drawable.tim_bg_8
    };

    /**
     * Entry i is the name colour drawn over bgRes[i]; positions 4, 6 and 8 use the light colour
     * and the rest dark, so both arrays must keep the same length and order.
     */
    public static int[] textColors = {
            R.color.tim_groupmember_name_color_dark,
            R.color.tim_groupmember_name_color_dark,
            R.color.tim_groupmember_name_color_dark,
            R.color.tim_groupmember_name_color_dark,
            R.color.tim_groupmember_name_color_light,
            R.color.tim_groupmember_name_color_dark,
            R.color.tim_groupmember_name_color_light,
            R.color.tim_groupmember_name_color_dark,
            R.color.tim_groupmember_name_color_light
    };

    /**
     * No range check here or in setIndex, so the stored index must be 0 to 8.
     */
    public static int getChatBgRes() {
        return bgRes[index];
    }

    public static int getTextColor() {
        return textColors[index];
    }


    public static void setIndex(int pos) {
        index = pos;
        TimPreferenceUtil.setChatBgIndex(IMHelper.getInstance().getApplication(),
                Utils.getUserId(IMHelper.getInstance().getApplication()), pos);
    }

    public static int getIndex() {
        return index;
    }
}
