/*
 * Stores or clears the current user through the SDK service's saveUserInfo. Logging out saves
 * empty phone and user id values.
 */
package com.galveren.ienglish.api;

import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.Listener.IUser;

public class UserSession implements IUser {
    @Override
    public void loginByPhoneAndUserID(String phone, String userID) {
        if (!"normal".equals("jxb")) {//普通SDK
            // A null or empty userID throws before anything is saved, so an earlier login stays in
            // effect.
            if (!TextUtils.isEmpty(userID)) {
                SDKClient.getService(SdkApi.class).saveUserInfo(phone, userID);
            } else {
                throw new IllegalArgumentException("使用本SDK,userID不能为空");
            }
        } else {
            SDKClient.getService(SdkApi.class).saveUserInfo(phone, userID);
        }
    }

    @Override
    public void loginOut() {
        // Saves empty strings rather than nulls for both fields.
        SDKClient.getService(SdkApi.class).saveUserInfo("", "");
    }
}
