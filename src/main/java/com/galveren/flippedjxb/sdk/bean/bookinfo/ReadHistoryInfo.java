package com.galveren.flippedjxb.sdk.bean.bookinfo;

/**
 * Where a user stopped reading a book, with the user's lost date of the book, whether the book is bound to a device,
 * and a signature over lostDate, book and phone (BookLoader.createSign) that tells an edited record.
 */
public class ReadHistoryInfo {
    private int id;
    private String bookId;
    private String phoneNum;
    private String appID;
    private String lostDate;
    private String sign;
    private boolean bind;
    private int endReadNum;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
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

    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getEndReadNum() {
        return endReadNum;
    }

    public void setEndReadNum(int endReadNum) {
        this.endReadNum = endReadNum;
    }
}
