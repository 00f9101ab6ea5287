/*
 * Public entry point of the SDK, a lazily created singleton. init runs only in the main process.
 * It fills the shared GYConfig state and reports a missing app id (10014) or a missing core
 * library (10012) as events. It then registers ResponseDispatcher on the EventBus, starts GTC and
 * hands the remaining setup to GYCore's InitThread in the background. verify checks its arguments,
 * then limits requests by a per-type interval and a daily count before passing the number to
 * VerifyManager. Every outcome reaches the host through ResponseDispatcher rather than through
 * return values.
 */
package com.getui.gysdk;

import android.content.Context;
import android.text.TextUtils;

import com.getui.gysdk.core.GYConfig;
import com.getui.gysdk.core.GYCore;
import com.getui.gysdk.core.ResponseDispatcher;
import com.getui.gysdk.event.Event;
import com.getui.gysdk.event.EventBus;
import com.getui.gysdk.util.Logger;
import com.getui.gysdk.util.TimeUtils;
import com.getui.gysdk.verify.VerifyManager;

import java.util.Locale;

public class GYManager {
    private static GYManager instance;

    /**
     * 获取GYManager实例
     *
     * @return GYManager
     */
    public static GYManager getInstance() {
        // Double-checked creation: the outer test avoids locking once the instance exists, and the
        // inner test stops two racing threads from each constructing one.
        if (instance == null) {
            synchronized (GYManager.class) {
                if (instance == null) {
                    instance = new GYManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // A null context returns silently, and no error event is sent.
        if (context == null) {
            return;
        }

        // 启动SDK
        Logger.log("init sdk");
        GYCore instance = GYCore.getInstance();

        // Only the application context is stored in GYConfig, so the SDK never keeps an Activity
        // alive.
        Context applicationContext = context.getApplicationContext();

        // Every Throwable from the steps below is swallowed, so init never throws into the host.
        // The last step starts GYCore.InitThread, which loads configuration off the calling
        // thread.
        try {
            // In any other process init stops before the context is even stored.
            if (!GYCore.isMainProcess(applicationContext)) {
                // 过滤多进程启动
                return;
            }

            // The context must be set first, because GYCore.getAppId reads manifest meta-data
            // through GYConfig.getContext().
            GYConfig.setContext(applicationContext);

            GYConfig.setAppId(GYCore.getAppId());

            Logger.log("init sdk appid:" + GYConfig.getAppId());

            // 已初始化
            if (GYConfig.isInitialized()) {
                // A repeated init only refreshes the context and app id. It does not register the
                // dispatcher or start GTC a second time.
                return;
            }

            // APPID
            if (TextUtils.isEmpty(GYConfig.getAppId())) {
                // APPID 为空
                Event appIdEvent = Event.create(10014, "APPID 为空");
                // This calls dispatch directly because the dispatcher is not yet registered on the
                // EventBus at this point.
                ResponseDispatcher.getInstance();
                ResponseDispatcher.dispatch(appIdEvent);
                return;
            }

            // 初始化时间
            GYConfig.setInitTime(TimeUtils.now());

            // Registration has to come before GTC and InitThread start, because their sendError
            // calls post through the EventBus.
            ResponseDispatcher dispatcher = ResponseDispatcher.getInstance();

            // 注册事件回调
            EventBus.getInstance().register(dispatcher);

            // 启动GTC
            boolean startGtc = GYCore.startGtcService();
            if (!startGtc) {
                Event coreEvent = Event.create(10012, "缺少核心依赖库");
                ResponseDispatcher.getInstance();
                ResponseDispatcher.dispatch(coreEvent);
                return;
            }
            Logger.log("gysdk core run");

            // The push broadcast receiver is registered only when GYConfig reports the push SDK is
            // integrated.
            if (GYConfig.isPushIntegrated()) {
                GYCore.registerPushReceiver(applicationContext);
            }

            // 设置验证模块的上下文
            VerifyManager.getInstance();
            Context sdkContext = GYConfig.getContext();
            try {
                // The verification module reads the SDK context from this static field.
                VerifyManager.context = sdkContext;
            } catch (Throwable e) {
                e.toString();
            }

            // 初始化配置
            instance.new InitThread((byte) 0).start();
        } catch (Throwable t) {
        }
    }

    /**
     * 发起验证
     *
     * @param pn         手机号
     * @param verifyType 验证类型
     * @param type       短信类型
     */
    public void verify(final String pn, final VerifyType verifyType, final String type) {
        // Checks run in order and stop at the first failure, which is reported as an error code:
        // 10002 when not initialized, 10003 for a number that is empty or not exactly 32
        // characters long, 10004 for an empty verify type, and 10009 for a missing SMS type on any
        // type other than CLOUD. verifyType must be non-null.
        VerifyManager smsManager = VerifyManager.getInstance();
        String.format(Locale.getDefault(), "start verify pn = %s,type = %s", pn, verifyType.getType());
        if (!GYConfig.isInitialized()) {
            ResponseDispatcher.getInstance().sendError(10002, "未初始化");
            return;
        }
        // An 11-character number, for example, fails here with 10003.
        if (TextUtils.isEmpty(pn) || pn.length() != 32) {
            ResponseDispatcher.getInstance().sendError(10003, "手机号有误");
            return;
        }

        if (TextUtils.isEmpty(verifyType.getType())) {
            ResponseDispatcher.getInstance().sendError(10004, "验证类型为空");
            return;
        }

        // CLOUD ("1") is the only type accepted without an SMS type; SMS ("2") and CLOUDSMS ("0")
        // both need one.
        if (!verifyType.getType().equals(GYManager.VerifyType.CLOUD.getType()) && TextUtils.isEmpty(type)) {
            ResponseDispatcher.getInstance().sendError(10009, "短信类型为空");
            return;
        }

        // prepare runs before the rate limits are checked, so calls rejected for speed or count
        // have still been prepared.
        smsManager.prepare();

        // 本机号码回填
        GYConfig.setPn(pn);

        // 判断验证频率
        if (GYConfig.canVerify()) {
            // 当前验证的时间 - 上次验证的时间 > 请求间隔
            if (verifyType.getType().equals(VerifyType.SMS.getType())) {
                new StringBuilder("sms interval = ").append(System.currentTimeMillis() - GYConfig.getLastSmsTime());
                // The interval is in seconds and elapsed time in milliseconds. With an interval of
                // 60, more than 60000 ms must have passed since the last SMS. Math.abs keeps a
                // backwards clock change from blocking forever. The timestamp and count are
                // updated only when the request passes.
                if (Math.abs(System.currentTimeMillis() - GYConfig.getLastSmsTime()) > (long) GYConfig.getSmsInterval() * 1000) {
                    GYConfig.setLastSmsTime(System.currentTimeMillis());
                    GYConfig.increaseVerifyCount();
                    smsManager.verify(pn, verifyType.getType(), type);
                } else {
                    ResponseDispatcher.getInstance().sendError(10010, "请求过快，请稍后再试");
                }
            } else {
                new StringBuilder("bi interval = ").append(System.currentTimeMillis() - GYConfig.getLastBiTime());
                // CLOUD and CLOUDSMS share this second timestamp and interval, separate from the
                // SMS one.
                if (Math.abs(System.currentTimeMillis() - GYConfig.getLastBiTime()) > (long) GYConfig.getBiInterval() * 1000) {
                    GYConfig.setLastBiTime(System.currentTimeMillis());
                    GYConfig.increaseVerifyCount();
                    smsManager.verify(pn, verifyType.getType(), type);
                } else {
                    ResponseDispatcher.getInstance().sendError(10010, "请求过快，请稍后再试");
                }
            }
        } else {
            String.format(Locale.getDefault(), "start verify pn = %s,type = %s", pn, verifyType.getType());
            // 10011 is sent when GYConfig reports the daily verification count is used up.
            ResponseDispatcher.getInstance().sendError(10011, "今日验证次数超限");
        }
    }

    /**
     * Each constant carries the string code that is compared above and passed on to
     * VerifyManager.verify.
     */
    public enum VerifyType {
        CLOUD("1"),
        SMS("2"),
        CLOUDSMS("0");

        private String type;

        VerifyType(String type) {
            this.type = type;
        }

        public final String getType() {
            return type;
        }
    }
}
