/*
 * Click handler that calls the SDK's zf with the book id and module name. It finishes any
 * RoleTalkActivity and RoleTalkChoicesActivity still held in their static instance fields, then
 * closes the video list page.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class VideoListStartClickListener implements View.OnClickListener {
    final VideoListActivity activity;

    VideoListStartClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookId, activity.moduleName);
        // Either static instance may be null, so each screen is finished only when present.
        if (RoleTalkActivity.instance != null) {
            RoleTalkActivity.instance.finish();
        }

        if (RoleTalkChoicesActivity.instance != null) {
            RoleTalkChoicesActivity.instance.finish();
        }

        activity.closePage(true);
    }
}
