/*
 * Stand-in for com.tencent.TIMElem of the Tencent IM SDK (v2/v3 API): the base of the message elements.
 */
package com.tencent;

public abstract class TIMElem {

    public abstract TIMElemType getType();

    /** Called when the message that holds this element is sent, where the SDK would upload files. */
    void onSend() {
    }

    static byte[] readFile(String path) throws java.io.IOException {
        return java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
    }

    static void copyFile(String from, String to, TIMCallBack callBack) {
        try {
            java.io.File dest = new java.io.File(to);
            if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
            java.nio.file.Files.copy(new java.io.File(from).toPath(), dest.toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            TIMServer.post(callBack::onSuccess);
        } catch (Exception e) {
            TIMServer.post(() -> callBack.onError(6004, "file not found: " + from));
        }
    }
}
