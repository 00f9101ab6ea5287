package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.TIMFriendStatus;

/**
 * 好友关系管理页
 */
public interface FriendshipManageView {
    /**
     * 添加好友回调
     *
     * @param status
     */
    void onAddFriend(TIMFriendStatus status);

    /**
     * 删除好友回调
     *
     * @param status
     */
    void onDelFriend(TIMFriendStatus status);

    /**
     * 改变分组回调
     * @param status
     */
    void onChangeGroup(TIMFriendStatus status, String groupName);

}
