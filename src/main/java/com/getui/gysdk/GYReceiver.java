/*
 * Base broadcast receiver that the host subclasses to get results when no GYListener is set in
 * GYConfig. onReceive accepts only intents that meet three conditions: they are addressed to this
 * app's package, their action is com.getui.gy.action. followed by the app id, and their token
 * equals the one ResponseDispatcher attaches in this process. It then routes the carried
 * GYResponse through GYCore.dispatchResponse to this receiver's own callbacks. All callbacks
 * default to empty bodies, so a subclass overrides only the ones it needs.
 */
package com.getui.gysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.getui.gysdk.core.GYConfig;
import com.getui.gysdk.core.GYCore;
import com.getui.gysdk.core.ResponseDispatcher;

public abstract class GYReceiver extends BroadcastReceiver implements GYListener {
    @Override
    public void onReceive(Context context, Intent intent) {
        GYCore instance = GYCore.getInstance();
        try {
            String targetPackage = intent.getPackage();
            // 只处理发往本应用的广播
            if (TextUtils.isEmpty(targetPackage) || !targetPackage.equals(context.getPackageName())) {
                return;
            }
            // The action is built the same way ResponseDispatcher.sendBroadcast builds it, so the
            // two always match for the same app id.
            String action = "com.getui.gy.action." + GYConfig.getAppId();
            String intentAction = intent.getAction();
            if (action.equals(intentAction)) {
                // 只处理本进程发出的结果广播
                if (!ResponseDispatcher.getBroadcastToken().equals(intent.getStringExtra("token"))) {
                    return;
                }
                GYCore.dispatchResponse(context, (GYResponse) intent.getSerializableExtra("response"), this);
            }
        } catch (Exception e) {
            // Any exception, including a response extra that is not a GYResponse, is reported to
            // this receiver's onError as 10013.
            this.onError(context, GYResponse.create(false, 10013, "未知错误"));
        }
    }

    @Override
    public void onInitialized(Context context, boolean success) {

    }

    @Override
    public void onSuccess(Context context, GYResponse response) {

    }

    @Override
    public void onFailure(Context context, GYResponse response) {

    }

    @Override
    public void onError(Context context, GYResponse response) {

    }

    @Override
    public void onMessage(Context context, String message) {

    }
}
