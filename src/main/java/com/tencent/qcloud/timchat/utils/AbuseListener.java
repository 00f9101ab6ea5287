package com.tencent.qcloud.timchat.utils;

/**
 * Receives the message text that goes with an abuse report.
 */
public interface AbuseListener {
    void onReportAbuse(String Message);
}
