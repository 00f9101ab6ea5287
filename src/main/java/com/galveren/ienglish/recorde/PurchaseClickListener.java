/*
 * Closes the activity through finishActivity(true), then calls the SDK's bt with the activity and
 * its module name, the same steps LoginConflictClickListener runs for code 8001.
 */
package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class PurchaseClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    PurchaseClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        activity.finishActivity(true);
        SDKClient.getService(SdkApi.class).bt(activity, activity.moduleName);
    }
}
