package com.galveren.flippedjxb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galveren.flippedjxb.sdk.manager.SdkManager;
import com.galveren.flippedjxb.utils.NetUtils;

/** The network came back: the book asks the SDK server for its state again (sign-in, modules, binding). */
class NetworkChangeReceiver extends BroadcastReceiver {
    final BookContentActivity activity;

    NetworkChangeReceiver(BookContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetUtils.getNetWorkType(context) != 0) {
            SdkManager.getInstance().requestState(activity, activity.bookID, activity, activity);
        }
    }
}
