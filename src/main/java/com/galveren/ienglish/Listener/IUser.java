package com.galveren.ienglish.Listener;

/** The host app's user for the textbook SDK: signs in with phone and user id, and out. */
public interface IUser {
    void loginByPhoneAndUserID(String phone, String userID);

    void loginOut();
}
