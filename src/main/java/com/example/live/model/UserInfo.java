package com.example.live.model;

/**
 * One line of the live chat: a message with its sender, a welcome hint for a user who came in, or a system
 * notification (a line with no sender).
 */
public class UserInfo {
    private long userId;
    private String name;
    private int role;
    private long chatId;
    private String text;
    private boolean welcomeHint;

    public UserInfo() {
    }

    public UserInfo(long userId, String name, int role, long chatId, String text) {
        this.userId = userId;
        this.name = name;
        this.role = role;
        this.chatId = chatId;
        this.text = text;
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public long getChatId() { return chatId; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean isWelcomeHint() { return welcomeHint; }
    public void setWelcomeHint(boolean welcomeHint) { this.welcomeHint = welcomeHint; }

    public boolean isSystemNotification() {
        return !welcomeHint && userId == 0 && name == null;
    }
}
