package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.FlippedService;

class ExitClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    ExitClickListener(ListenTapeActivity ta) {
        activity = ta;

    }

    @Override
    public void onClick(View v) {
        // Tells the SDK service to exit, then calls plain finish() rather than finishActivity.
        SDKClient.getService(FlippedService.class).exit(activity);
        activity.finish();
    }
}
