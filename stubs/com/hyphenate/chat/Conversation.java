/*
 * Stand-in for com.hyphenate.chat.Conversation of the Hyphenate customer-service (helpdesk) SDK: the messages
 * exchanged with one agent account, in memory; each change is written to the device by its ChatManager.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final ChatManager manager;
    private final String id;
    final List<Message> messages = new ArrayList<>();

    Conversation(ChatManager manager, String id) {
        this.manager = manager;
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    public List<Message> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public int getUnreadMsgCount() {
        int n = 0;
        for (Message m : messages) if (m.unread) n++;
        return n;
    }

    public void markAllMessagesAsRead() {
        for (Message m : messages) m.unread = false;
        manager.save(this);
    }

    public void removeMessage(String msgId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getMsgId().equals(msgId)) messages.remove(i);
        }
        manager.save(this);
    }
}
