/*
 * Stand-in for com.tencent.qalsdk.sdk.MsfSdkUtils of the Tencent IM SDK's connection layer: tells whether the
 * code runs in the app's main process.
 */
package com.tencent.qalsdk.sdk;

import android.app.ActivityManager;
import android.content.Context;

public class MsfSdkUtils {

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) return true;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == android.os.Process.myPid()) return context.getPackageName().equals(info.processName);
        }
        return true;
    }
}
