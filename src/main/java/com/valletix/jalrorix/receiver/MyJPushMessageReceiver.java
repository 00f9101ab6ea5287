/*
 * Receives JPush results for alias, tag and tag-check operations and logs each one. Every result
 * sets the shared static flag JPushUtil.operating back to false. Only a successful alias result is
 * saved to preferences, under "alias_operator_result".
 */
package com.valletix.jalrorix.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.valletix.jalrorix.utils.JPushUtil;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;

public class MyJPushMessageReceiver extends JPushMessageReceiver{

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.debug("onAliasOperatorResult: " + jPushMessage);
        // The flag is cleared before the error check, so a failed operation also resets it.
        JPushUtil.operating = false;
        // Error code 0 means success; on any other code the alias stored earlier is left
        // unchanged.
        if (jPushMessage.getErrorCode() == 0) {
            PrefUtils.putString(context, "alias_operator_result", jPushMessage.getAlias());
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.debug("onCheckTagOperatorResult: " + jPushMessage);
        JPushUtil.operating = false;
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger2.debug("onTagOperatorResult: " + jPushMessage);
        JPushUtil.operating = false;
    }

}
