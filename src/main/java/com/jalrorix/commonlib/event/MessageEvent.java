/*
 * Holds three public strings. AbsFragment delivers the event by destViewName, or by messageName
 * when destViewName is empty.
 */
package com.jalrorix.commonlib.event;

/**
 * 发给某个页面（destViewName）的消息；messageName 标识消息，如 "chat"、"evaluationend"。
 */
public class MessageEvent {
    public String destViewName;
    public String message;
    public String messageName;

    public MessageEvent(String destViewName, String message, String messageName) {
        this.destViewName = destViewName;
        this.message = message;
        this.messageName = messageName;
    }
}
