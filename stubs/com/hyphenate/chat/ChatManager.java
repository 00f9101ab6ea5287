/*
 * Stand-in for com.hyphenate.chat.ChatManager of the Hyphenate customer-service (helpdesk) SDK: keeps the
 * conversations of its client's account in memory, stores what is sent and tells the listeners. On the device the
 * SDK was started on (ChatClient.init) each account's messages are also kept in the app's files dir, one file a
 * conversation (files/kefu/<account>/<conversation>.json, a list of messages), and read back as a conversation
 * is first asked for and by loadAllConversations, so they outlast a sign-out. The helpdesk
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
            if (ok) save(conversation(message.getTo()));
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

    /** Without deleteMessages the messages stay on the device and come back as the conversation is asked for. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        File file = file(id);
        if (deleteMessages && file != null) file.delete();
        return conversations.remove(id) != null;
    }

    /** Reads every conversation the signed-in account keeps on this device. */
    public void loadAllConversations() {
        File any = file("");
        String[] names = any == null ? null : any.getParentFile().list();
        if (names == null) return;
        for (String name : names) {
            if (name.endsWith(".json")) conversation(name.substring(0, name.length() - 5));
        }
    }

    private Conversation conversation(String id) {
        Conversation c = conversations.get(id);
        if (c == null) {
            c = new Conversation(this, id);
            File file = file(id);
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    JSONArray stored = new JSONArray(read(in));
                    for (int i = 0; i < stored.length(); i++) c.messages.add(fromJson(stored.getJSONObject(i)));
                } catch (Exception e) {
                    throw new IllegalStateException(file + ": " + e, e);
                }
            }
            conversations.put(id, c);
        }
        return c;
    }

    /** The conversation's file for the signed-in account, or null on a client not started on this device. */
    private File file(String id) {
        String user = client.getCurrentUserName();
        if (client.filesDir == null || TextUtils.isEmpty(user)) return null;
        return new File(client.filesDir, "kefu/" + user + "/" + id + ".json");
    }

    /** Writes the conversation's messages to the device. */
    void save(Conversation c) {
        File file = file(c.conversationId());
        if (file == null || conversations.get(c.conversationId()) != c) return;
        try {
            JSONArray stored = new JSONArray();
            for (Message m : c.messages) {
                JSONObject json = queued(m).put("type", m.getType().name()).put("direct", m.direct().name())
                        .put("time", m.msgTime).put("status", m.status.name()).put("unread", m.unread);
                if (m.getBody() instanceof EMNormalFileMessageBody) json.put("file", ((EMNormalFileMessageBody) m.getBody()).localUrl);
                if (m.getBody() instanceof EMVoiceMessageBody) json.put("length", ((EMVoiceMessageBody) m.getBody()).length);
                stored.put(json);
            }
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(stored.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(file + ": " + e, e);
        }
    }

    void clear() {
        conversations.clear();
    }

    /** The server's part: a text sent joins the queue, with its attributes, and goes to its receiver if signed in. */
    private void relay(Message message) {
        if (!(message.getBody() instanceof EMTextMessageBody)) return;
        try {
            synchronized (ChatManager.class) {
                if (waiting == null) waiting = load();
                waiting.put(queued(message));
            }
        } catch (Exception e) {
            throw new IllegalStateException("relay: " + e, e);
        }
        final ChatClient receiver = ChatClient.sessions.get(message.getTo());
        if (receiver != null) handler.post(() -> receiver.chatManager().deliverWaiting(message.getTo()));
    }

    /** A message in the queue's form: from, to, text, attributes. */
    private static JSONObject queued(Message message) throws Exception {
        JSONObject attributes = new JSONObject();
        for (Map.Entry<String, Object> e : message.attributes.entrySet()) {
            Object v = e.getValue();
            attributes.put(e.getKey(), v instanceof JSONObject ? new JSONObject(v.toString()) : v);
        }
        JSONObject json = new JSONObject().put("from", message.getFrom()).put("to", message.getTo()).put("attributes", attributes);
        if (message.getBody() instanceof EMTextMessageBody) json.put("text", ((EMTextMessageBody) message.getBody()).getMessage());
        return json;
    }

    /** A message read from the queue (a text received) or from the device's store (with its type, direction, time, status). */
    private static Message fromJson(JSONObject m) throws Exception {
        Message message = new Message(Message.Type.valueOf(m.optString("type", "TXT")),
                Message.Direct.valueOf(m.optString("direct", "RECEIVE")));
        message.from = m.getString("from");
        message.setTo(m.optString("to", null));
        if (message.getType() == Message.Type.VOICE) message.addBody(new EMVoiceMessageBody(m.optString("file"), m.optInt("length")));
        else if (message.getType() == Message.Type.FILE) message.addBody(new EMNormalFileMessageBody(m.optString("file")));
        else message.addBody(new EMTextMessageBody(m.optString("text")));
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
        message.msgTime = m.optLong("time", message.msgTime);
        message.status = Message.Status.valueOf(m.optString("status", "SUCCESS"));
        message.unread = m.optBoolean("unread", true);
        return message;
    }

    /** After a sign-in, or as a text for it comes: the messages waiting for this account arrive. */
    void deliverWaiting(String user) {
        List<Message> received = new ArrayList<>();
        Set<Conversation> changed = new LinkedHashSet<>();
        if (!user.equals(client.getCurrentUserName())) return;
        try {
            synchronized (ChatManager.class) {
                if (waiting == null) waiting = load();
                for (int i = 0; i < waiting.length(); i++) {
                    JSONObject m = waiting.getJSONObject(i);
                    if (m.optBoolean("delivered") || !user.equals(m.optString("to", user))) continue;
                    m.put("delivered", true);
                    Message message = fromJson(m);
                    message.setTo(user);
                    Conversation c = conversation(message.getFrom());
                    c.messages.add(message);
                    changed.add(c);
                    received.add(message);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("kefu-standin.json: " + e, e);
        }
        for (Conversation c : changed) save(c);
        if (received.isEmpty()) return;
        for (MessageListener l : new ArrayList<>(listeners)) l.onMessage(received);
    }

    private static JSONArray load() throws Exception {
        try (InputStream in = ChatManager.class.getResourceAsStream("kefu-standin.json")) {
            if (in == null) return new JSONArray();
            return new JSONObject(read(in)).optJSONArray("messages");
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
