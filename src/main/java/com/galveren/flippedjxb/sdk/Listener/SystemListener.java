package com.galveren.flippedjxb.sdk.Listener;

import java.util.HashMap;

/**
 * Hears the SDK's system messages for a book (codes 8001-9013 with a message or flag), its usable modules, and the
 * end of a system request.
 */
public interface SystemListener {
    default void onMessage(int code, Object msg) {
    }

    default void onUseModuleString(HashMap<String, String> modules, String fileTypes) {
    }

    default void onSuccess(Object obj) {
    }

    default void onFailure(String msg) {
    }
}
