// Stand-in for WXWebpageObject of the old WeChat SDK (com.tencent.mm.sdk, in no registry): the served WeChat OpenSDK's WXWebpageObject.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject extends com.tencent.mm.opensdk.modelmsg.WXWebpageObject {
}
