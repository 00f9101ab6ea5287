/* Stand-in for the video cache library the app uses under com.jalrorix.videocache (an AndroidVideoCache-style local
 * caching proxy; not served by a registry): called members only. */
package com.jalrorix.videocache;

import android.content.Context;

import java.io.File;

/** The one proxy of the process. */
public final class ProxyCacheFactory {
    private static ProxyCache proxy;

    private ProxyCacheFactory() {
    }

    public static synchronized ProxyCache getProxy(Context context) {
        if (proxy == null) proxy = new ProxyCache(getVideoCacheDir(context));
        return proxy;
    }

    public static synchronized void releaseProxy() {
        if (proxy != null) {
            proxy.shutdown();
            proxy = null;
        }
    }

    public static File getVideoCacheDir(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(base, "video-cache");
    }

    public static void clearCache(Context context) {
        File[] files = getVideoCacheDir(context).listFiles();
        if (files != null) for (File f : files) f.delete();
    }
}
