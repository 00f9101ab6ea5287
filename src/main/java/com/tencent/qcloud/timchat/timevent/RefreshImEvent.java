package com.tencent.qcloud.timchat.timevent;

/**
 * @Description ：强制刷新IM数据
 */

public class RefreshImEvent {
}
