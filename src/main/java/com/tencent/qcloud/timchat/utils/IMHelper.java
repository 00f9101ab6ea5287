/*
 * Process-wide singleton that holds the IM configuration passed to init, per-account preference
 * flags and builder-style settings, and sends outgoing messages with an offline push summary. init
 * must run first: it stores the Application that the preference methods, shouldMiInit and
 * getApplication callers rely on, and it starts the IM SDK. sendMessage wraps an SDK element,
 * builds the push text and payload, sends the message, and posts new-message events so views
 * refresh both before and after the server answers.
 */
package com.tencent.qcloud.timchat.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.jalrorix.commonlib.model.AppType;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.PrefUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.interfaces.SubTitleTransformer;
import com.tencent.qcloud.timchat.message.AbuseMessage;
import com.tencent.qcloud.timchat.message.NTimMessage;
import com.tencent.qcloud.timchat.message.VibrateMessage;
import com.tencent.qcloud.timchat.presentation.event.ImMessageEvent;
import com.tencent.qcloud.timchat.presentation.viewfeatures.ChatView;

import java.util.HashMap;
import java.util.List;

/**
 * Im helper
 */

public class IMHelper {
    private static final String TAG = "IMHelper";

    private static volatile IMHelper instance = null;
    private Application application;
    private int sdkId;
    private String accountType;
    private String imSignUrl;
    private long miBussId;
    private long huweiBussId;
    private AppType appType;
    private boolean inHomeActivity = false;
    private SubTitleTransformer subtitleTransfomer;
    /**
     * Never null: setConversationId stores an empty string in place of null or empty input.
     */
    private String conversationId = "";
    private String requestUrl;
    private long friendFlag;
    private String friendManageUrl;
    private List<String> customInfo;
    public int msgdot = 0;
    public HashMap<String, String> keyWordMap;

    public HashMap<String, String> getKeyWordMap() {
        return keyWordMap;
    }

    public void setKeyWordMap(HashMap<String, String> keyWordMap) {
        this.keyWordMap = keyWordMap;
    }


    /**
     * The key includes the IM user, so each account keeps its own flag; it reads false until set.
     */
    public boolean isForceOffline() {
        return PrefUtils.getBoolean(application, "forceOffline_" + TimUtils.getImUser(application), false);
    }

    public void setForceOffline(final boolean offline) {
        PrefUtils.putBoolean(application, "forceOffline_" + TimUtils.getImUser(application), offline);
    }

    /**
     * Uses the same per-account key scheme as the force-offline flag, with the autoLogin_ prefix.
     */
    public boolean canAutoLogin() {
        return PrefUtils.getBoolean(application, "autoLogin_" + TimUtils.getImUser(application), false);
    }

    public void setAutoLogin(final boolean login) {
        PrefUtils.putBoolean(application, "autoLogin_" + TimUtils.getImUser(application), login);
    }


    private IMHelper() {
    }

