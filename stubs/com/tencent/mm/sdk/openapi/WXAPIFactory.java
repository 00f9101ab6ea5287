// Stand-in for WXAPIFactory of the old WeChat SDK (com.tencent.mm.sdk, in no registry); it hands on to the served
// WeChat OpenSDK (com.tencent.mm.opensdk).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * The OpenSDK api is made on first use, not here, because callers create this in field initializers, before
     * their activity has a context.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private com.tencent.mm.opensdk.openapi.IWXAPI api;

            @Override
            public boolean sendReq(BaseReq req) {
                if (api == null) {
                    api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(context, appId);
                }
                if (req instanceof com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req) {
                    ((com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req) req).prepare();
                }
                return api.sendReq(req);
            }
        };
    }
}
