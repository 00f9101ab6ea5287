package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.FlippedService;

class OrderClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    OrderClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        // Starts payment for bookId and moduleName, then finishes this activity.
        SDKClient.getService(FlippedService.class).pay(activity, activity.bookId, activity.moduleName);
        activity.finishActivity(true);
    }
}
