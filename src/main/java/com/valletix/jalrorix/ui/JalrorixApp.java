package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valletix.jalrorix.event.BackgroundEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The application: keeps the Activity in front ({@link #getCurrentActivity()}) and posts a
 * {@link BackgroundEvent} when the app goes to the background or comes back.
 */
public class JalrorixApp extends Application implements Application.ActivityLifecycleCallbacks {

    private Activity currentActivity;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            EventBus.getDefault().post(new BackgroundEvent(false));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            EventBus.getDefault().post(new BackgroundEvent(true));
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
