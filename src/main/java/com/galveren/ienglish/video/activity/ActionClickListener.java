/*
 * Dialog button handler for VideoListActivity that always closes the dialog first and, only when
 * built with code 8001, then calls the SDK service's bt method with the activity and its ser
 * value.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class ActionClickListener implements View.OnClickListener {

    ActionClickListener(VideoListMessageListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    final VideoListMessageListener listener;
    final int code;

    @Override
    public void onClick(View v) {

        listener.activity.dismissDialog(true);

        if (code == 8001) {
            SDKClient.getService(SdkApi.class).bt(listener.activity, listener.activity.ser);
        }
    }
}
