/*
 * Button handler for the alert built by PlayerStatusReceiver: it finishes the watch activity for
 * every code, and only for 8001 it also calls the SDK service's bt method with the activity and
 * its ser value.
 */
package com.galveren.ienglish.video.activity;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class SystemMessageClickListener implements View.OnClickListener {

    SystemMessageClickListener(PlayerStatusReceiver receiver, int code) {
        this.receiver = receiver;
        this.code = code;
    }

    final PlayerStatusReceiver receiver;
    final int code;

    @Override
    public void onClick(View v) {
        receiver.activity.finish();
        if (code == 8001) {
            SDKClient.getService(SdkApi.class).bt(receiver.activity,
                    receiver.activity.ser);
        }
    }
}
