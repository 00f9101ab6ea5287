package com.galveren.flippedjxb.sdk.Listener;

/** Hears the binding of a phone number by SMS code. */
public interface PhoneBingListener {
    void onSuccess(String msg);

    void onError(String msg);

    void onCancle();
}
