/*
 * Cancel handler that calls the SDK's dl with the module name. It then sets result code 1103 with
 * no data intent and finishes the content screen.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SpeechContentCancelListener implements View.OnClickListener {
    final SpeechContentActivity activity;

    SpeechContentCancelListener(SpeechContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).dl(activity, activity.moduleName);
        activity.setResult(1103, null);
        activity.finish();
    }
}
