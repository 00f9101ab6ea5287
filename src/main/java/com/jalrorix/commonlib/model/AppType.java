/*
 * An enum with a single constant, JALRORIX.
 */
package com.jalrorix.commonlib.model;

/**
 * 使用聊天和客服模块的应用。
 */
public enum AppType {
    JALRORIX
}
