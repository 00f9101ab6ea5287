/*
 * Stand-in for com.hyphenate.exceptions.HyphenateException of the Hyphenate customer-service (helpdesk) SDK.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
