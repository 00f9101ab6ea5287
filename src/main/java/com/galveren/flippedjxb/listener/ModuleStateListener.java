package com.galveren.flippedjxb.listener;

/** Hears the module list of a book from the SDK server: code 1000 with the list, else a code and message. */
public interface ModuleStateListener {
    void onModuleResult(int code, String message);
}