    public static IMHelper getInstance() {
        if (instance == null) {
            synchronized (IMHelper.class) {
                if (instance == null) {
                    instance = new IMHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Foreground tracking is set up before the application field is stored. The IM SDK starts only
     * after that, because TIMManager.init is passed the field. SDK logging is set to debug and
     * automatic reporting is turned off.
     */
    public void init(@NonNull Application application, AppType appType,
                     int sdkId, String accountType,
                     String signUrl, long miBussId, long huweiBussId) {
        this.sdkId = sdkId;
        this.accountType = accountType;
        this.miBussId = miBussId;
        this.huweiBussId = huweiBussId;
        imSignUrl = signUrl;
        this.appType = appType;
        //初始化程序后台监听
        Foreground.init(application);

        //初始化im sdk配置
        this.application = application;

        TIMManager.getInstance().setLogLevel( TIMLogLevel.DEBUG );
        TIMManager.getInstance().init(this.application);
        TIMManager.getInstance().disableAutoReport();
        Log.d(TAG, "initIMsdk");
    }


    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = TextUtils.isEmpty(conversationId) ? "" : conversationId;
    }

    public Context getApplication() {
        return application;
    }

    public int getSdkId() {
        return sdkId;
    }

    public String getAccountType() {
        return accountType;
    }

    public boolean isInHomeActivity() {
        return inHomeActivity;
    }

    public void setInHomeActivity(boolean inHomeActivity) {
        this.inHomeActivity = inHomeActivity;
    }

    public String getImSignUrl() {
        return imSignUrl;
    }

    public long getHuweiBussId() {
        return huweiBussId;
    }

    public long getMiBussId() {
        return miBussId;
    }

    /*
     * 判断当前是否运行在主进程中
     */
    public boolean shouldMiInit() {
        // True only when a running process has this pid and a name equal to the package name,
        // meaning the code runs in the main process rather than a secondary one.
        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String mainProcessName = application.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * This setter and the ones below return the singleton, so calls can be chained after
     * getInstance().
     */
    public IMHelper setSubtitleTransfomer(SubTitleTransformer transformer) {
        this.subtitleTransfomer = transformer;
        return instance;
    }

    public SubTitleTransformer getSubtitleTransfomer() {
        return subtitleTransfomer;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public IMHelper setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return instance;
    }

    public String getFriendManageUrl() {
        return friendManageUrl;
    }

    public IMHelper setFriendManageUrl(String friendManageUrl) {
        this.friendManageUrl = friendManageUrl;
        return instance;
    }

    public long getFriendFlag() {
        return friendFlag;
    }

    public IMHelper setFriendFlag(long friendFlag) {
        this.friendFlag = friendFlag;
        return instance;
    }

    public List<String> getCustomInfo() {
        return customInfo;
    }

    public IMHelper setCustomInfo(List<String> customInfo) {
        this.customInfo = customInfo;
        return instance;
    }

    /**
     * Returns without sending when element is null or MessageFactory yields no wrapper.
     */
    public void sendMessage(final TIMConversation conversation, TIMElem element, final ChatView view, String senderName) {
        if (element == null) {
            return;
        }
        final NTimMessage msg = MessageFactory.getSendMessage(element);
        if (msg == null) {
            return;
        }
        // Summary example: in a C2C chat with senderName "X" and message summary "hi", this builds
        // "X: hi"; in a group it builds "[群消息] X: hi". A vibrate message uses a fixed notice in
        // place of the message summary.
        String summary = "";
        if (conversation.getType() == TIMConversationType.Group) {
            if (msg instanceof AbuseMessage) {
                // Appending the empty string to itself leaves the summary empty, so group abuse
                // reports carry no sender prefix.
                summary += summary;
            } else {
                summary = "[群消息] " + senderName + ": ";
            }

        } else {
            summary += (TextUtils.isEmpty(senderName) ? "" : (senderName + ": "));
        }

        if (msg instanceof VibrateMessage) {
            summary += "[对方抖了你一下]";
        } else if (!TextUtils.isEmpty(msg.getSummary())) {
            summary += msg.getSummary();
        }

        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setDescr(summary);
        settings.setEnabled(true);
        // The JSON payload naming the peer and chat type is attached only when there is summary
        // text; push stays enabled either way.
        if (!TextUtils.isEmpty(summary)) {
            String type = conversation.getType() == TIMConversationType.Group ? "Group" : "C2C";
            String ext = "{\"id\":\"" + conversation.getPeer() + "\",\"type\":\"" + type + "\"}";
            settings.setExt(ext.getBytes());
        }
        msg.getMessage().setOfflinePushSettings(settings);
        conversation.sendMessage(msg.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                if (view != null) {
                    view.onSendMessageFail(i, s, msg.getMessage());
                }
                Logger2.e("dev 发送失败：code = " + i + " desc = " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Success posts a null event, because the message itself was already posted at the
                // end of this method. Failures reach only the view, if one was given.
                ImMessageEvent.getInstance().onNewMessage(null);
                Logger2.e("dev 发送成功");
            }
        });
        // Posted right after the send call and before the SDK answers, so the new message appears
        // immediately.
        ImMessageEvent.getInstance().onNewMessage(msg.getMessage());

    }

    public AppType getAppType() {
        return appType;
    }
}
