/*
 * Carries no data, so only its type serves as the signal.
 */
package com.tencent.qcloud.timchat.bean;

/**
 * 结束im界面相关页面的事件
 */
public class ImFinishEvent {
    public ImFinishEvent() {

    }
}
