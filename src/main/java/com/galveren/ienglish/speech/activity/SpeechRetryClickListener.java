/*
 * Click handler that closes the speech page first with closePage(true), and only then calls the
 * SDK's bt with the activity and module name.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SpeechRetryClickListener implements View.OnClickListener {
    final SpeechActivity activity;

    SpeechRetryClickListener(SpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePage(true);
        SDKClient.getService(SdkApi.class).bt(activity, activity.moduleName);
    }
}
