/*
 * Holds one process-wide Android application context behind a lazily created singleton; init must
 * run before getContext, which returns null until then.
 */
package com.jalrorix.tools;

import android.content.Context;

/**
 * Access Application Context from anywhere
 * 使用前需要先调用init
 */
public class AppContext {
    private Context context;
    /**
     * Volatile so the double-checked creation in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile AppContext instance = null;
    private AppContext() {}

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    public void init(Context a_context) {
        context = a_context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
