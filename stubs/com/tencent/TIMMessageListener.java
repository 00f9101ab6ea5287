/*
 * Stand-in for com.tencent.TIMMessageListener of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public interface TIMMessageListener {
    /** @return true to keep the messages from the listeners added after this one */
    boolean onNewMessages(java.util.List<TIMMessage> msgs);
}
