/*
 * Stand-in for com.hyphenate.chat.Message of the Hyphenate customer-service (helpdesk) SDK: a message with its
 * body and attributes, kept by ChatManager.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.helpdesk.callback.Callback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Message {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static long nextId = 1;

    private final Type type;
    private final Direct direct;
    private final String msgId;
    long msgTime = System.currentTimeMillis();
    String from;
    private String to;
    private EMMessageBody body;
    final Map<String, Object> attributes = new HashMap<>();
    Callback statusCallback;
    Status status = Status.CREATE;
    boolean unread;

    Message(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        synchronized (Message.class) {
            // Ids here come from a counter that starts at 1 in each process, so a message made
            // after a restart can get the id of one stored earlier; the SDK's message ids stay
            // unique across launches.
            msgId = String.valueOf(nextId++);
        }
    }

    public static Message createSendMessage(Type type) {
        return new Message(type, Direct.SEND);
    }

    public static Message createTxtSendMessage(String content, String to) {
        Message message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setTo(to);
        return message;
    }

    public static Message createVoiceSendMessage(String filePath, int timeLength, String to) {
        Message message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(filePath, timeLength));
        message.setTo(to);
        return message;
    }

    public static Message createFileSendMessage(String filePath, String to) {
        Message message = createSendMessage(Type.FILE);
        message.addBody(new EMNormalFileMessageBody(filePath));
        message.setTo(to);
        return message;
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public JSONObject getJSONObjectAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value instanceof JSONObject) return (JSONObject) value;
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                throw new HyphenateException("attribute " + key + " is not a JSON object");
            }
        }
        throw new HyphenateException("attribute " + key + " not found");
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getFrom() {
        return from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Status status() {
        return status;
    }

    public void setMessageStatusCallback(Callback callback) {
        statusCallback = callback;
    }
}
