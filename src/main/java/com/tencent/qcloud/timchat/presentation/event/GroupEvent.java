package com.tencent.qcloud.timchat.presentation.event;

import java.util.Observable;

/**
 * 群消息通知: tells the observers of group changes as NotifyCmd.
 */
public class GroupEvent extends Observable {

    private volatile static GroupEvent instance;

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        if (instance == null) {
            synchronized (GroupEvent.class) {
                if (instance == null) {
                    instance = new GroupEvent();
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
        REFRESH,    //刷新
        ADD,        //加入群, data: the group
        DEL,        //退出群, data: the group id
        UPDATE,     //群资料变化, data: the TIMGroupCacheInfo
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
