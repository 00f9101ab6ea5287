/*
 * Click handler that asks the SDK to pause downloads for this activity's context, then closes the
 * speech page with closePage(true).
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SpeechStopClickListener implements View.OnClickListener {
    final SpeechActivity activity;

    SpeechStopClickListener(SpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).pauseDownloads(activity);
        activity.closePage(true);
    }
}
