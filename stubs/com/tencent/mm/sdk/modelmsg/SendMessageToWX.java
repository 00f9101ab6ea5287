// Stand-in for SendMessageToWX of the old WeChat SDK (com.tencent.mm.sdk, in no registry): the served WeChat
// OpenSDK's request, carrying the old message type until it is sent.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req {
        /** The message in the old type; {@link #prepare()} copies it into the OpenSDK request. */
        public WXMediaMessage message;

        /** Makes the request ready for the OpenSDK. */
        public void prepare() {
            super.message = message == null ? null : message.toOpenSdk();
        }
    }
}
