/*
 * Handles the reply to the device-switch request. The user tag is the listener and may be null. On
 * success the session user's bind flag is cleared and saved, and the server's "left" value is
 * reported as 8011. A parse error gives 8002. Failures map as follows: 442 becomes 8010 (monthly
 * bind limit reached), 0 becomes 8008, 440 becomes 8009, and the rest become 8002 with the server
 * message.
 */
package com.galveren.flippedjxb.sdk.download;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;

import org.json.JSONException;
import org.json.JSONObject;

final class SwitchDeviceCallback extends RequestCallBack<String> {
    SwitchDeviceCallback(Object userTag) {
        super(userTag);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // A null listener still lets the session update happen; only the report is skipped.
        SystemListener listener = (SystemListener) getUserTag();
        try {
            JSONObject result = new JSONObject(responseInfo.result);
            // "left" is read before the user is changed. If the key is missing, the JSONException
            // skips the save and leaves the stored bind flag as it was.
            String left = result.getString("left");
            FlippedjxbUser user = UserSession.getUser();
            user.setBing(false);
            UserSession.saveUser(user);
            //回调输出结果
            if (listener != null)
                listener.onMessage(8011, left);
        } catch (JSONException e) {
            if (listener != null)
                listener.onMessage(8002, "绑定信息解析错误");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        SystemListener listener = (SystemListener) getUserTag();
        if (listener != null) {
            if (error.getExceptionCode() == 442) {
                listener.onMessage(8010, "设备绑定失败，已达到当月最大绑定次数");
            } else if (error.getExceptionCode() == 0)
                listener.onMessage(8008, "请联网!");
            else if (error.getExceptionCode() == 440)
                listener.onMessage(8009, "安卓系统时间不准确!");
            else {
                listener.onMessage(8002, msg);
            }
        }
    }
}
