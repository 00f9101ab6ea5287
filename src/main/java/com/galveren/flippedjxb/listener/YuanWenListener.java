package com.galveren.flippedjxb.listener;

import com.galveren.flippedjxb.sdk.config.BookConfig;
import com.galveren.flippedjxb.sdk.data.SpeechReadMode;

/** Hears a book page (its fragment and area overlay): module updates, original text, purchase and download needs, speech reading. */
public interface YuanWenListener {
    void onUpdateVisibilityChanged(boolean visible, BookConfig module, String version);

    void onOriginalText(String text);

    void onPurchaseRequired();

    void onDownloadRequired();

    void onSpeechModeChanged(SpeechReadMode mode, String data);
}
