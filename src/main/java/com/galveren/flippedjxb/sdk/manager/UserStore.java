package com.galveren.flippedjxb.sdk.manager;

import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;
import com.galveren.flippedjxb.sdk.download.UserSession;

/** The SDK users on the device. */
public class UserStore {
    /** The user of this phone once signed in on the SDK server, else null. */
    public static FlippedjxbUser getUser(String phoneNum) {
        FlippedjxbUser user = UserSession.getUser();
        return !TextUtils.isEmpty(phoneNum) && phoneNum.equals(user.getThirdID()) && !TextUtils.isEmpty(user.getUserID())
                ? user : null;
    }
}
