/*
 * OK handler of the system-message alert: it always finishes the activity, and only for code 8001
 * it also calls the SDK's bt with the module name.
 */
package com.galveren.ienglish.recorde;

import android.view.View;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;

class LoginConflictClickListener implements View.OnClickListener {

    final ListenTapeMessageReceiver receiver;
    final int code;

    LoginConflictClickListener(ListenTapeMessageReceiver receiver, int code) {
        this.receiver = receiver;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        receiver.activity.finishActivity(true);
        if (code == 8001) {
            SDKClient.getService(SdkApi.class).bt(receiver.activity, receiver.activity.moduleName);
        }
    }
}
