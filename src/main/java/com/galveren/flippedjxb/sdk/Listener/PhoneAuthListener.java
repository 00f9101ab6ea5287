package com.galveren.flippedjxb.sdk.Listener;

/** Hears whether the user authorised the app. */
public interface PhoneAuthListener {
    void onAuth(boolean authorised);
}
