package com.galveren.ienglish.Listener;

/** Hears whether a book or module screen opened: success, or an error code with its message. */
public interface OpenListener {
    void onSuccess();

    void onError(int code, String message);
}
