// Stand-in for the device info reader of the Getui one-key phone login SDK (no registry serves it).
package com.getui.gysdk.info.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
