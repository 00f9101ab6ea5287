package com.galveren.flippedjxb.sdk.Listener;

/** Hears the deletion of a book's files. */
public interface DeleteSingleFileListener {
    void onSuccess();

    void onError(int code, String message);
}
