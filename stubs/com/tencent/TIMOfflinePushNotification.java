/*
 * Stand-in for com.tencent.TIMOfflinePushNotification of the Tencent IM SDK (v2/v3 API): a push for a message that arrived while the app was in the background.
 */
package com.tencent;

public class TIMOfflinePushNotification {
    private final String title;
    private final String content;
    private final String senderNickName;
    private final String senderIdentifier;
    private final TIMConversationType conversationType;

    TIMOfflinePushNotification(String title, String content, String senderNickName, String senderIdentifier,
                               TIMConversationType conversationType) {
        this.title = title;
        this.content = content;
        this.senderNickName = senderNickName;
        this.senderIdentifier = senderIdentifier;
        this.conversationType = conversationType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }
}
