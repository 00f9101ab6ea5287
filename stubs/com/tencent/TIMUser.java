/*
 * Stand-in for com.tencent.TIMUser of the Tencent IM SDK (v2/v3 API).
 */
package com.tencent;

public class TIMUser {
    private String appIdAt3rd;
    private String accountType;
    private String identifier;

    public void setAppIdAt3rd(String appIdAt3rd) {
        this.appIdAt3rd = appIdAt3rd;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
