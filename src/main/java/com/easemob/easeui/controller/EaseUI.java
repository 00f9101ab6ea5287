package com.easemob.easeui.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.model.EaseNotifier;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the helpdesk SDK once, keeps the notifier and the provider of nick names and avatars, and
 * knows which chat screens are in front (they push themselves in onResume and pop in onStop).
 */
public class EaseUI {

    public interface EaseUserInfoProvider {
        void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView);
    }

    private static EaseUI instance;

    private boolean sdkInited;
    private EaseNotifier notifier;
    private EaseUserInfoProvider userInfoProvider;
    private final List<Activity> activityList = new ArrayList<>();

    private EaseUI() {
    }

    public synchronized static EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    /**
     * Returns true when this call started the SDK, false when it was started before or failed.
     */
    public synchronized boolean init(Context context, String appKey, String tenantId) {
        if (sdkInited) {
            return false;
        }
        ChatClient.Options options = new ChatClient.Options().setAppkey(appKey).setTenantId(tenantId);
        if (!ChatClient.getInstance().init(context, options)) {
            return false;
        }
        notifier = new EaseNotifier(context);
        sdkInited = true;
        return true;
    }

    public boolean isSdkInited() {
        return sdkInited;
    }

    public void setEaseUserInfoProvider(EaseUserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public EaseUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    public boolean hasForegroundActivies() {
        return !activityList.isEmpty();
    }
}
