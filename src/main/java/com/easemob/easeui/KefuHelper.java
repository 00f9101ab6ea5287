/*
 * Keeps one process-wide helper for the customer-service chat layer. init starts EaseUI and, only
 * if that succeeds, stores the application context, installs the avatar and notification
 * providers, registers the connection and message listeners, and attempts a silent login. Messages
 * from senders whose id contains "kefu" drive notifications, a saved unread count and an EventBus
 * event. A lost connection for a removed account or a second-device login logs out and posts a
 * ChatMessageEvent. The other public methods classify messages by their "weichat" and "msgtype"
 * JSON attributes or body text, and loginKefu wraps the callback login in an RxJava Flowable.
 */
package com.easemob.easeui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.event.ChatMessageEvent;
import com.easemob.easeui.interfaces.LoginListener;
import com.easemob.easeui.model.EaseNotifier;
import com.easemob.easeui.model.EaseTextJson;
import com.easemob.easeui.ui.ChatActivity;
import com.easemob.easeui.utils.DeviceInfoUtil;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.helpdesk.callback.Callback;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.model.AppType;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class KefuHelper {

    protected static final String TAG = "KefuHelper";

    /**
     * Assigned only inside init after EaseUI reports success; the providers, the message listener
     * and getNotifier all dereference it, so they need a successful init first.
     */
    private EaseUI easeUI;

    protected ChatManager.MessageListener eventListener = null;

    private ChatClient.ConnectionListener connectionListener;

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    /**
     * Read and written only through getAppType and setAppType; nothing else in this class uses it.
     */
    private AppType appType;

    /**
     * the global application context
     */
    private Context appContext;

    private static KefuHelper instance;

    private boolean alreadyNotified = false;

    private KefuHelper() {
    }

    /**
     * Synchronized on the class, so two threads making the first call still get one shared
     * instance.
     */
    public synchronized static KefuHelper getInstance() {
        if (instance == null) {
            instance = new KefuHelper();
        }
        return instance;
    }

    /**
     * init helper
     */
    public boolean init(Context context, String appKey, String tenantId) {
        // EaseUI receives the application context rather than the argument, so an Activity passed
        // in is not the context kept for later use.
        boolean isSuccessful = EaseUI.getInstance().init(context.getApplicationContext(), appKey, tenantId);
        if (isSuccessful) {
            appContext = context.getApplicationContext();

            ChatClient.getInstance().setDebugMode(false);

            /**
             * initialize EaseUI
             */
            easeUI = EaseUI.getInstance();

            // Providers and listeners are installed before autoLogin, so any message delivered
            // once that login completes already reaches the listener and notifier.
            setEaseUIProviders();

            setGlobalListeners();

            autoLogin();
        }

        // Reports the SDK's own initialised flag rather than isSuccessful.
        return EaseUI.getInstance().isSdkInited();
    }

    /**
     * Logs in with the saved IM password of the current app user id; with no saved password
     * nothing is attempted, and the login outcome is only logged.
     */
    private void autoLogin() {
        String userId = AppUtils.getUserId(appContext);
        String pass = PrefUtils.getImPassword(appContext, userId);

        Log.i(TAG, "autoLogin: " + userId);
        if (!TextUtils.isEmpty(pass))
            ChatClient.getInstance().login(userId, pass, new Callback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "onSuccess: ");
                }

                @Override
                public void onError(int i, String s) {
                    Log.i(TAG, "onError: ");
                }

                @Override
                public void onProgress(int i, String s) {
                    Log.i(TAG, "onProgress: ");
                }
            });
    }

    protected void setEaseUIProviders() {
        //set user avatar and nick name
        easeUI.setEaseUserInfoProvider(new EaseUI.EaseUserInfoProvider() {

            @Override
            public void setNickAndAvatar(Context context, Message message, ImageView userAvatarView, TextView usernickView) {
                // Read up front but used only on the received-message branch; null when the
                // message has no usable agent object.
                JSONObject agentInfo = getAgentInfoByMessage(message);

                // For sent messages only the avatar is set; the nickname view is left as it is.
                if (message.direct() == Message.Direct.SEND) {
                    //app user's own avatar, stored locally
                    String avatarUrl = PrefUtils.getUserAvatar(context, message.getFrom());
                    // A locally stored avatar URL for the sender wins; otherwise the fallback
                    // looks up the avatar by the current logged-in user name.
                    if (!TextUtils.isEmpty(avatarUrl))
                        Glide.with(context).load(avatarUrl)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.ease_ic_default_avatar)
                                )
                                .into(userAvatarView);
                    else
                        EaseUserUtils.setUserAvatar(context, ChatClient.getInstance().getCurrentUserName(), userAvatarView);
                    return;
                } else {
                    // kefu
                    if (agentInfo == null) {
                        // Without agent info the raw sender id is shown as the nickname, next to
                        // the default avatar.
                        userAvatarView.setImageResource(R.drawable.ease_default_avatar);
                        usernickView.setText(message.getFrom());
                        return;
                    }
                    String nickname = null;
                    String avatar = null;
                    // Both reads share one try, so a missing "userNickname" also leaves avatar
                    // null; e.g. an agent of {"avatar":"a.png"} yields an empty nickname and the
                    // default avatar.
                    try {
                        nickname = agentInfo.getString("userNickname");
                        avatar = agentInfo.getString("avatar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A JSON null read with getString comes back as the text "null", which this
                    // check hides by showing an empty nickname.
                    if (!TextUtils.isEmpty(nickname) && !nickname.equals("null"))
                        usernickView.setText(nickname);
                    else
                        usernickView.setText("");

                    if (!TextUtils.isEmpty(avatar)) {
                        Log.i(TAG, "setNickAndAvatar: " + avatar);
                        if (!avatar.startsWith("http"))
                            avatar = "http:" + avatar;
                        Glide.with(context).load(avatar)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.ease_default_avatar))
                                .into(userAvatarView);
                    } else
                        Glide.with(context).load(R.drawable.ease_default_avatar).into(userAvatarView);
                }
            }
        });

        //set notification options
        easeUI.getNotifier().setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

            @Override
            public String getTitle(Message message) {
                // A fixed title only for "kefu" senders; every other sender gets null.
                if (message.getFrom().contains("kefu"))
                    return "您有新的客服消息";
                else
                    return null;
            }

            @Override
            public int getSmallIcon(Message message) {
                //you can update icon here
                return 0;
            }

            @Override
            public String getDisplayedText(Message message) {
                // be used on notification bar, different text according the message type.
                String digest = EaseCommonUtils.getMessageDigest(message, appContext);
                // For text messages, bracketed tokens of two or three characters are replaced by a
                // fixed placeholder, e.g. "ok[ab]" and "ok[abc]" both change but "ok[abcd]" stays;
                // other types keep the digest as is.
                return "客服消息: " + (message.getType() == Message.Type.TXT ? digest.replaceAll("\\[.{2,3}\\]", "[表情]") : digest);
            }

            @Override
            public String getLatestText(Message message, int fromUsersNum, int messageNum) {
                // here you can customize the text.
                return null;
            }

            @Override
            public Intent getLaunchIntent(Message message) {
                // you can set what activity you want display when user click the notification
                Intent intent = new Intent(appContext, ChatActivity.class);
                // The notification opens ChatActivity for the sender's conversation with chatType
                // 1.
                intent.putExtra("userId", message.getFrom());
                intent.putExtra("chatType", 1);
                return intent;
            }

            @Override
            public int getLargeIcon(Message message) {
                //you can update icon here
                return 0;
            }
        });
    }

    /**
     * The listener is kept in a field before registering, and the message listener is registered
     * right after it.
     */
    protected void setGlobalListeners() {
        // create the global connection listener
        connectionListener = new ChatClient.ConnectionListener() {

            @Override
            public void onDisconnected(int error) {
                // Any other disconnect code is ignored here and changes no state.
                if (error == 207) {
                    // account removed
                    onCurrentAccountRemoved();
                } else if (error == 206) {
                    // logged in on another device
                    onConnectionConflict();
                }
            }

            @Override
            public void onConnected() {
            }
        };

        //register connection listener
        ChatClient.getInstance().addConnectionListener(connectionListener);
        //register message event listener
        registerEventListener();
    }

    /**
     * 账号在别的设备登录
     */
    protected void onConnectionConflict() {
        // The logout result is ignored; the event below is posted at once, without waiting for
        // logout to finish.
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

        EventBus.getDefault().post(new ChatMessageEvent("ConnectionConflict"));
    }

    /**
     * 账号被移除
     */
    protected void onCurrentAccountRemoved() {
        // Same sequence as onConnectionConflict, differing only in the event text posted
        // afterwards.
        ChatClient.getInstance().logout(true, new Callback() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

        EventBus.getDefault().post(new ChatMessageEvent("CurrentAccountRemoved"));
    }

    protected void registerEventListener() {
        eventListener = new ChatManager.MessageListener() {

            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    // Non-"kefu" senders are skipped completely, including the
                    // notification-message cleanup at the end of the loop.
                    if (!message.getFrom().contains("kefu")) continue;

                    //no activity in the foreground: show a notification
                    if (!easeUI.hasForegroundActivies()) {
                        // The type check comes first so the cast to a text body is only reached
                        // for text messages; the body must equal the fixed prompt exactly.
                        if (message.getType() == Message.Type.TXT &&
                                "您好，为了更好地解决您遇到的问题，请您点击“＋”号中的设备信息给人工客服，我们将把您的问题提交到相关同事，谢谢您的理解和支持噢。"
                                        .equals(((EMTextMessageBody) message.getBody()).getMessage())
                                ) {
                            // The prompt is answered automatically with device info and removed
                            // from its conversation; continue skips the notification, the unread
                            // broadcast and the cleanup below.
                            DeviceInfoUtil.sendDeviceInfoMessage(appContext, true, message.getFrom());
                            ChatClient.getInstance().chatManager().getConversation(message.getFrom()).removeMessage(message.getMsgId());
                            continue;
                        }

                        getNotifier().onNewMsg(message);
                        if (message.getFrom().contains("kefu")) {
                            // The unread count is read after the notifier handles the message,
                            // saved for the current app user, and posted with the stored IM unread
                            // count as a JSON map with keys command, unread and im_unread, e.g.
                            // unread 3 and im_unread 5.
                            int unread = ChatClient.getInstance().chatManager().getConversation(message.getFrom()).getUnreadMsgCount();
                            PrefUtils.saveKefuUnreadCount(appContext, AppUtils.getUserId(appContext), unread);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("command", "push_csmsg");
                            map.put("unread", unread);
                            map.put("im_unread", PrefUtils.getImUnreadCount(appContext, AppUtils.getUserId(appContext)));
                            EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "push_csmsg"));
                        }
                    }
                    // Runs for every "kefu" message whether or not an activity is in the
                    // foreground, deleting the whole conversation with that sender.
                    if (isNotificationMessage(message))
                        ChatClient.getInstance().chatManager().deleteConversation(message.getFrom(), false);
                }
            }

            @Override
            public void onCmdMessage(List<Message> messages) {
            }

            @Override
            public void onMessageSent() {
            }

            @Override
            public void onMessageStatusUpdate() {
            }
        };

        ChatClient.getInstance().chatManager().addMessageListener(eventListener);
    }

    public boolean isLoggedIn() {
        return ChatClient.getInstance().isLoggedInBefore();
    }

    /**
     * 是否系统提示消息
     */
    public boolean isNotificationMessage(final Message message) {
        JSONObject jsonObject;
        try {
            jsonObject = message.getJSONObjectAttribute("weichat");
            if (jsonObject != null && jsonObject.has("notification")) {
                return jsonObject.getBoolean("notification");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public EaseNotifier getNotifier() {
        return easeUI.getNotifier();
    }

    /**
     * True when "msgtype" holds a non-null "choice" object carrying "items" or "list"; any
     * exception, including a missing attribute, is swallowed and gives false.
     */
    public boolean isRobotMenuMessage(Message message) {
        try {
            JSONObject jsonObjectAttribute = message.getJSONObjectAttribute("msgtype");
            if (jsonObjectAttribute.has("choice") && !jsonObjectAttribute.isNull("choice")) {
                JSONObject choice = jsonObjectAttribute.getJSONObject("choice");
                return choice.has("items") || choice.has("list");
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when "weichat" has a "ctrlType" equal to "inviteEnquiry", ignoring case, e.g.
     * "INVITEENQUIRY" also matches.
     */
    public boolean isEvalMessage(Message message) {
        try {
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            if (weichat.has("ctrlType")) {
                try {
                    String ctrlType = weichat.getString("ctrlType");
                    if (!TextUtils.isEmpty(ctrlType) && ctrlType.equalsIgnoreCase("inviteEnquiry")) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (HyphenateException e) {
        }
        return false;
    }

    /**
     * A failed read leaves the attribute null, which gives false; otherwise an "order" or "track"
     * key is enough.
     */
    public boolean isPictureTxtMessage(Message message) {
        JSONObject jsonObjectAttribute = null;
        try {
            jsonObjectAttribute = message.getJSONObjectAttribute("msgtype");
        } catch (HyphenateException e) {
        }
        if (jsonObjectAttribute == null)
            return false;
        return jsonObjectAttribute.has("order") || jsonObjectAttribute.has("track");
    }


    /**
     * Returns null when "weichat" is absent, when it has no "agent" or a JSON null there, or when
     * either read throws.
     */
    public JSONObject getAgentInfoByMessage(Message message) {
        try {
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            if (weichat == null)
                return null;
            if (weichat.has("agent") && !weichat.isNull("agent"))
                return weichat.getJSONObject("agent");
        } catch (JSONException e) {
        } catch (HyphenateException e) {
        }
        return null;
    }

    /**
     * 转到人工的提示消息
     */
    public boolean isTransferToKefuMsg(Message message) {
        try {
            JSONObject weichat = message.getJSONObjectAttribute("weichat");
            if (weichat.has("ctrlType")) {
                try {
                    String ctrlType = weichat.getString("ctrlType");
                    if (!TextUtils.isEmpty(ctrlType) && ctrlType.equalsIgnoreCase("TransferToKfHint")) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (HyphenateException e) {
        }
        return false;
    }

    /**
     * Starts the login on an io thread and reports to loginListener on the main thread; nothing is
     * ever emitted, so completion signals success, and the Exception built from the error text
     * signals failure.
     */
    public void loginKefu(final String uname, final String upwd, final LoginListener loginListener) {
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter<Boolean> emitter) throws Exception {
                ChatClient.getInstance().login(uname, upwd, new Callback() {
                    @Override
                    public void onSuccess() {
                        try {
                            // Conversations are loaded before completion, so they are in memory by
                            // the time onSuccess runs.
                            ChatClient.getInstance().chatManager().loadAllConversations();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int i, String s) {
                        // Only the error text is passed on; the numeric code is dropped.
                        emitter.onError(new Exception(s));
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loginListener.onFail(e);
                    }

                    @Override
                    public void onComplete() {
                        loginListener.onSuccess();
                    }
                });

    }

    /**
     * Parses the text body as JSON into EaseTextJson and returns true only when its subtype is
     * non-empty; e.g. {"subtype":"x"} gives true, while plain text such as "hello" fails to parse
     * and gives false.
     */
    public boolean isRepairMessage(Message message) {
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        if (body == null) return false;
        String msg = body.getMessage();
        if (TextUtils.isEmpty(msg))
            return false;
        EaseTextJson easeTextJson = null;
        try {
            easeTextJson = new Gson().fromJson(msg, EaseTextJson.class);
        } catch (Exception e) {
        }
        if (easeTextJson != null && !TextUtils.isEmpty(easeTextJson.subtype))
            return true;
        return false;
    }
}
