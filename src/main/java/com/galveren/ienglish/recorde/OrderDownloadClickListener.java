/*
 * Calls the SDK's dl with the activity and its module name, then closes the activity through
 * finishActivity(true).
 */
package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class OrderDownloadClickListener implements View.OnClickListener {
    final ListenTapeActivity activity;

    OrderDownloadClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).dl(activity, activity.moduleName);

        activity.finishActivity(true);
    }
}
