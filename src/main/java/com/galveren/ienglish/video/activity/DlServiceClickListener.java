/*
 * Calls the SDK service's dl method with the list activity and its ser value, then closes the
 * activity's dialog, so the SDK call always comes before the dismissal.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class DlServiceClickListener implements View.OnClickListener {

    DlServiceClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).dl(activity,
                activity.ser);

        activity.dismissDialog(true);
    }
}
