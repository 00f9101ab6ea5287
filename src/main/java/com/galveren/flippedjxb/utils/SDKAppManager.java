/*
 * Collects the SDK's screens in one shared list; addActivity is synchronized so adds from
 * different threads don't interleave.
 */
package com.galveren.flippedjxb.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The SDK's open screens. */
public class SDKAppManager {
    private static final SDKAppManager manager = new SDKAppManager();
    /**
     * Weak references let a closed screen be collected; its entry then returns null.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static SDKAppManager getManager() {
        return manager;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }
}
