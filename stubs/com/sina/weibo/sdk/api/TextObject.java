// Stand-in for TextObject of the old Weibo share SDK (com.sina.weibo.sdk, not served by any registry).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
