/*
 * Carries the identifier of the IM friend that is to be deleted.
 */
package com.tencent.qcloud.timchat.timevent;

/**
 * @Description ：删除IM好友
 */

public class DelImFriendEvent {
	public String identifier;

	public DelImFriendEvent(String identifier) {
		this.identifier = identifier;
	}
}
