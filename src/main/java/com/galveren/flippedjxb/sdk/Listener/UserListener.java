package com.galveren.flippedjxb.sdk.Listener;

/** Hears the result of a sign-in on the SDK server (8003 signed in, else an error code). */
public abstract class UserListener {
    public abstract void onMessage(int code, String msg);
}
