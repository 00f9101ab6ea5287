/*
 * Stand-in for com.hyphenate.chat.ChatManager of the Hyphenate customer-service (helpdesk) SDK: keeps the
 * conversations of its client's account in memory, stores what is sent and tells the listeners. The helpdesk
 * server's part is one queue of texts for all clients, seeded once from the class-path resource
 * com/hyphenate/chat/kefu-standin.json ({"messages":[{"from","to","text","attributes"}]}): a text sent joins it
 * and goes at once to its receiver when signed in on a client, else at the receiver's next sign-in.
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatManager {

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> messages);

        void onMessageSent();

        void onMessageStatusUpdate();
    }

    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final List<MessageListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ChatClient client;
    /** The helpdesk's queue, shared by every client. */
    private static JSONArray waiting;

    ChatManager(ChatClient client) {
        this.client = client;
    }

    public void addMessageListener(MessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** Stores the message in the conversation with its receiver; the outcome reaches its status callback. */
    public void sendMessage(final Message message) {
        final String user = client.getCurrentUserName();
        message.from = user;
        final boolean ok = !TextUtils.isEmpty(user) && !TextUtils.isEmpty(message.getTo()) && message.getBody() != null;
        message.status = Message.Status.INPROGRESS;
        if (ok) {
            conversation(message.getTo()).messages.add(message);
            relay(message);
        }
        handler.post(() -> {
            message.status = ok ? Message.Status.SUCCESS : Message.Status.FAIL;
            if (message.statusCallback != null) {
                if (ok) message.statusCallback.onSuccess();
                else message.statusCallback.onError(TextUtils.isEmpty(user) ? 201 : 205, "cannot send");
            }
            for (MessageListener l : new ArrayList<>(listeners)) {
                if (ok) l.onMessageSent();
                l.onMessageStatusUpdate();
            }
        });
    }

    public Message getMessage(String msgId) {
        for (Conversation c : conversations.values()) {
            for (Message m : c.messages) if (m.getMsgId().equals(msgId)) return m;
        }
        return null;
    }

    /** The conversation with the account, empty when nothing was exchanged yet. */
    public Conversation getConversation(String id) {
        return conversation(id);
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    public void loadAllConversations() {
    }

    private Conversation conversation(String id) {
        Conversation c = conversations.get(id);
        if (c == null) {
            c = new Conversation(id);
            conversations.put(id, c);
        }
        return c;
    }

    void clear() {
        conversations.clear();
    }

    /** The server's part: a text sent joins the queue, with its attributes, and goes to its receiver if signed in. */
    private void relay(Message message) {
        if (!(message.getBody() instanceof EMTextMessageBody)) return;
        try {
            JSONObject attributes = new JSONObject();
            for (Map.Entry<String, Object> e : message.attributes.entrySet()) {
                Object v = e.getValue();
                attributes.put(e.getKey(), v instanceof JSONObject ? new JSONObject(v.toString()) : v);
            }
            synchronized (ChatManager.class) {
                if (waiting == null) waiting = load();
                waiting.put(new JSONObject().put("from", message.getFrom()).put("to", message.getTo())
                        .put("text", ((EMTextMessageBody) message.getBody()).getMessage()).put("attributes", attributes));
            }
        } catch (Exception e) {
            throw new IllegalStateException("relay: " + e, e);
        }
        final ChatClient receiver = ChatClient.sessions.get(message.getTo());
        if (receiver != null) handler.post(() -> receiver.chatManager().deliverWaiting(message.getTo()));
    }

    /** After a sign-in, or as a text for it comes: the messages waiting for this account arrive. */
    void deliverWaiting(String user) {
        List<Message> received = new ArrayList<>();
        if (!user.equals(client.getCurrentUserName())) return;
        try {
            synchronized (ChatManager.class) {
                if (waiting == null) waiting = load();
                for (int i = 0; i < waiting.length(); i++) {
                    JSONObject m = waiting.getJSONObject(i);
                    if (m.optBoolean("delivered") || !user.equals(m.optString("to", user))) continue;
                    m.put("delivered", true);
                    Message message = new Message(Message.Type.TXT, Message.Direct.RECEIVE);
                    message.from = m.getString("from");
                    message.setTo(user);
                    message.addBody(new EMTextMessageBody(m.optString("text")));
                    JSONObject attributes = m.optJSONObject("attributes");
                    if (attributes != null) {
                        for (Iterator<String> it = attributes.keys(); it.hasNext(); ) {
                            String k = it.next();
                            Object v = attributes.get(k);
                            if (v instanceof JSONObject) message.setAttribute(k, (JSONObject) v);
                            else if (v instanceof Boolean) message.setAttribute(k, (Boolean) v);
                            else message.setAttribute(k, String.valueOf(v));
                        }
                    }
                    message.status = Message.Status.SUCCESS;
                    message.unread = true;
                    conversation(message.getFrom()).messages.add(message);
                    received.add(message);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("kefu-standin.json: " + e, e);
        }
        if (received.isEmpty()) return;
        for (MessageListener l : new ArrayList<>(listeners)) l.onMessage(received);
    }

    private static JSONArray load() throws Exception {
        try (InputStream in = ChatManager.class.getResourceAsStream("kefu-standin.json")) {
            if (in == null) return new JSONArray();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8")).optJSONArray("messages");
        }
    }
}
