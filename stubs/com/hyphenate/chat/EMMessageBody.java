/*
 * Stand-in for com.hyphenate.chat.EMMessageBody of the Hyphenate customer-service (helpdesk) SDK.
 */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
