// Stand-in for the storage of the Getui one-key phone login SDK (no registry serves it): one preferences file.
package com.getui.gysdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gysdk.core.GYConfig;

public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences() {
        return GYConfig.getContext().getSharedPreferences("gysdk", Context.MODE_PRIVATE);
    }
}
