/*
 * Relays one-key-login SDK events to a single static LoginCallback. Initialization results go to
 * onInit and successful responses go to onVerify. Failures and errors go to onError, and plain
 * messages are only logged. The callback must be set through setCallback before events arrive,
 * since every handler first checks it and silently drops the event when it is null. Because the
 * callback is static, all receiver instances share it and the last one set wins.
 */
package com.valletix.jalrorix.receiver;

import android.content.Context;
import android.util.Log;

import com.getui.gysdk.GYResponse;
import com.getui.gysdk.GYReceiver;

public class OneKeyLoginReceiver extends GYReceiver {
    /**
     * Static listener; it stays set until setCallback is called again, including with null.
     */
    private static LoginCallback callback;

    @Override
    public void onInitialized(Context context, boolean success) {
        if (hasNoCallback()) {
            return;
        }
        Log.d("GYReceiver", "onInit:" + success);
        callback.onInit(success);
    }

    @Override
    public void onSuccess(Context context, GYResponse gyResponse) {
        if (hasNoCallback()) {
            return;
        }
        Log.d("GYReceiver", "onVerify:" + gyResponse.isSuccess());
        callback.onVerify(gyResponse);
    }

    @Override
    public void onFailure(Context context, GYResponse gyResponse) {
        if (hasNoCallback()) {
            return;
        }
        // A failed response is forwarded as an error; a code sent (isSuccess true) is only logged.
        Log.d("GYReceiver", "onSendVerifyCode:" + gyResponse.isSuccess());
        if (!gyResponse.isSuccess()) {
            // Forwards the SDK's own code and message unchanged.
            callback.onError(gyResponse.getCode(), gyResponse.getMsg());
        }
    }

    @Override
    public void onMessage(Context context, String message) {
        if (hasNoCallback()) {
            return;
        }
        // LoginCallback has no method for messages, so this handler ends after logging.
        Log.d("GYReceiver", "onFetchVerifyCodeSuccess:" + message);
    }

    @Override
    public void onError(Context context, GYResponse gyResponse) {
        if (hasNoCallback()) {
            return;
        }
        Log.d("GYReceiver", "onError:code = " + gyResponse.getCode() + " msg = " + gyResponse.getMsg());
        callback.onError(gyResponse.getCode(), gyResponse.getMsg());
    }

    public static void setCallback(LoginCallback callback) {
        OneKeyLoginReceiver.callback = callback;
    }

    /**
     * Returns true and logs when no callback is registered, which lets each handler exit early.
     */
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
