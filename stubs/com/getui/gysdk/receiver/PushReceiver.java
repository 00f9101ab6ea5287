// Stand-in for the push broadcast receiver of the Getui one-key phone login SDK (no registry serves it): the push
// stand-in sends it nothing, and it only logs.
package com.getui.gysdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.getui.gysdk.util.Logger;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("push broadcast: " + intent.getAction());
    }
}
