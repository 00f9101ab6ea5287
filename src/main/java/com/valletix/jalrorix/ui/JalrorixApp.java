package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.easemob.easeui.KefuHelper;
import com.evernote.android.job.JobManager;
import com.galveren.flippedjxb.sdk.FlippedjxbConfig;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.getui.gysdk.GYManager;
import com.jalrorix.commonlib.model.AppType;
import com.jalrorix.tools.AppContext;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.ServerConfig;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.BackgroundEvent;
import com.valletix.jalrorix.job.AppJobCreator;
import com.valletix.jalrorix.utils.AppHelper;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.DownloadConfig;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The application: keeps the Activity in front ({@link #getCurrentActivity()}), posts a
 * {@link BackgroundEvent} when the app goes to the background or comes back, loads the route
 * tables, creates the notification channels and starts the SDKs the code uses.
 */
public class JalrorixApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";
    /** The route tables the route plugin would register: ARouter's own and the app's modules. */
    private static final String[] ROUTE_TABLES = {
            "Root$$arouterapi", "Providers$$arouterapi",
            "Root$$app2", "Providers$$app2", "Interceptors$$app2",
            "Root$$game", "Providers$$game",
            "Root$$FaceppDemoUI", "Providers$$FaceppDemoUI",
    };
    /** Route groups whose module left no Root table. */
    private static final String[] GROUPS_WITHOUT_ROOT = {"jalrorixEvaluation", "jalrorixWangXiao", "hfx"};

    private static boolean routerReady;

    private Activity currentActivity;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        AppContext.getInstance().init(this);
        ServerConfig.init(this);
        x.Ext.init(this);
        GYManager.getInstance().init(this);
        createNotificationChannels();
        initRouter();
        // the app's jobs (remote config, reading alarm, sign-in reminder) by their tags
        JobManager.create(this).addJobCreator(new AppJobCreator());
        // book reader: the books folder, the server and the HTTP client (SettingsActivity re-points the folder)
        BookManager.getInstance().configure(new DownloadConfig.Builder()
                .setCatalogueUrl(ServerConfig.getBaseUrl(this))
                .setCacheDir(AppHelper.getMainDir(this))
                .setBookDir(getCacheDir())
                .setHttpClient(ServerConfig.ApiClient.getOkHttpClient())
                .build());
        // textbook SDK: its books in the "jxb" folder of the main dir, as SettingsActivity re-points it
        Flippedjxb.getInstance().initConfig(new FlippedjxbConfig.Builder()
                .setSavePath(AppHelper.getMainDir(this).getAbsolutePath() + File.separator + "jxb").build());
        // chat: the IM SDK, with the app's IM settings; the user signature comes from the app server
        IMHelper.getInstance().init(this, AppType.JALRORIX, getResources().getInteger(R.integer.chat_im_sdk_app_id),
                getString(R.string.chat_im_account_type),
                ServerConfig.getBaseUrl(this) + "/api/app/get_im_usersign", 0, 0);
        // chat: the friend-request row of the conversation list opens the zone's request page
        IMHelper.getInstance().setRequestUrl(ServerConfig.getBaseUrl(this) + "/zone/friend_request");
        // chat: the customer-service SDK, with the test keys while the app runs against the test servers
        boolean testEnvironment = AppUtils.isTestEnvironment(this);
        KefuHelper.getInstance().setAppType(AppType.JALRORIX);
        KefuHelper.getInstance().init(this,
                getString(testEnvironment ? R.string.chat_kefu_app_key_test : R.string.chat_kefu_app_key),
                getString(testEnvironment ? R.string.chat_kefu_tenant_id_test : R.string.chat_kefu_tenant_id));
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("jalrorix",
                getString(R.string.channel_default), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("jalrorix_low",
                getString(R.string.channel_low), NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Registers each route table by name through ARouter's plugin hook, then starts ARouter. Once
     * per process: ARouter keeps its tables in static state.
     */
    private void initRouter() {
        if (routerReady) {
            return;
        }
        routerReady = true;
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                if (isBuilt(ROUTES + table)) {
                    register.invoke(null, ROUTES + table);
                }
            }
            register.invoke(null, GroupsWithoutRoot.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ARouter.init(this);
    }

    /** Whether a route table is in the build (a module left out of it has none). */
    private static boolean isBuilt(String table) {
        try {
            Class.forName(table);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** The Root table of the groups {@link #GROUPS_WITHOUT_ROOT}, for those whose table is built. */
    public static class GroupsWithoutRoot implements IRouteRoot {
        @Override
        public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
            for (String group : GROUPS_WITHOUT_ROOT) {
                try {
                    routes.put(group, Class.forName(ROUTES + "Group$$" + group).asSubclass(IRouteGroup.class));
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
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
