package com.tencent.qcloud.timchat.presentation.viewfeatures;

import com.tencent.TIMFriendFutureItem;

import java.util.List;

/**
 * 好友关系消息列表
 */
public interface FriendshipMessageView {

    /**
     * 获取好友申请消息列表
     *
     * @param msgList
     */
    void onGetFriendshipMessage(List<TIMFriendFutureItem> msgList);

    /**
     * 获取好友关系消息最后一条消息
     *
     * @param message
     * @param number  好友申请数量
     */
    void onGetFriendshipLastMessage(TIMFriendFutureItem message, long number);
}
