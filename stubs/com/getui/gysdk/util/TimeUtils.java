// Stand-in for the time helper of the Getui one-key phone login SDK (no registry serves it).
package com.getui.gysdk.util;

public class TimeUtils {
    public static long now() {
        return System.currentTimeMillis();
    }
}
