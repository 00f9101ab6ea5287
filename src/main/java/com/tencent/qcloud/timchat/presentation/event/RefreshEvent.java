package com.tencent.qcloud.timchat.presentation.event;

import java.util.Observable;

/**
 * 刷新通知: asks the observers to load their IM data again.
 */
public class RefreshEvent extends Observable {

    private volatile static RefreshEvent instance;

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the observers and the singleton, as at logout.
     */
    public void clear() {
        deleteObservers();
        instance = null;
    }
}
