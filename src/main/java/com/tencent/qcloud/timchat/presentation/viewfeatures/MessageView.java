/*
 * Lets a message view react when a message's send status changes.
 */
package com.tencent.qcloud.timchat.presentation.viewfeatures;

public interface MessageView {


    /**
     * 消息状态改变
     * @param newStatus
     */
    void onStatusChange(Status newStatus);

    enum Status{
        NORMAL,SENDING,ERROR
    }
}
