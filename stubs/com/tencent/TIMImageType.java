/*
 * Stand-in for com.tencent.TIMImageType of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public enum TIMImageType {
    Original, Thumb, Large
}
