package com.valletix.jalrorix.receiver;

import android.content.Context;
import android.util.Log;

import com.getui.gysdk.GYResponse;
import com.getui.gysdk.b_2;

public class OneKeyLoginReceiver extends b_2 {
    /**
     * Static, so one callback serves every receiver instance. While it is null, every event is
     * dropped before logging.
     */
    private static LoginCallback callback;

    @Override
    public void a(Context context, boolean b) {
        if (hasNoCallback()) {
            return;
        }
        Log.d("GYReceiver", "onInit:" + b);
        callback.onInit(b);
    }

    @Override
    public void a(Context context, GYResponse gyResponse) {
        if (hasNoCallback()) {
            return;
        }
        Log.d("GYReceiver", "onVerify:" + gyResponse.a());
        callback.onVerify(gyResponse);
    }

    @Override
    public void b(Context context, GYResponse gyResponse) {
        if (hasNoCallback()) {
            return;
        }
        // Only logged, not forwarded: LoginCallback has no matching method.
        Log.d("GYReceiver", "onSendVerifyCode:" + gyResponse.a());
    }

    @Override
    public void a(Context context, String s) {
        if (hasNoCallback()) {
            return;
        }
        // Likewise only logged.
        Log.d("GYReceiver", "onFetchVerifyCodeSuccess:" + s);
    }

    @Override
    public void c(Context context, GYResponse gyResponse) {
        if (hasNoCallback()) {
            return;
        }
        Log.d("GYReceiver", "onError:code = " + gyResponse.b() + " msg = " + gyResponse.c());
        callback.onError(gyResponse.b(), gyResponse.c());
    }

    /**
     * Replaces any earlier callback; passing null stops all forwarding.
     */
    public static void setCallback(LoginCallback callback) {
        OneKeyLoginReceiver.callback = callback;
    }

    private boolean hasNoCallback() {
        if (callback == null) {
            Log.d("TAG", "callBack is null");
            return true;
        }
        return false;
    }
    public interface LoginCallback{
        void onError(int code, String msg);

        void onVerify(GYResponse response);

        void onInit(boolean result);
    }
}
