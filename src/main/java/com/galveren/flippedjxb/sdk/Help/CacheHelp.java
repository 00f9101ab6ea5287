package com.galveren.flippedjxb.sdk.Help;

import android.content.Context;

import com.galveren.flippedjxb.utils.ACache;

/** The SDK's shared cache (the app deadline the server last gave), opened once the SDK has a context. */
public class CacheHelp {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ACache getmAcache() {
        return ACache.get(appContext);
    }
}
