// Stand-in for GtcLauncher of the Getui core SDK (com.getui.gtc, no registry serves it): there is no core service
// to start.
package com.getui.gtc;

import android.content.Context;
import android.util.Log;

public class GtcLauncher {
    public static void start(Context context) {
        Log.d("GTC", "no core service in this build");
    }
}
