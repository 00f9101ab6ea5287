package com.jalrorix.wangxiao.event;

/**
 * 电子胸牌事件
 */
public class MedalEvent {
}
