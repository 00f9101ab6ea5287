/*
 * Abstract broadcast receiver that accepts response broadcasts meant for this app, unpacks the
 * serialized response and passes it, with itself as the listener, to the core dispatcher. Every
 * listener callback is an empty default, so subclasses override only the ones they need.
 */
package com.getui.gysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.getui.gysdk.core.GYConfig;
import com.getui.gysdk.core.GYCore;
import com.getui.gysdk.core.ResponseDispatcher;

/**
 * 信息接收器
 */
public abstract class GyMessageReceiver extends BroadcastReceiver implements GYListener {

    /**
     * Only broadcasts addressed to this app's own package with the action "com.getui.gy.action."
     * plus GYConfig.getAppId() and this process's token are handled; all others are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The returned instance is not used here; only the call is made before the checks run.
        GYCore.getInstance();
        try {
            String packageName = intent.getPackage();
            if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName()) &&
                    ("com.getui.gy.action." + GYConfig.getAppId()).equals(intent.getAction()) &&
                    ResponseDispatcher.getBroadcastToken().equals(intent.getStringExtra("token"))) {
                // The extra must hold a GYResponse; a different type makes this cast throw, which
                // ends in onError below.
                GYResponse response = (GYResponse)intent.getSerializableExtra("response");
                GYCore.dispatchResponse(context, response, this);
            }
        } catch (Exception e) {
            // Any exception, such as a missing token making the equals call fail, is reported
            // through onError as a failure with code 10013 instead of escaping the receiver.
            onError(context, GYResponse.create(
                    false,10013,"未知错误"));
        }
    }

    /**以下按需实现*/
    @Override
    public void onInitialized(Context context, boolean isSuccess) {}

    @Override
    public void onSuccess(Context context, GYResponse response) {}

    @Override
    public void onFailure(Context context, GYResponse response) {}

    @Override
    public void onMessage(Context context, String message) {}

    @Override
    public void onError(Context context, GYResponse response) {}

}
