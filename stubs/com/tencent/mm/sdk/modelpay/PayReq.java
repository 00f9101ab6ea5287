// Stand-in for PayReq of the old WeChat SDK (com.tencent.mm.sdk, in no registry): the served WeChat OpenSDK's PayReq.
package com.tencent.mm.sdk.modelpay;

public class PayReq extends com.tencent.mm.opensdk.modelpay.PayReq {
}
