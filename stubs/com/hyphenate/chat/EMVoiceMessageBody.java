/*
 * Stand-in for com.hyphenate.chat.EMVoiceMessageBody of the Hyphenate customer-service (helpdesk) SDK: a recorded
 * voice file and its length in seconds.
 */
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMNormalFileMessageBody {
    final int length;

    public EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }
}
