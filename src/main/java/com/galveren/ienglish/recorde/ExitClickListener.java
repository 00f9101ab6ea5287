package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class ExitClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    ExitClickListener(ListenTapeActivity ta) {
        activity = ta;

    }

    @Override
    public void onClick(View v) {
        // Pauses the SDK's downloads, then calls plain finish() rather than finishActivity.
        SDKClient.getService(SdkApi.class).pauseDownloads(activity);
        activity.finish();
    }
}
