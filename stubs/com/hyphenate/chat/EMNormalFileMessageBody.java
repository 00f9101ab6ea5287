/*
 * Stand-in for com.hyphenate.chat.EMNormalFileMessageBody of the Hyphenate customer-service (helpdesk) SDK: a file
 * sent from this device.
 */
package com.hyphenate.chat;

public class EMNormalFileMessageBody extends EMMessageBody {
    final String localUrl;

    public EMNormalFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }
}
