// Stand-in for GTCmdMessage of the Getui push SDK (com.igexin.sdk, not served by any registry).
package com.igexin.sdk.message;

public class GTCmdMessage {
    String appid;
    String clientId;

    @Override
    public String toString() {
        return "GTCmdMessage{appid=" + appid + ", clientId=" + clientId + "}";
    }
}
