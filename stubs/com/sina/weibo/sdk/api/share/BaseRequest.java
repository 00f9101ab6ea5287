// Stand-in for BaseRequest of the old Weibo share SDK (com.sina.weibo.sdk, not served by any registry).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
