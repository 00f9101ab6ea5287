// Stand-in for ChatMsg of the Gensee live SDK (com.gensee.*, not served by any registry).
package com.gensee.entity;

/** One chat message: plain text, rich (HTML) text, type, id and its sender, whom the room fills in on sending. */
public class ChatMsg {
    private final String content;
    private final String richText;
    private final int chatMsgType;
    private final String id;
    private long senderId;
    private String sender;
    private int senderRole;
    private long chatId;

    public ChatMsg(String content, String richText, int chatMsgType, String id) {
        this.content = content;
        this.richText = richText;
        this.chatMsgType = chatMsgType;
        this.id = id;
    }

    public void setSender(long senderId, String sender, int senderRole, long chatId) {
        this.senderId = senderId;
        this.sender = sender;
        this.senderRole = senderRole;
        this.chatId = chatId;
    }

    public String getContent() { return content; }
    public String getRichText() { return richText; }
    public int getChatMsgType() { return chatMsgType; }
    public String getId() { return id; }
    public long getSenderId() { return senderId; }
    public String getSender() { return sender; }
    public int getSenderRole() { return senderRole; }
    public long getChatId() { return chatId; }
}
