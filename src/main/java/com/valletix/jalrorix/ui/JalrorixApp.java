package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrorix.commonlib.model.AppType;
import com.valletix.jalrorix.R;
import com.jalrorix.util.ServerConfig;
import com.tencent.qcloud.timchat.utils.IMHelper;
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
        // chat: the IM SDK, with the app's IM settings; the user signature comes from the app server
        IMHelper.getInstance().init(this, AppType.JALRORIX, getResources().getInteger(R.integer.chat_im_sdk_app_id),
                getString(R.string.chat_im_account_type),
                ServerConfig.getBaseUrl(this) + "/api/app/get_im_usersign", 0, 0);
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
