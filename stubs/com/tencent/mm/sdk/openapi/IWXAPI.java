// Stand-in for IWXAPI of the old WeChat SDK (com.tencent.mm.sdk, in no registry); it hands on to the served
// WeChat OpenSDK (com.tencent.mm.opensdk).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean sendReq(BaseReq req);
}
