package com.easemob.easeui.event;

/**
 * Tells the customer-service chat that its session ended: "ConnectionConflict",
 * "CurrentAccountRemoved" or "JalrorixLogout".
 */
public class ChatMessageEvent {
    public String command;

    public ChatMessageEvent(String command) {
        this.command = command;
    }
}
