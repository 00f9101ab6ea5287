/*
 * Stand-in for com.tencent.TIMMessageOfflinePushSettings of the Tencent IM SDK (v2/v3 API): what a push shows for the message; kept with the message.
 */
package com.tencent;

public class TIMMessageOfflinePushSettings {
    String descr;
    boolean enabled;
    private byte[] ext;

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
