/*
 * Stand-in for com.tencent.TIMConversation of the Tencent IM SDK (v2/v3 API): one account's view of a
 * one-to-one or group conversation, read from and written to the in-memory state of TIMServer.
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {

    final String owner;
    private final TIMManager manager;
    private final TIMConversationType type;
    private final String peer;
    private TIMMessageDraft draft;

    TIMConversation(TIMManager manager, TIMConversationType type, String peer) {
        this.manager = manager;
        this.owner = manager.getLoginUser();
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Up to count messages older than lastMsg (all when it is null), latest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final List<TIMMessage> list = new ArrayList<>();
        long before = lastMsg == null || lastMsg.record == null ? Long.MAX_VALUE : lastMsg.record.seq;
        synchronized (TIMServer.class) {
            for (int i = TIMServer.records.size() - 1; i >= 0 && list.size() < count; i--) {
                TIMServer.Record r = TIMServer.records.get(i);
                if (r.seq < before && r.type == type && r.visibleTo(owner) && peer.equals(r.peerFor(owner))) {
                    list.add(new TIMMessage(r, this));
                }
            }
        }
        TIMServer.post(() -> callBack.onSuccess(list));
    }

    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        // In this stub this returns the same in-memory records as getMessage. In the SDK,
        // getLocalMessage reads only the messages stored on the device and does not fetch from the
        // server.
        getMessage(count, lastMsg, callBack);
    }

    public long getUnreadMessageNum() {
        long n = 0;
        synchronized (TIMServer.class) {
            for (TIMServer.Record r : TIMServer.records) {
                if (r.type == type && r.visibleTo(owner) && peer.equals(r.peerFor(owner)) && !r.readBy.contains(owner)) n++;
            }
        }
        return n;
    }

    public void setReadMessage() {
        synchronized (TIMServer.class) {
            for (TIMServer.Record r : TIMServer.records) {
                if (r.type == type && r.visibleTo(owner) && peer.equals(r.peerFor(owner))) r.readBy.add(owner);
            }
        }
    }

    public boolean hasDraft() {
        return draft != null;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    /**
     * Stores the message for the sender and the receivers. A one-to-one message needs the peer to be a
     * friend (20009), a group message needs membership of an existing group (10010, 10007).
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        msg.conversation = this;
        int code = 0;
        String desc = null;
        if (TIMManager.isEmpty(owner) || !owner.equals(manager.getLoginUser())) {
            code = 6014;
            desc = "not logged in";
        } else if (msg.getElementCount() == 0) {
            code = 6017;
            desc = "empty message";
        } else if (type == TIMConversationType.C2C && !TIMServer.account(owner).friends.containsKey(peer)) {
            code = 20009;
            desc = "not friends";
        } else if (type == TIMConversationType.Group) {
            TIMServer.Group g = TIMServer.groups.get(peer);
            if (g == null) {
                code = 10010;
                desc = "group does not exist";
            } else if (!g.members.containsKey(owner)) {
                code = 10007;
                desc = "not a group member";
            }
        } else if (type != TIMConversationType.C2C) {
            code = 6017;
            desc = "cannot send to this conversation";
        }
        if (code != 0) {
            msg.status = TIMMessageStatus.SendFail;
            final int c = code;
            final String d = desc;
            TIMServer.post(() -> callBack.onError(c, d));
            return;
        }
        for (TIMElem e : msg.elems) e.onSend();
        msg.record = TIMServer.store(owner, type, peer, System.currentTimeMillis() / 1000, new ArrayList<>(msg.elems),
                msg.offlinePushSettings);
        TIMServer.post(() -> {
            msg.status = TIMMessageStatus.SendSucc;
            callBack.onSuccess(msg);
        });
    }
}
