/*
 * Calls the SDK's zf with the current book id and module name, then closes the activity through
 * finishActivity(true).
 */
package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class OrderClickListener implements View.OnClickListener {

    final ListenTapeActivity activity;

    OrderClickListener(ListenTapeActivity ta) {
        activity = ta;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookId, activity.moduleName);
        activity.finishActivity(true);
    }
}
