package com.galveren.flippedjxb.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Listener.UseModuleListener;
import com.galveren.flippedjxb.sdk.download.BookFileManager;

import java.util.LinkedHashMap;

/**
 * The modules of a book the user may use, as the reader keeps them: a comma list whose first entry is the whole book
 * ("base"), then the module names.
 */
public class ModuleManager {
    /** The list stored on the device, or "" when the server has not given one yet. */
    public static String getUseModule(Context context, String bookID) {
        final String[] result = {""};
        BookFileManager.getStoredModules(context, bookID, new UseModuleListener() {
            @Override
            public void onUseModuleString(LinkedHashMap<String, String> modules, String fileTypes) {
                result[0] = toList(modules);
            }

            @Override
            public void onError(int code, String error) {
            }
        });
        return result[0];
    }

    /** Asks the SDK server for the list; the callback hears it. */
    public static void requestModule(Context context, String bookID, UseModuleListener callback) {
        BookFileManager.fetchUsableModules(context, bookID, callback);
    }

    public static String toList(LinkedHashMap<String, String> modules) {
        return "base," + TextUtils.join(",", modules.keySet());
    }
}
