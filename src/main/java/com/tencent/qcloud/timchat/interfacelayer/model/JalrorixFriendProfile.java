/*
 * Specialises FriendProfile so that clicking a friend entry opens a one-to-one (C2C) chat with
 * that friend's identifier through ChatActivity.navToChat. The constructor only passes the
 * TIMUserProfile up to the superclass.
 */
package com.tencent.qcloud.timchat.interfacelayer.model;

import android.content.Context;

import com.tencent.TIMConversationType;
import com.tencent.TIMUserProfile;
import com.tencent.qcloud.timchat.model.FriendProfile;
import com.tencent.qcloud.timchat.ui.ChatActivity;

/**
 * 平台的好友
 */
public class JalrorixFriendProfile
        extends FriendProfile {

    public JalrorixFriendProfile(TIMUserProfile item) {
        super(item);
    }

    @Override
    public void onClick(Context context) {
        ChatActivity.navToChat(context, getIdentify(), TIMConversationType.C2C);
    }
}
