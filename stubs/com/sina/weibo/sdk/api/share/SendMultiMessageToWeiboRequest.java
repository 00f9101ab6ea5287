// Stand-in for SendMultiMessageToWeiboRequest of the old Weibo share SDK (com.sina.weibo.sdk, not served by any
// registry).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
