// Stand-in for SendAuth of the old WeChat SDK (com.tencent.mm.sdk, in no registry): the served WeChat OpenSDK's.
package com.tencent.mm.sdk.modelmsg;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends com.tencent.mm.opensdk.modelmsg.SendAuth.Req {
    }
}
