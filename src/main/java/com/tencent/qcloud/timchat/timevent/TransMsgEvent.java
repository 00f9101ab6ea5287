/*
 * Carries the conversation a message is forwarded to, set by the one constructor.
 */
package com.tencent.qcloud.timchat.timevent;

import com.tencent.qcloud.timchat.model.Conversation;

/**
 * @Description ： 转发事件
 */

public class TransMsgEvent {
	public TransMsgEvent(Conversation conversation) {
		this.conversation = conversation;
	}

	public Conversation conversation;
}
