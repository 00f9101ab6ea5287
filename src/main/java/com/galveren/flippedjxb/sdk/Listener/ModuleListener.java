package com.galveren.flippedjxb.sdk.Listener;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Hears the opening of a book module: the screen that opened, then success or an error code. */
public interface ModuleListener {
    void onActivity(WeakReference<Activity> activity, boolean opened);

    void onSuccess();

    void onError(int code, String message);
}
