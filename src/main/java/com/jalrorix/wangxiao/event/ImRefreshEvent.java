/*
 * Event carrying how a message list should refresh: whether to jump to the bottom, show a
 * new-message hint, and whether the current user was mentioned. The two-argument constructor
 * leaves hasAtMe false.
 */
package com.jalrorix.wangxiao.event;

public class ImRefreshEvent {
    public boolean forceToBottom;
    public boolean showNewMessage;
    public boolean hasAtMe;

    public ImRefreshEvent(boolean forceToBottom, boolean showNewMessage) {
        this.forceToBottom = forceToBottom;
        this.showNewMessage = showNewMessage;
        this.hasAtMe = false;
    }

    public ImRefreshEvent(boolean forceToBottom, boolean showNewMessage, boolean atMe) {
        this.forceToBottom = forceToBottom;
        this.showNewMessage = showNewMessage;
        this.hasAtMe = atMe;
    }
}
