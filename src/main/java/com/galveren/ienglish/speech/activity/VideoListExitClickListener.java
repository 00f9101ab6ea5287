/*
 * Exit handler that pauses SDK downloads for this activity, then calls finish() directly; unlike
 * the other video list buttons, it does not go through closePage.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class VideoListExitClickListener implements View.OnClickListener {
    final VideoListActivity activity;

    VideoListExitClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).pauseDownloads(activity);
        activity.finish();
    }
}
