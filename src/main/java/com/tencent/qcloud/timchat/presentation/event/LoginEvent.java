/*
 * Runs the IM login and reports the outcome to observers as ImLoginStatusEvent objects. login()
 * stores the user id and signature, initialises the friendship, group and refresh singletons and
 * passes itself to TIMManager as the callback. onSuccess or onError then clears the isLogining
 * guard and notifies observers. On success it also installs an offline-push handler, in the main
 * process only, and a user-status listener. That listener's force-offline and signature-expiry
 * callbacks call logout(), which tears down the other IM singletons and posts an ImOfflineEvent on
 * EventBus.
 */
package com.tencent.qcloud.timchat.presentation.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jalrorix.util.NetworkUtils;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.tencent.qcloud.common.R;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.timevent.ImOfflineEvent;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.GreenDaoHelper;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.tencent.qcloud.timchat.utils.TimUtils;

import java.util.Observable;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户状态通知
 */
public class LoginEvent extends Observable implements TIMCallBack{

    /**
     * Log tag
     */
    private static final String TAG = "LoginEvent";

    /**
     * 单例
     */
    private volatile static LoginEvent instance;

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static LoginEvent getInstance(){
        if (instance == null){
            synchronized (LoginEvent.class){
                if (instance == null){
                    instance = new LoginEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Guard against overlapping logins. It is set in login() and cleared only in onError or
     * onSuccess, so a second login() made before the callback arrives returns at once.
     */
    boolean isLogining;
    /**
     * 登录
     *
     * @param user 用户信息
     */
    public void login(int sdkAppid, TIMUser user, String usersig){
        if (isLogining) {
            return;
        }
        isLogining = true;
        UserInfo.getInstance().setId(user.getIdentifier());
        UserInfo.getInstance().setUserSig(usersig);
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();
        // Called only to create the RefreshEvent singleton; the returned instance is not used.
        RefreshEvent.getInstance();
        if(NetworkUtils.isNetworkAvailable(IMHelper.getInstance().getApplication())){
            TIMManager.getInstance().login(sdkAppid, user, usersig, this);
        }else{
            // With no network the SDK is not called. onError runs directly with 6200, which is
            // outside 70000–79999, so the stored profile is kept and observers receive the
            // failure.
            onError(6200, "Network is not avaliable");
        }
    }

    @Override
    public void onError(int code, String desc){
        Log.e(TAG, "login error : code "+code+" "+ desc);
        isLogining = false;
        // The range is inclusive at 70000 and exclusive at 80000: code 70001 deletes the stored
        // profile, while 80000 or 6200 leave it in place.
        if(70000<=code && code<80000){
            //错误码在70000~79999之间时，删除本地保存的用户资料
            GreenDaoHelper.getInstance().deleteCurrentUserProfile(TimUtils.getImUser(IMHelper.getInstance().getApplication()));
        }
        //通知登录出错
        setChanged();
        // Observers such as ImLoginPresenter receive the SDK's own code and description unchanged.
        notifyObservers(new ImLoginStatusEvent(code, desc));
    }

    /**
     * Every offline push is posted under this one id, so a new push replaces the earlier
     * notification instead of adding another.
     */
    public static final int OFFLINE_PUSH_ID = 1001;
    @Override
    public void onSuccess(){
        isLogining = false;
        //登录成功
        Log.i(TAG, "onSuccess: ");
        PushUtil.getInstance();
        Log.d(TAG, "imsdk env " + TIMManager.getInstance().getEnv());
        //腾讯云离线推送通知处理
        if(MsfSdkUtils.isMainProcess(IMHelper.getInstance().getApplication())) {
            // Registered only when the app runs in its main process, as checked on the line above.
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification notification) {
                    if(notification == null){
                        return;
                    }
                    NotificationManager manager = (NotificationManager) IMHelper.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

                    Log.i(TAG, "handleNotification: " + notification.getContent() + "  " + notification.getTitle() + "  " + notification.getSenderNickName());
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(IMHelper.getInstance().getApplication(), "jalrorix");
                    //点击跳转到聊天界面
                    Intent resultIntent = new Intent(IMHelper.getInstance().getApplication(), ChatActivity.class);
                    resultIntent.putExtra("identify", notification.getSenderIdentifier());
                    resultIntent.putExtra("type", notification.getConversationType());
                    // With CLEAR_TOP plus SINGLE_TOP, an existing ChatActivity in the task is
                    // reused and gets these extras through onNewIntent, rather than a second copy
                    // being stacked.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    Bitmap bmp = BitmapFactory.decodeResource(IMHelper.getInstance().getApplication().getResources(),
                            R.mipmap.ic_launcher);
                    // The request code is always 0 and FLAG_CANCEL_CURRENT cancels the earlier
                    // PendingIntent, so tapping opens the conversation of the latest push.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(IMHelper.getInstance().getApplication(), 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentTitle(notification.getTitle())
                            .setContentText(notification.getContent())
                            .setContentIntent(resultPendingIntent)
                            .setTicker(notification.getTitle() + ":" + notification.getContent())
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setLargeIcon(bmp)
                            .setColor(ContextCompat.getColor(IMHelper.getInstance().getApplication(), R.color.theme_color))
                            .setSmallIcon(R.drawable.ic_notification);
                    Notification msg = builder.build();
                    // Removes the notification from the tray once the user taps it.
                    msg.flags |= Notification.FLAG_AUTO_CANCEL;
                    manager.notify(OFFLINE_PUSH_ID, msg);
                }
            });
        }

        //用户状态监听
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被踢下线
                logout("已在另外一台设备开启聊天，请确认是否本人操作");
                // logout() has already run and posted its ImOfflineEvent before this flag is set.
                IMHelper.getInstance().setForceOffline(true);
            }

            @Override
            public void onUserSigExpired() {
                //用户签名过期了，退出并删除本地保存的用户资料
                logout("聊天功能出现问题,请退出重新进入");
                // Deleting the stored profile means ImLoginPresenter finds no local signature on
                // the next login and requests a new one from the server.
                GreenDaoHelper.getInstance().deleteCurrentUserProfile(TimUtils.getImUser(IMHelper.getInstance().getApplication()));
            }
        });

        //通知登录成功
        setChanged();
        // Status 200 is the value ImLoginPresenter.onLoginStatusEvent treats as success.
        notifyObservers(new ImLoginStatusEvent(200,"登录成功"));
    }

    /**
     * 注销当前账号
     */
    public void logout(String reason){
        // Logs out of the SDK first, then clears the user id and the push, presenter, message and
        // refresh singletons. ImMessageEvent.clear also unregisters its listener and drops its
        // singleton. The reason reaches the UI only through the ImOfflineEvent posted last.
        TIMManager.getInstance().logout();
        UserInfo.getInstance().setId(null);
        PushUtil.getInstance().clear();
        ImPresenter.getInstance().clear();
        ImMessageEvent.getInstance().clear();
        RefreshEvent.getInstance().clear();
        EventBus.getDefault().post(new ImOfflineEvent(reason));
    }


}
