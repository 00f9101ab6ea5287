package com.galveren.flippedjxb.sdk.db;

/**
 * The signed-in user of the SDK: userID on the SDK server, thirdID in the host app, token and whether the device is bound.
 */
public class FlippedjxbUser implements java.io.Serializable {
    private String userID;
    private String thirdID;
    private String token;
    private boolean bing;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /** The app the user signed in through: the SDK's configured app. */
    public String getAppID() {
        return com.galveren.flippedjxb.sdk.download.SdkSettings.getInstance().getAppId();
    }

    public String getThirdID() {
        return thirdID;
    }

    public void setThirdID(String thirdID) {
        this.thirdID = thirdID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isBing() {
        return bing;
    }

    public void setBing(boolean bing) {
        this.bing = bing;
    }
}
