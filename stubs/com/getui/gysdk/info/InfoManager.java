// Stand-in for the device info holder of the Getui one-key phone login SDK (no registry serves it); it holds no
// info until one is set.
package com.getui.gysdk.info;

import android.content.Context;

public class InfoManager {
    private static InfoManager instance;
    public Info info;

    public static class Info {
        public String deviceId;
    }

    public static synchronized InfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new InfoManager();
        }
        return instance;
    }
}
