package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.TIMUserProfile;

import java.util.List;

/**
 * 好友详细资料页
 */
public interface FriendInfoView {

    //显示用户信息
    void showUserInfo(List<TIMUserProfile> result);
}
