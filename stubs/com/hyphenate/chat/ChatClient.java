/*
 * Stand-in for com.hyphenate.chat.ChatClient of the Hyphenate customer-service (helpdesk) SDK. Signing in is a
 * plain stand-in: any non-empty user name with a non-empty password is accepted. An account is signed in on one
 * client at a time: a sign-in on another client (another ChatClient) disconnects the first one with 206, as the
 * helpdesk does for an account that signs in on another device. The client started with init keeps its accounts'
 * messages in the app's files dir (see ChatManager).
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatClient {

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected(int errorcode);
    }

    private static final ChatClient instance = new ChatClient();
    /** account -> the client it is signed in on */
    static final Map<String, ChatClient> sessions = new HashMap<>();
    private final ChatManager chatManager = new ChatManager(this);
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String currentUser;
    private Options options;
    /** This device's files dir, where the messages are kept; null on a client not started with init. */
    java.io.File filesDir;

    /** The app key and tenant the helpdesk is started with. */
    public static class Options {
        String appKey;
        String tenantId;

        public Options setAppkey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Options setTenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }
    }

    public static ChatClient getInstance() {
        return instance;
    }

    public boolean init(android.content.Context context, Options options) {
        this.options = options;
        this.filesDir = context.getFilesDir();
        return true;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void login(final String userName, String password, final Callback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            handler.post(() -> callback.onError(202, "invalid user name or password"));
            return;
        }
        if (!userName.equals(currentUser)) {
            chatManager.clear();
            sessions.remove(currentUser, this);
        }
        currentUser = userName;
        ChatClient before = sessions.put(userName, this);
        if (before != null && before != this) {
            // the account signed in on another device: the earlier client is disconnected
            before.currentUser = null;
            before.chatManager.clear();
            handler.post(() -> {
                for (ConnectionListener l : new ArrayList<>(before.connectionListeners)) l.onDisconnected(206);
            });
        }
        handler.post(() -> {
            callback.onSuccess();
            for (ConnectionListener l : new ArrayList<>(connectionListeners)) l.onConnected();
            chatManager.deliverWaiting(userName);
        });
    }

    public void logout(boolean unbindToken, final Callback callback) {
        sessions.remove(currentUser, this);
        currentUser = null;
        chatManager.clear();
        handler.post(callback::onSuccess);
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUserName() {
        return currentUser;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public ChatManager chatManager() {
        return chatManager;
    }
}
