/*
 * Click handler on the speech screen that calls the SDK's zf with the book id and module name,
 * then closes the page with closePage(true).
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SpeechPlayClickListener implements View.OnClickListener {
    final SpeechActivity activity;

    SpeechPlayClickListener(SpeechActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookId, activity.moduleName);
        activity.closePage(true);
    }
}
