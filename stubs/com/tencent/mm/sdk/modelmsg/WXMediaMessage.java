// Stand-in for WXMediaMessage of the old WeChat SDK (com.tencent.mm.sdk, in no registry). The served WeChat
// OpenSDK's WXMediaMessage is final, so this one holds the same fields and is turned into it when sent.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(com.tencent.mm.opensdk.modelmsg.WXMediaMessage.IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Stores the picture as compressed thumbnail data, as the OpenSDK does. */
    public final void setThumbImage(Bitmap bitmap) {
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage();
        message.setThumbImage(bitmap);
        thumbData = message.thumbData;
    }

    com.tencent.mm.opensdk.modelmsg.WXMediaMessage toOpenSdk() {
        com.tencent.mm.opensdk.modelmsg.WXMediaMessage message = new com.tencent.mm.opensdk.modelmsg.WXMediaMessage(mediaObject);
        message.title = title;
        message.description = description;
        message.thumbData = thumbData;
        return message;
    }
}
