/*
 * Finishes the watch screen, then calls the SDK service's bt method with it; finish() only
 * schedules closing, so the activity can still serve as the call's context.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class ExitWatchClickListener implements View.OnClickListener {

    ExitWatchClickListener(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onClick(View v) {
        activity.finish();

        SDKClient.getService(SdkApi.class).bt(activity,
                activity.ser);
    }
}
