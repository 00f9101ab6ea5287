/*
 * Stand-in for com.tencent.TIMVideo of the Tencent IM SDK (v2/v3 API): the video of a video element; a sent one is fetched from the file it was sent from.
 */
package com.tencent;

public class TIMVideo {
    private String type;
    private long duration;
    private String uuid;
    private String source;

    public void setType(String type) {
        this.type = type;
    }

    /** (sic) as the SDK spells it */
    public void setDuaration(long duration) {
        this.duration = duration;
    }

    public String getUuid() {
        return uuid;
    }

    void upload(String path) {
        source = path;
        if (uuid == null) uuid = java.util.UUID.randomUUID().toString();
    }

    public void getVideo(String path, TIMCallBack callBack) {
        TIMElem.copyFile(source, path, callBack);
    }
}
