/*
 * Click handler on the video list that calls the SDK's dl with the module name, then closes the
 * page with closePage(true), the same steps as SpeechDownloadClickListener.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class VideoListRemoveClickListener implements View.OnClickListener {
    final VideoListActivity activity;

    VideoListRemoveClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).dl(activity, activity.moduleName);
        activity.closePage(true);
    }
}
