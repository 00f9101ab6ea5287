package com.valletix.jalrorix.common.event;

/**
 * 清除完缓存后发送的消息
 */
public class CleanCacheEvent {
}
