// Stand-in for WXImageObject of the old WeChat SDK (com.tencent.mm.sdk, in no registry): the served WeChat OpenSDK's WXImageObject.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject extends com.tencent.mm.opensdk.modelmsg.WXImageObject {
    public WXImageObject(android.graphics.Bitmap bitmap) {
        super(bitmap);
    }
}
