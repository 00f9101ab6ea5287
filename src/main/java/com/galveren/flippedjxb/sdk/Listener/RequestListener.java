package com.galveren.flippedjxb.sdk.Listener;

/** Hears the end of an upload to the SDK server. */
public interface RequestListener {
    void onSuccess();

    void onError(String msg);
}
