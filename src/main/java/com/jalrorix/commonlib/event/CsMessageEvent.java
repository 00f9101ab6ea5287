/*
 * Holds two public strings, set by the constructor and read by whoever subscribes to the event.
 */
package com.jalrorix.commonlib.event;

/**
 * 发给客服聊天界面的命令（cmdName）和它的 JSON 内容。
 */
public class CsMessageEvent {
    public String cmdName;
    public String message;

    public CsMessageEvent(String cmdName, String message) {
        this.cmdName = cmdName;
        this.message = message;
    }
}
