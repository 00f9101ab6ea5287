/*
 * Holds the user's IP address as the server reports it.
 */
package com.jalrorix.commonlib.model;

/**
 * 服务器看到的用户 ip。
 */
public class UserIpInfo {
    public String ip;
}
