/*
 * Static helpers for the SDK core, plus the background thread that finishes initialization. The
 * helpers test for the main process, read the app id from manifest meta-data, start GTC, map
 * response codes onto GYListener callbacks and register the push receiver. InitThread, started
 * from GYManager.init, loads configuration and reports code 10000. It then either runs a status
 * check when a gyuid is known, or schedules a PollTask every 25 seconds when none is. Finally it
 * fetches remote configuration when the stored version differs or the fetch interval has passed.
 * getAppId and startGtcService read through GYConfig.getContext(), so the context must be stored
 * before either is called.
 */
package com.getui.gysdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.getui.gtc.GtcInitService;
import com.getui.gtc.GtcLauncher;
import com.getui.gysdk.GYListener;
import com.getui.gysdk.GYResponse;
import com.getui.gysdk.config.ConfigRequest;
import com.getui.gysdk.config.ConfigTask;
import com.getui.gysdk.info.InfoManager;
import com.getui.gysdk.info.device.DeviceInfo;
import com.getui.gysdk.receiver.PushReceiver;
import com.getui.gysdk.storage.StorageManager;
import com.getui.gysdk.task.TaskExecutor;
import com.getui.gysdk.util.Logger;
import com.getui.gysdk.util.ManifestUtils;
import com.getui.gysdk.verify.PollTask;
import com.getui.gysdk.verify.VerifyManager;
import com.getui.gysdk.verify.check.CheckTask;

import java.util.List;
import java.util.Timer;

public class GYCore {
    private final String action = "com.getui.action.initialize.gy";
    private static GYCore instance;

    /**
     * Same double-checked lazy creation as the other singletons.
     */
    public static GYCore getInstance() {
        if (instance == null) {
            synchronized (GYCore.class) {
                if (instance == null) {
                    instance = new GYCore();
                }
            }
        }

        return instance;
    }

    /**
     * 是否是主进程
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isMainProcess(Context context) {
        // True only when some running process has this pid and its name equals the package name. A
        // process named "package:remote" therefore counts as a side process, and an empty process
        // list gives false.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();

        String pkgName = context.getPackageName();

        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo proInfo : runningAppProcesses) {
            if (((proInfo.pid == myPid) && pkgName.equals(proInfo.processName))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取APPID
     *
     * @return APPID
     */
    public static String getAppId() {
        // GY_APPID is preferred; PUSH_APPID is the fallback. The result is null or empty when
        // neither is declared.
        String appid = ManifestUtils.getMetaData(GYConfig.getContext(), "GY_APPID");
        if (TextUtils.isEmpty(appid)) {
            appid = ManifestUtils.getMetaData(GYConfig.getContext(), "PUSH_APPID");
        }

        return appid;
    }

    /**
     * 是否启动GTC
     *
     * @return boolean
     */
    public static boolean startGtcService() {
        try {
            // This probes for a core library class. If it is absent, ClassNotFoundException goes
            // to the catch below.
            Class.forName("com.getui.gtc.a");
            // When the host declares GtcService, GTC is started as a service with the init action;
            // otherwise GtcLauncher starts it directly.
            if (ManifestUtils.hasService(GYConfig.getContext(), "com.getui.gtc.GtcService")) {
                // 宿主声明了 GtcService 时通过服务启动
                Intent intent = new Intent();
                intent.setAction("com.getui.action.initialize.gy");
                intent.setClass(GYConfig.getContext(), GtcInitService.class);
                GYConfig.getContext().startService(intent);
            } else {
                GtcLauncher.start(GYConfig.getContext());
            }

            return true;
        } catch (Exception e) {
            // A failed start still counts as started when push is integrated. Otherwise
            // GYManager.init reports 10012 and stops.
            if (GYConfig.isPushIntegrated()) {
                return true;
            }

            return false;
        }
    }

