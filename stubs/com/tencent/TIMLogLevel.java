/*
 * Stand-in for com.tencent.TIMLogLevel of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
