package com.getui.gysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.getui.gysdk.a.d;

/**
 * 信息接收器
 */
public abstract class GyMessageReceiver extends BroadcastReceiver implements a_2  {

    /**
     * Only broadcasts addressed to this app's own package with the action "com.getui.gy.action."
     * plus d.h() are handled; all others are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        com.getui.gysdk.a.a_2.a();
        try {
            String packageName = intent.getPackage();
            if (!TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName()) &&
                    ("com.getui.gy.action." + d.h()).equals(intent.getAction())) {
                GYResponse response = (GYResponse)intent.getSerializableExtra("response");
                com.getui.gysdk.a.a_2.a(context, response, this);
            }
        } catch (Exception e) {
            // Any exception while reading or dispatching the response is reported through the
            // error callback with code 10013.
            c(context, GYResponse.a(
                    false,10013,"未知错误"));
        }
    }

    /**以下按需实现*/
    @Override
    public void a(Context context, boolean isSuccess) {}

    /**
     * Callbacks default to no-ops, so a subclass overrides only the ones it needs.
     */
    @Override
    public void a(Context context, GYResponse response) {}

    @Override
    public void b(Context context, GYResponse response) {}

    @Override
    public void a(Context context, String s) {}

    @Override
    public void c(Context context, GYResponse response) {}

}
