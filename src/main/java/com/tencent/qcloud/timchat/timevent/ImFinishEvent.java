package com.tencent.qcloud.timchat.timevent;

/**
 * @Description ：Im服务结束
 */

public class ImFinishEvent {
}
