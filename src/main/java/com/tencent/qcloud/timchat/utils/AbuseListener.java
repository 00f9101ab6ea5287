package com.tencent.qcloud.timchat.utils;

/**
 * Receives the reason chosen in the abuse report dialog.
 */
public interface AbuseListener {
    void onReportAbuse(String reason);
}
