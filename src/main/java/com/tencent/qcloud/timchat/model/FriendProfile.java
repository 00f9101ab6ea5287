/*
 * Adapts an IM user profile into a friend list entry with display name, avatar, search text, group
 * and friend category. The constructor reads a comma-separated tag list from the profile's custom
 * info and derives friendType and the v flag; this parsing happens only in the constructor. Names
 * fall back from remark to nickname to the identifier with its first four characters cut.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMConversationType;
import com.tencent.TIMUserProfile;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.IMHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 好友
 */
public class FriendProfile implements ProfileSummary {

    /**
     * Friend categories; getNameCardBgType maps them to background codes that differ from these
     * values.
     */
    public static final int DEFAULT = 0;
    public static final int CLASS = 1;
    public static final int TEACHER = 2;
    private TIMUserProfile profile;
    private boolean isSelected;
    private int friendType = DEFAULT;
    private boolean isJalrorix = false;

    public FriendProfile(TIMUserProfile deliveredProfile) {
        profile = deliveredProfile;

        parseCustomInfo();
    }

    public boolean isVType() {
        return isJalrorix;
    }

    public int getFriendType() {
        return friendType;
    }

    /**
     * Maps to background codes: the v flag gives 1 whatever the type, CLASS gives 2, TEACHER gives
     * 3, and anything else gives 0.
     */
    public int getNameCardBgType() {
        if (isVType()) return CLASS;
        else if (friendType == CLASS) return TEACHER;
        else if (friendType == TEACHER) return 3;
        else return 0;
    }

    private void parseCustomInfo() {
        // Any failure while reading, including missing custom info or a bad encoding, leaves czone
        // null, and the method returns with the defaults.
        Map<String, byte[]> customInfo = profile.getCustomInfo();
        String czone = null;
        try {
            byte[] b = customInfo.get("Tag_Profile_Custom_CZone");
            if (null == b) czone = "";
            else czone = new String(b, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(czone)) return;

        // Tags are compared whole; the teacher tag wins over the class tag when both appear, and
        // the third tag sets the v flag independently.
        List<String> nameList = Arrays.asList(czone.split(","));
        if (nameList.contains("认证教师")) friendType = TEACHER;
        else if (nameList.contains("班级圈")) friendType = CLASS;

        if (nameList.contains("纳米盒")) isJalrorix = true;
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.tim_default_head;
    }

    @Override
    public String getAvatarUrl() {
        if (profile == null || TextUtils.isEmpty(profile.getFaceUrl())) return null;
        return profile.getFaceUrl();
    }

    @Override
    public String getName() {
        // The display name prefers the remark, then the nickname, then the shortened identifier,
        // which may be empty.
        if (!TextUtils.isEmpty(profile.getRemark())) return profile.getRemark();
        if (!TextUtils.isEmpty(profile.getNickName())) return profile.getNickName();
        return getTransId();
    }

    @Override
    public String getDescription() {
        return profile.getRemark();
    }

    @Override
    public void onClick(Context context) {
        // Opens a one-to-one chat with the full identifier, not the shortened one.
        ChatActivity.navToChat(context, getIdentify(), TIMConversationType.C2C);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    public String getRemark() {
        return profile.getRemark();
    }

    public String getNickName() {
        if (!TextUtils.isEmpty(profile.getNickName())) {
            return profile.getNickName();
        }
        return getTransId();
    }

    /**
     * E.g. remark Amy, nickname A and identifier abcd1234 give "Amy (A) 1234"; with no remark the
     * result starts with " (A)".
     */
    public String getSearchName() {
        String searchName = "";
        if (!TextUtils.isEmpty(profile.getRemark())) {
            searchName = searchName + profile.getRemark();
        }
        if (!TextUtils.isEmpty(profile.getNickName())) {
            searchName = searchName + " (" + profile.getNickName() + ")";
        }
        return searchName + " " + getTransId();
    }

    public String getSearchField() {

        return profile.getRemark() + " " + profile.getNickName() + " " + profile.getIdentifier();
    }

    /**
     * 获取好友的所在分组
     */
    public String getGroupName() {
        // Uses only the first group; with none it returns the localized default group name, while
        // getRealGroupName returns null.
        if (profile.getFriendGroups().size() == 0) {
            return IMHelper.getInstance().getApplication().getString(R.string.default_group_name);
        } else {
            return profile.getFriendGroups().get(0);
        }
    }

    public String getRealGroupName() {
        if (profile.getFriendGroups().size() == 0) {
            return null;
        } else {
            return profile.getFriendGroups().get(0);
        }
    }

    public TIMUserProfile getProfile() {
        return profile;
    }

    @Override
    public String getTransId() {
        // Drops the first four characters, so abcd1234 becomes 1234; empty identifiers and those
        // of four characters or fewer give an empty string.
        if (TextUtils.isEmpty(profile.getIdentifier()) || profile.getIdentifier().length() <= 4) {
            return "";
        } else {
            return profile.getIdentifier().substring(4);
        }
    }

    @Override
    public String getLinkUrl() {
        return "";
    }
}
