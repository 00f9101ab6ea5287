/*
 * Leaves the video list: asks the SDK service to pause the activity's downloads, then finishes the
 * activity, so the pause request is made while the activity is still alive.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class ExitClickListener implements View.OnClickListener {

    ExitClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).pauseDownloads(activity);
        activity.finish();
    }
}
