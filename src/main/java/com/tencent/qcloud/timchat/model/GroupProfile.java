/*
 * Adapts a cached IM group into a profile summary with display name, search label, avatar, role
 * and message option. The constructor copies the group detail and membership info and decodes the
 * custom name, link and type strings from the group's custom data. getName and getSearchName
 * prefer those custom values over the SDK group name.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMGroupBasicSelfInfo;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.TimPreferenceUtil;

import java.io.UnsupportedEncodingException;

/**
 * 群资料
 */
public class GroupProfile implements ProfileSummary {

    private TIMGroupDetailInfo profile;
    private TIMGroupBasicSelfInfo selfInfo;
    private String groupName;
    private String groupUrl;
    private String groupType;

    public GroupProfile(TIMGroupCacheInfo info) {
        profile = info.getGroupInfo();
        selfInfo = info.getSelfInfo();
        // Keys are decoded in order; a missing key throws inside the String constructor and is
        // caught, leaving that field and the later fields null.
        if (profile.getCustom() != null) {
            try {
                groupName = new String(profile.getCustom().get("GroupName"), "UTF-8");
                groupUrl = new String(profile.getCustom().get("GroupUrl"), "UTF-8");
                groupType = new String(profile.getCustom().get("GroupType"), "UTF-8");
            } catch (UnsupportedEncodingException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getIdentify() {
        return profile.getGroupId();
    }

    @Override
    public String getLinkUrl() {
        return groupUrl;
    }

    @Override
    public String getTransId() {
        return getIdentify();
    }

    /**
     * Replaces only the group detail and membership info; the custom name, link and type keep
     * their constructor values.
     */
    public void setProfile(TIMGroupCacheInfo info) {
        profile = info.getGroupInfo();
        selfInfo = info.getSelfInfo();
    }

    public String getSearchName() {
        // Groups without a custom type are labelled from the SDK name, and others from the custom
        // name; e.g. Maths and G1 give "Maths(G1)", and an empty name gives just the ID.
        if (TextUtils.isEmpty(getCustomGroupType())) {
            if (TextUtils.isEmpty(profile.getGroupName())) {
                return profile.getGroupId();
            } else {
                return profile.getGroupName() + "(" + profile.getGroupId() + ")";
            }
        } else {
            if (TextUtils.isEmpty(getGroupName())) {
                return profile.getGroupId();
            } else {
                return getGroupName() + "(" + profile.getGroupId() + ")";
            }
        }
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.tim_default_head_group;
    }

    @Override
    public String getAvatarUrl() {
        if (profile == null || TextUtils.isEmpty(profile.getFaceUrl())) return null;
        return profile.getFaceUrl();
    }

    @Override
    public String getName() {
        // A name stored locally for this group ID wins, then the custom name, then the SDK name.
        String namedByMe = TimPreferenceUtil.getImGroupName(IMHelper.getInstance().getApplication(), getIdentify());
        if (!TextUtils.isEmpty(namedByMe)) return namedByMe;
        if (!TextUtils.isEmpty(groupName)) return groupName;
        return profile.getGroupName();
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCustomGroupType() {
        if (TextUtils.isEmpty(groupType)) {
            return "";
        }
        return groupType;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {
    }

    public TIMGroupDetailInfo getDetailInfo() {
        return profile;
    }

    public void setProfile(TIMGroupDetailInfo information) {
        profile = information;
    }

    /**
     * Both role and message option read the membership info, so they need a cache info that
     * carried self info.
     */
    public TIMGroupMemberRoleType getRole() {
        return selfInfo.getRole();
    }

    public TIMGroupReceiveMessageOpt getMessagOpt() {
        return selfInfo.getRecvMsgOption();
    }
}
