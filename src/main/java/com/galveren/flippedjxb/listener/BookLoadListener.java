package com.galveren.flippedjxb.listener;

import java.util.Map;

/** Hears the check of a book's files: the missing ones by module, or one resource that is gone. */
public interface BookLoadListener {
    void onErrorMap(Map<String, String> errorMsg);

    void onResourceMissing(String missSource, boolean isDelete);
}
