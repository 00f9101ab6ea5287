/*
 * Carries the status description given when the IM session is forced offline.
 */
package com.tencent.qcloud.timchat.timevent;

/**
 * @Description ：IM被踢下线
 */

public class ImOfflineEvent {
	public String statusDesc;

	public ImOfflineEvent(String statusDesc) {
		this.statusDesc = statusDesc;
	}
}
