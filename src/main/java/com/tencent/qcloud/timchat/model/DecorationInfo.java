/*
 * Carries one int bubble value as decoration data.
 */
package com.tencent.qcloud.timchat.model;

public class DecorationInfo {
    public int bubble;
}
