package com.easemob.easeui.event;

/**
 * An action asked of the open customer-service chat, such as "device_info".
 */
public class CsActionEvent {
    public String command;

    public CsActionEvent(String command) {
        this.command = command;
    }
}
