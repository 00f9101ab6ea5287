/*
 * Concrete receiver that logs each SDK result and forwards initialization, verification and
 * failure results to a single static ReceiverCallback shared by every instance. Register it with
 * setCallBack before broadcasts arrive, because each callback returns early while it is null.
 */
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
     * Static, so receiver instances created for separate broadcasts all reach the same callback.
     */
    private static ReceiverCallback callBack;

    // 初始化回调
    @Override
    public void onInitialized(Context context, boolean success) {
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onInit:" + success);
        callBack.onInitialized(success);
    }

    // 校验回调
    @Override
    public void onSuccess(Context context, GYResponse response) {
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onVerify:" + response.isSuccess());
        // Forwarded whether or not the verification passed; the callback has to check
        // response.isSuccess().
        callBack.onVerified(response);
    }

    // 发送验证码回调
    @Override
    public void onFailure(Context context, GYResponse response) {
        // A failed response is forwarded as a failure; a code sent (isSuccess true) is only logged.
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onSendVerifyCode:" + response.isSuccess());
        if (!response.isSuccess()) {
            callBack.onFailure(response.getCode(), response.getMsg());
        }
    }

    // 获取验证码成功回调
    @Override
    public void onMessage(Context context, String verifyCode) {
        if (isCallBackNull()) {
            return;
        }
        // The fetched code is only logged and never reaches the callback.
        Log.d("GYReceiver", "onFetchVerifyCodeSuccess:" + verifyCode);
    }

    // 错误回调
    @Override
    public void onError(Context context, GYResponse response) {
        if (isCallBackNull()) {
            return;
        }
        Log.d("GYReceiver", "onError:code = " + response.getCode() + " msg = "
                + response.getMsg());
        // Forwards the response's code and message as the message.
        callBack.onFailure(response.getCode(), response.getMsg());
    }

    /**
     * Replaces any earlier callback; passing null makes every callback return early.
     */
    public static void setCallBack(ReceiverCallback receiverCallback) {
        callBack = receiverCallback;
    }

    /**
     * Every callback returns early while no callback is registered.
     */
    private boolean isCallBackNull() {
        if (callBack == null) {
            Log.d("TAG", "callBack is null");
            return true;
        }
        return false;
    }

    /**
     * onFailure is called both for failed code sends and for onError results.
     */
    public interface ReceiverCallback {
        /**
         * @param response object
         */
        void onFailure(int code, String msg);

        void onVerified(GYResponse response);

        void onInitialized(boolean success);
    }
}
