/*
 * Closes the list activity's dialog, then calls the SDK service's bt method with the activity and
 * its ser value; this is the reverse of the order DlServiceClickListener uses.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class OrderClickListener implements View.OnClickListener {

    OrderClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        activity.dismissDialog(true);
        SDKClient.getService(SdkApi.class).bt(activity,
                activity.ser);
    }
}
