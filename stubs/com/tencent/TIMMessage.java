/*
 * Stand-in for com.tencent.TIMMessage of the Tencent IM SDK (v2/v3 API): a message being written, or one
 * account's view of a message that TIMServer keeps.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {

    TIMServer.Record record;
    TIMConversation conversation;
    final List<TIMElem> elems;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    private final long createdAt = System.currentTimeMillis() / 1000;
    TIMMessageOfflinePushSettings offlinePushSettings;

    public TIMMessage() {
        elems = new ArrayList<>();
    }

    TIMMessage(TIMServer.Record record, TIMConversation conversation) {
        this.record = record;
        this.conversation = conversation;
        this.elems = record.elems;
        this.status = TIMMessageStatus.SendSucc;
    }

    public int addElement(TIMElem elem) {
        if (elem == null || record != null) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    /** the account whose view this is */
    private String viewer() {
        return conversation == null ? TIMManager.getInstance().getLoginUser() : conversation.owner;
    }

    public boolean isSelf() {
        return record == null || record.sender.equals(viewer());
    }

    public boolean isRead() {
        return record == null || record.readBy.contains(viewer());
    }

    public long timestamp() {
        return record == null ? createdAt : record.time;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return record == null ? viewer() : record.sender;
    }

    public TIMUserProfile getSenderProfile() {
        String sender = getSender();
        if (TIMManager.isEmpty(sender)) return null;
        return TIMServer.profile(sender, viewer());
    }

    /** The sender's member profile in a group conversation, null elsewhere. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        if (conversation == null || conversation.getType() != TIMConversationType.Group) return null;
        TIMServer.Group g = TIMServer.groups.get(conversation.getPeer());
        String sender = getSender();
        if (g == null || !g.members.containsKey(sender)) return null;
        return new TIMGroupMemberInfo(sender, g.members.get(sender));
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Removes the message from this account's copy of the conversation. */
    public boolean remove() {
        if (record == null) return false;
        synchronized (TIMServer.class) {
            return record.removedFor.add(viewer());
        }
    }

    public String getMsgId() {
        return record == null ? "local-" + System.identityHashCode(this) : String.valueOf(record.seq);
    }

    public long getMsgUniqueId() {
        return record == null ? 0 : record.seq;
    }

    /**
     * Always ReceiveAndNotify in this stub, whatever option the group has; the SDK reports the
     * receive option that applies to the message's group.
     */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }
}
