package com.galveren.flippedjxb.sdk.Listener;

import java.util.LinkedHashMap;

/** Hears the modules of a book the user may use, with their file types. */
public interface UseModuleListener {
    void onUseModuleString(LinkedHashMap<String, String> modules, String fileTypes);

    void onError(int code, String error);
}