    /**
     * 结果响应
     *
     * @param context  应用上下文
     * @param response 响应信息
     * @param listener 回调
     */
    public static void dispatchResponse(Context context, GYResponse response, GYListener listener) {
        // A null response produces no callback at all.
        if (response == null) {
            return;
        }

        new StringBuilder("code:").append(response.getCode());
        // The code decides both the callback and the success flag; any success value the sender
        // set is overwritten. 10000 maps to onInitialized(true), and 11000 hands only the message
        // to onMessage. 20001, 20003, 21001 and 22002 go to onSuccess with true, while 20002 and
        // 22001 go to onFailure with true. 90001 and 90002 go to onSuccess with false, and 90003
        // and 90006 to onFailure with false. Any other code, such as 10002 from verify, goes to
        // onError with false.
        switch (response.getCode()) {
            case 10000:
                // 初始化成功
                listener.onInitialized(context, true);
                break;
            case 11000:
                listener.onMessage(context, response.getMsg());
                break;
            case 20001:
            case 20003:
            case 21001:
            case 22002:
                response.setSuccess(true);
                listener.onSuccess(context, response);
                break;
            case 20002:
            case 22001:
                response.setSuccess(true);
                listener.onFailure(context, response);
                break;
            case 90001:
            case 90002:
                response.setSuccess(false);
                listener.onSuccess(context, response);
                break;
            case 90003:
            case 90006:
                response.setSuccess(false);
                listener.onFailure(context, response);
                break;
            default:
                response.setSuccess(false);
                listener.onError(context, response);
                Logger.log(response.getMsg());
                break;
        }
    }

    /**
     * 注册推送 SDK 的广播接收器
     *
     * @param context context
     */
    public static void registerPushReceiver(Context context) {
        // The receiver listens for com.igexin.sdk.action. followed by PUSH_APPID. It is registered
        // only when that meta-data exists, and any failure is ignored.
        try {
            String appid = ManifestUtils.getMetaData(context, "PUSH_APPID");
            if (TextUtils.isEmpty(appid)) {
                return;
            }

            context.registerReceiver(new PushReceiver(), new IntentFilter("com.igexin.sdk.action." + appid));

        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the rest of initialization off the caller's thread. Every exception is swallowed, so a
     * failure part way through leaves the remaining steps undone without any error event.
     */
    public final class InitThread extends Thread {
        private InitThread() {
        }

        public InitThread(byte flag) {
            this();
        }

        @Override
        public final void run() {
            try {
                // 初始化配置
                GYConfig.init();

                // The 10000 code travels through sendError and the EventBus, and dispatchResponse
                // turns it into onInitialized(true).
                ResponseDispatcher.getInstance().sendError(10000, "初始化成功");
                GYConfig.checkStatus();
                VerifyManager smsManager = VerifyManager.getInstance();
                try {
                    long sTimestamp = System.currentTimeMillis();
                    // A known gyuid leads to the status check; without one, polling starts
                    // instead.
                    if (!TextUtils.isEmpty(GYConfig.getGyuid())) {
                        new StringBuilder("start check interval:").append(sTimestamp - GYConfig.getLastCheckTime());
                        new StringBuilder("default interval:").append(GYConfig.getCheckInterval());
                        // The check interval is in seconds. With 3600, a last check two hours ago
                        // gives 7,200,000 ms, which exceeds 3,600,000, so the check runs and the
                        // time is recorded. Otherwise skipCheck is called.
                        if (Math.abs(sTimestamp - GYConfig.getLastCheckTime()) > (long) GYConfig.getCheckInterval() * 1000) {
                            GYConfig.setLastCheckTime(sTimestamp);
                            VerifyManager.runCheck(new CheckTask());
                        } else {
                            VerifyManager.skipCheck();
                        }
                    } else {
                        try {
                            // The timer is created only once and reused. The task runs immediately
                            // and then every 25,000 ms.
                            if (null == smsManager.timer) {
                                smsManager.timer = new Timer();
                            }
                            PollTask timerTask = new PollTask(smsManager);
                            smsManager.timer.schedule(timerTask, 0L, 25 * 1000L);
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ttError) {
                    ttError.getMessage();
                }

                // 初始化拉取配置
                long currentTime = Math.abs(System.currentTimeMillis() - GYConfig.getLastConfigTime());
                String version = StorageManager.getInstance().getPreferences().getString("version", "");

                if (!"GY-1.1.4.0".equals(version) || currentTime > GYConfig.getConfigInterval()) {
                    GYConfig.setLastConfigTime(System.currentTimeMillis());

                    ConfigRequest request = new ConfigRequest();
                    TaskExecutor.getInstance();
                    TaskExecutor.execute(new ConfigTask(request));
                }

                Logger.log("gysdk start success");
                // 更新设备标识
                InfoManager infoManager = InfoManager.getInstance(GYConfig.getContext());
                String deviceId = DeviceInfo.getDeviceId(GYConfig.getContext());
                if (infoManager.info != null) {
                    infoManager.info.deviceId = deviceId;
                }
            } catch (Exception e) {
            }
        }
    }
}
