/*
 * Handles the reply listing the user's bound devices. It sets the stored user's bind flag and
 * reports it to the SystemListener carried as the user tag.
 */
package com.galveren.flippedjxb.sdk.download;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;

import org.json.JSONArray;

final class BindedDevicesCallback extends RequestCallBack<String> {
    BindedDevicesCallback(Object userTag) {
        super(userTag);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            // isBind starts true and is cleared when any entry equals this device's id. So the
            // flag saved and reported is true only when the device is absent from the list, and
            // also when the array is empty.
            JSONArray result = new JSONArray(responseInfo.result);
            boolean isBind = true;
            for (int i = 0; i < result.length(); i++) {
                if (result.getString(i).equals(SdkSettings.getInstance().getDevice())) {
                    isBind = false;
                }
            }
            // The flag is saved to the session user before the listener hears 8005 with it. Any
            // exception here, including a JSON parse error, is reported as 8002 with its message.
            FlippedjxbUser user = UserSession.getUser();
            user.setBing(isBind);
            UserSession.saveUser(user);
            ((SystemListener) getUserTag()).onMessage(8005, isBind);
        } catch (Exception e) {
            ((SystemListener) getUserTag()).onMessage(8002, e.getMessage());
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        if (getUserTag() != null) {
            // Failure codes map as follows: 440 becomes 8009 (device clock wrong), 0 becomes 8008
            // (offline), and all others become 8002 with the server message.
            if (error.getExceptionCode() == 440)
                ((SystemListener) getUserTag()).onMessage(8009, "安卓系统时间不准确!");
            else if (error.getExceptionCode() == 0)
                ((SystemListener) getUserTag()).onMessage(8008, "请联网!");
            else
                ((SystemListener) getUserTag()).onMessage(8002, "绑定服务器繁忙" + msg);
        }
    }
}
