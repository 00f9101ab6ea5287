package com.galveren.flippedjxb.sdk.db;

/**
 * The local auth record of a book for a user: lostDate (yyyy-MM-dd) is when it ends, sign is SignUtils.computeSign
 * over lostDate, the book and the user's third-party id, payState a PayState value, endReadNum the last page read.
 */
public class FlippedAuthInfo {
    private int id;
    private String flippedId;
    private String userID;
    private String lostDate;
    private String sign;
    private int payState;
    private int endReadNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFlippedId() {
        return flippedId;
    }

    public void setFlippedId(String flippedId) {
        this.flippedId = flippedId;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getLostDate() {
        return lostDate;
    }

    public void setLostDate(String lostDate) {
        this.lostDate = lostDate;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getEndReadNum() {
        return endReadNum;
    }

    public void setEndReadNum(int endReadNum) {
        this.endReadNum = endReadNum;
    }
}
