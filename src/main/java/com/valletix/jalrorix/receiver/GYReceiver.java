package com.valletix.jalrorix.receiver;

import android.content.Context;
import android.util.Log;

import com.getui.gysdk.GYResponse;
import com.getui.gysdk.GyMessageReceiver;

/**
 * GY sdk Receiver
 */
public class GYReceiver extends GyMessageReceiver {

    /**
     * Static, so one registered callback serves every receiver instance, including new instances
     * the system creates for later broadcasts.
     */
    private static ReceiverCallback callBack;

    // 初始化回调
    @Override
    public void a(Context context, boolean success) {
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onInit:" + success);
        callBack.onInitialized(success);
    }

    // 校验回调
    @Override
    public void a(Context context, GYResponse response) {
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onVerify:" + response.a());
        callBack.onVerified(response);
    }

    // 发送验证码回调
    @Override
    public void b(Context context, GYResponse response) {
        // Only logged. The result is not forwarded, even when a callback is registered.
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onSendVerifyCode:" + response.a());
    }

    // 获取验证码成功回调
    @Override
    public void a(Context context, String verifyCode) {
        // Only logged. The code is not forwarded, even when a callback is registered.
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onFetchVerifyCodeSuccess:" + verifyCode);
    }

    // 错误回调
    @Override
    public void c(Context context, GYResponse response) {
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onError:code = " + response.b() + " msg = "
                + response.c());
        // Forwards the response's b() as the code and c() as the message.
        callBack.onFailure(response.b(), response.c());
    }

    /**
     * The callback stays held until it is replaced. Passing null makes every later callback only
     * log.
     */
    public static void setCallBack(ReceiverCallback receiverCallback) {
        callBack = receiverCallback;
    }

    /**
     * Every callback except the two log-only ones returns early while no callback is registered.
     */
    private boolean isCallBackNull() {
        if (callBack == null) {
            Log.d("TAG", "callBack is null");
            return true;
        }
        return false;
    }

    public interface ReceiverCallback {
        /**
         * @param response object
         */
        void onFailure(int code, String msg);

        void onVerified(GYResponse response);

        void onInitialized(boolean success);
    }
}
