package com.tencent.qcloud.timchat.presentation.event;

import java.util.Observable;

/**
 * 好友关系链消息通知: tells the observers of friendship changes as NotifyCmd.
 */
public class FriendshipEvent extends Observable {

    private volatile static FriendshipEvent instance;

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        if (instance == null) {
            synchronized (FriendshipEvent.class) {
                if (instance == null) {
                    instance = new FriendshipEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Called at each IM login: the observers of an earlier login are dropped.
     */
    public void init() {
        deleteObservers();
    }

    /**
     * 通知类型
     */
    public enum NotifyType {
        ADD_REQ,    //请求添加好友
        ADD,        //添加好友, data: list of ids
        DEL,        //删除好友, data: list of ids
        PROFILE_UPDATE, //资料变化
        GROUP_UPDATE,   //分组变化
        REFRESH,    //刷新
    }

    /**
     * 通知变化
     */
    public class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }
}
