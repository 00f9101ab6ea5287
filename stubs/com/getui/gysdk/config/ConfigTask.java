// Stand-in for the config fetch of the Getui one-key phone login SDK (no registry serves it). There is no config
// server: the task records the version, and GYConfig keeps its default intervals and cap.
package com.getui.gysdk.config;

import com.getui.gysdk.storage.StorageManager;

public class ConfigTask implements Runnable {
    private final ConfigRequest request;

    public ConfigTask(ConfigRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        StorageManager.getInstance().getPreferences().edit().putString("version", request.version).apply();
    }
}
