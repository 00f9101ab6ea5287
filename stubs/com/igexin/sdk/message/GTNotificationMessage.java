// Stand-in for GTNotificationMessage of the Getui push SDK (com.igexin.sdk, not served by any registry).
package com.igexin.sdk.message;

public class GTNotificationMessage {
    String appid;
    String clientId;

    @Override
    public String toString() {
        return "GTNotificationMessage{appid=" + appid + ", clientId=" + clientId + "}";
    }
}
