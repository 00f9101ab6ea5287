/*
 * Stand-in for com.tencent.TIMManager of the Tencent IM SDK (v2/v3 API): the device side of IM. Signing in is
 * a plain stand-in: any non-empty identifier with a non-empty signature is accepted. Conversations and
 * messages come from the in-memory state of TIMServer; messages waiting for the signed-in account are
 * handed to the message listeners after login.
 */
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private Context context;
    private String loginUser = "";
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMOfflinePushListener offlinePushListener;
    private TIMUserStatusListener userStatusListener;
    private final Map<String, TIMConversation> conversations = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLogLevel(TIMLogLevel level) {
    }

    public void disableAutoReport() {
    }

    public void login(int sdkAppId, final TIMUser user, String userSig, final TIMCallBack callBack) {
        if (context == null) {
            TIMServer.post(() -> callBack.onError(6013, "sdk not initialized"));
            return;
        }
        if (user == null || isEmpty(user.getIdentifier()) || isEmpty(userSig)) {
            TIMServer.post(() -> callBack.onError(6017, "invalid parameters"));
            return;
        }
        TIMServer.account(user.getIdentifier());
        if (!user.getIdentifier().equals(loginUser)) conversations.clear();
        loginUser = user.getIdentifier();
        TIMServer.post(() -> {
            callBack.onSuccess();
            // waiting messages arrive after the login result, as the SDK's roaming messages do
            TIMServer.post(this::deliverWaiting);
        });
    }

    public void logout() {
        loginUser = "";
        conversations.clear();
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getEnv() {
        return 0;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) {
            c = new TIMConversation(loginUser, type, peer);
            conversations.put(key, c);
        }
        return c;
    }

    /** Conversations of the signed-in account that hold a message, latest first. */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<>();
        if (isEmpty(loginUser)) return list;
        synchronized (TIMServer.class) {
            for (int i = TIMServer.records.size() - 1; i >= 0; i--) {
                TIMServer.Record r = TIMServer.records.get(i);
                if (!r.visibleTo(loginUser)) continue;
                TIMConversation c = getConversation(r.type, r.peerFor(loginUser));
                if (!list.contains(c)) list.add(c);
            }
        }
        return list;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        boolean found = false;
        synchronized (TIMServer.class) {
            for (TIMServer.Record r : TIMServer.records) {
                if (r.type == type && r.visibleTo(loginUser) && peer.equals(r.peerFor(loginUser))) {
                    r.removedFor.add(loginUser);
                    found = true;
                }
            }
        }
        conversations.remove(type + "/" + peer);
        return found;
    }

    /** Hands a stored message to the listeners when it is meant for the account signed in here. */
    void deliver(TIMServer.Record r) {
        if (isEmpty(loginUser) || loginUser.equals(r.sender) || !r.visibleTo(loginUser)
                || !r.deliveredTo.add(loginUser)) {
            return;
        }
        List<TIMMessage> list = new ArrayList<>();
        list.add(new TIMMessage(r, getConversation(r.type, r.peerFor(loginUser))));
        for (TIMMessageListener l : new ArrayList<>(messageListeners)) {
            if (l.onNewMessages(list)) break;
        }
    }

    private void deliverWaiting() {
        List<TIMServer.Record> waiting = new ArrayList<>();
        synchronized (TIMServer.class) {
            for (TIMServer.Record r : TIMServer.records) {
                if (!r.readBy.contains(loginUser) && !r.deliveredTo.contains(loginUser)) waiting.add(r);
            }
        }
        for (TIMServer.Record r : waiting) deliver(r);
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
