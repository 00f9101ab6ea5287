/*
 * Click handler that closes the video list page, then calls the SDK's bt with the module name;
 * this is the same order the 8001 login alert uses.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class VideoListBuyClickListener implements View.OnClickListener {
    final VideoListActivity activity;

    VideoListBuyClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closePage(true);
        SDKClient.getService(SdkApi.class).bt(activity, activity.moduleName);
    }
}
