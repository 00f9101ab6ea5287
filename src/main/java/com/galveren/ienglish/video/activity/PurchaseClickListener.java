/*
 * Starts payment by calling the SDK service's zf method with the book id and ser value, closes the
 * dialog, and finishes the open WatchVideoActivity through its static instance when one is set.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class PurchaseClickListener implements View.OnClickListener {

    PurchaseClickListener(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onClick(View v) {
        SDKClient.getService(SdkApi.class).zf(activity, activity.bookId,
                activity.ser);

        activity.dismissDialog(true);

        if (WatchVideoActivity.instance != null) {
            WatchVideoActivity.instance.finish();
        }
    }
}
