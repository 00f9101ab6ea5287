package com.galveren.flippedjxb.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;

/**
 * The SDK's signed-in user, kept in the preference file "flippedjxb_user" once init has given a context.
 */
public class UserSession {
    private static final String PREFS = "flippedjxb_user";
    private static SharedPreferences prefs;
    private static FlippedjxbUser user = new FlippedjxbUser();

    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        FlippedjxbUser stored = new FlippedjxbUser();
        stored.setUserID(prefs.getString("userID", ""));
        stored.setThirdID(prefs.getString("thirdID", ""));
        stored.setToken(prefs.getString("token", ""));
        stored.setBing(prefs.getBoolean("bing", false));
        user = stored;
    }

    public static synchronized FlippedjxbUser getUser() {
        return user;
    }

    public static synchronized void saveUser(FlippedjxbUser newUser) {
        user = newUser;
        if (prefs != null) {
            prefs.edit().putString("userID", newUser.getUserID()).putString("thirdID", newUser.getThirdID())
                    .putString("token", newUser.getToken()).putBoolean("bing", newUser.isBing()).apply();
        }
    }

    /**
     * The host app's user signs in: a new third-party id drops the SDK session of the previous user.
     */
    public static synchronized void setLoginUser(String thirdID, String appCode) {
        FlippedjxbUser next = new FlippedjxbUser();
        next.setThirdID(thirdID);
        if (thirdID != null && thirdID.equals(user.getThirdID())) {
            next.setUserID(user.getUserID());
            next.setToken(user.getToken());
            next.setBing(user.isBing());
        }
        saveUser(next);
    }
}
