/*
 * Handles the OK button of the alert built by VideoListReceiver: it first closes the video list
 * page, then calls the SDK's bt with the module name, but only when the alert's code is 8001.
 */
package com.galveren.ienglish.speech.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class LoginAlertClickListener implements View.OnClickListener {

    final VideoListReceiver receiver;
    final int code;

    LoginAlertClickListener(VideoListReceiver receiver, int code) {
        this.receiver = receiver;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        receiver.activity.closePage(true);
        if (code == 8001) {
            SDKClient.getService(SdkApi.class).bt(receiver.activity, receiver.activity.moduleName);
        }
    }
}
