/*
 * Click handler on the speech screen that calls the SDK's dl with the module name, then closes the
 * page with closePage(true).
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SpeechDownloadClickListener implements View.OnClickListener {
    final SpeechActivity activity;

    SpeechDownloadClickListener(SpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).dl(activity, activity.moduleName);
        activity.closePage(true);
    }
}
