/*
 * Pairs a login status code with its text; the constructor takes the code first.
 */
package com.tencent.qcloud.timchat.timevent;

/**
 * @Description ：IM登录状态变化
 */

public class ImLoginStatusEvent {
	public String status;
	public int statusCode;

	public ImLoginStatusEvent(int statusCode, String status) {
		this.status = status;
		this.statusCode = statusCode;
	}
}
