/*
 * Stand-in for com.tencent.TIMManager of the Tencent IM SDK (v2/v3 API): the device side of IM. Signing in is
 * a plain stand-in: any non-empty identifier with a non-empty signature is accepted. Conversations and
 * messages come from the in-memory state of TIMServer; messages waiting for the signed-in account are
 * handed to the message listeners after login, new ones as they are stored. While the app is in the
 * background (none of its activities started) a new message goes out as an offline push instead, and
 * reaches the listeners when the app comes back. The session ends, with the user status listener told,
 * when the account signs in on another device (another TIMManager), and when the user signature passes
 * the expiry that the app server signed into it (its ".seconds" suffix).
 */
package com.tencent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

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
    private int startedActivities;
    private final Runnable sigExpired = () -> endSession(false);

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        startedActivities = 0;
        if (this.context instanceof Application) {
            ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // back in the foreground: what arrived meanwhile reaches the listeners
                    if (startedActivities++ == 0 && !isEmpty(loginUser)) TIMServer.post(TIMManager.this::deliverWaiting);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (startedActivities > 0) startedActivities--;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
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
        if (!user.getIdentifier().equals(loginUser)) logout();
        loginUser = user.getIdentifier();
        TIMManager before;
        synchronized (TIMServer.class) {
            before = TIMServer.sessions.put(loginUser, this);
        }
        // signed in elsewhere: the other device's session ends
        if (before != null && before != this) before.endSession(true);
        long expiry = expiryOf(userSig);
        TIMServer.handler().removeCallbacks(sigExpired);
        if (expiry > 0) TIMServer.handler().postDelayed(sigExpired, expiry * 1000 - System.currentTimeMillis());
        TIMServer.post(() -> {
            callBack.onSuccess();
            // waiting messages arrive after the login result, as the SDK's roaming messages do
            TIMServer.post(this::deliverWaiting);
        });
    }

    public void logout() {
        synchronized (TIMServer.class) {
            TIMServer.sessions.remove(loginUser, this);
        }
        TIMServer.handler().removeCallbacks(sigExpired);
        loginUser = "";
        conversations.clear();
    }

    /** The session ends on the server's side: the account signed in elsewhere, or its signature expired. */
    private void endSession(boolean forced) {
        logout();
        TIMServer.post(() -> {
            if (userStatusListener == null) return;
            if (forced) userStatusListener.onForceOffline();
            else userStatusListener.onUserSigExpired();
        });
    }

    /** The expiry (seconds) that the app server signed into a user signature, 0 when it names none. */
    private static long expiryOf(String userSig) {
        try {
            return Long.parseLong(userSig.substring(userSig.lastIndexOf('.') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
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
            c = new TIMConversation(this, type, peer);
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

    /**
     * Hands a stored message to the listeners when it is meant for the account signed in here; a new one
     * (live) that arrives while the app is in the background is pushed instead.
     */
    void deliver(TIMServer.Record r, boolean live) {
        if (isEmpty(loginUser) || loginUser.equals(r.sender) || !r.visibleTo(loginUser)
                || r.deliveredTo.contains(loginUser)) {
            return;
        }
        if (live && startedActivities == 0) {
            if (offlinePushListener != null && r.push != null && r.push.enabled) {
                TIMUserProfile sender = TIMServer.profile(r.sender, loginUser);
                String title = r.type == TIMConversationType.Group ? TIMServer.groups.get(r.to).name : sender.getNickName();
                offlinePushListener.handleNotification(new TIMOfflinePushNotification(title, r.push.descr,
                        sender.getNickName(), r.peerFor(loginUser), r.type));
            }
            return;
        }
        r.deliveredTo.add(loginUser);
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
        for (TIMServer.Record r : waiting) deliver(r, false);
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
