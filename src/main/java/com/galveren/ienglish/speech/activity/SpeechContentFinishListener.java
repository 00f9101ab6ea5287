/*
 * Finish handler that calls the SDK's zf with the book id and module name. It then sets result
 * code 1103 with no data, the same code the cancel handler uses, and finishes.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SpeechContentFinishListener implements View.OnClickListener {
    final SpeechContentActivity activity;

    SpeechContentFinishListener(SpeechContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookId, activity.moduleName);
        activity.setResult(1103, null);
        activity.finish();
    }
}
