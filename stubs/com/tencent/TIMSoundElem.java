/*
 * Stand-in for com.tencent.TIMSoundElem of the Tencent IM SDK (v2/v3 API): a voice clip; on sending, its bytes are read from the file and kept with the message.
 */
package com.tencent;

public class TIMSoundElem extends TIMElem {
    private String path;
    private byte[] data;
    private long duration;
    private String uuid;

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    void onSend() {
        if (uuid == null) uuid = java.util.UUID.randomUUID().toString();
        if (data == null && path != null) {
            try {
                data = readFile(path);
            } catch (java.io.IOException ignored) {
                // the clip stays unreadable, and getSound reports it
            }
        }
    }

    /** Hands the clip's bytes to the callback, as a download from the server would. */
    public void getSound(final TIMValueCallBack<byte[]> callBack) {
        final byte[] bytes = data;
        if (bytes == null) {
            TIMServer.post(() -> callBack.onError(6004, "sound not found"));
        } else {
            TIMServer.post(() -> callBack.onSuccess(bytes));
        }
    }
}
