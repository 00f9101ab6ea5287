/*
 * Stand-in for com.tencent.TIMSnapshot of the Tencent IM SDK (v2/v3 API): the snapshot of a video; a sent one is fetched from the file it was sent from.
 */
package com.tencent;

public class TIMSnapshot {
    private String type;
    private long width;
    private long height;
    private String uuid;
    private String source;

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public String getUuid() {
        return uuid;
    }

    void upload(String path) {
        source = path;
        if (uuid == null) uuid = java.util.UUID.randomUUID().toString();
    }

    public void getImage(String path, TIMCallBack callBack) {
        TIMElem.copyFile(source, path, callBack);
    }
}
