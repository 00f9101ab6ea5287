/*
 * Handles native commands that come from the web page hosted by the base web view activity. Page
 * JSON is routed to native screens through ARouter or explicit intents, and login or logout JSON
 * updates stored preferences and push aliases. IM commands log in to the chat service before
 * opening a conversation. Creation commands assign a work id, save the work's match, class, upload
 * and extra info, and open a recorder, an evaluator or the video cutter. Upload commands from a
 * fragment run a zip or direct upload through HFXWorksUtil, or a transcode, file upload and form
 * submit for free video, and the result goes back to that fragment, with the flags and work fields
 * below carrying state between steps.
 */
package com.valletix.jalrorix.web;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.easemob.easeui.event.ChatMessageEvent;
import com.example.live.InitParamHolder;
import com.example.live.LaunchLiveActivity;
import com.example.live.WatchLiveActivity;
import com.example.live.WatchVideoActivity;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.TypeResultEvent;
import com.valletix.jalrorix.nativepage.ToolListActivity;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.utils.AppHelper;
import com.valletix.jalrorix.utils.GetuiPushUtil;
import com.valletix.jalrorix.utils.JPushUtil;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.utils.ScreenImageUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.commonlib.callback.ResultCallback;
import com.jalrorix.commonlib.event.LoginStatusEvent;
import com.jalrorix.wangxiao.event.MedalEvent;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CommonWebView;
import com.jalrorix.hfx.bean.UploadInfo;
import com.valletix.jalrorix.model.VideoInfo;
import com.jalrorix.hfx.ui.CutVideoActivity;
import com.jalrorix.hfx.ui.EvalActivity;
import com.jalrorix.hfx.ui.LinkPageAudioActivity;
import com.jalrorix.hfx.ui.LinkPageVideoActivity;
import com.valletix.jalrorix.hfx.ui.MyWorkActivity;
import com.jalrorix.hfx.ui.ReadBookActivity;
import com.jalrorix.hfx.ui.ReadBookEvalActivity;
import com.valletix.jalrorix.hfx.ui.RecordActivity;
import com.valletix.jalrorix.hfx.ui.StoryRecordActivity;
import com.jalrorix.hfx.utils.HFXWorksUtil;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.hfx.utils.HfxPreferenceUtil;
import com.jalrorix.hfx.utils.HfxUtil;
import com.jalrorix.wangxiao.GetMedalActivity;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.presentation.event.LoginEvent;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.tencent.qcloud.timchat.presentation.presenter.ImPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.LoginView;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.HomeActivity;
import com.tencent.qcloud.timchat.utils.IMHelper;
import com.tencent.qcloud.timchat.utils.TimUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页命令的原生处理：IM登录、直播、作品录制与上传等
 */
@SuppressLint("Registered")
public class WebJsBridgeActivity extends AbsWebViewActivity {
    /**
     * Set while an IM login started from openIm or openImGroup is pending. Cancelling the progress
     * dialog clears it, and loginImAndOpenChat then ignores the login result when it arrives.
     */
    private boolean imLoginInProgress = false;
    /**
     * Created lazily in onResume and kept across resumes. Both onLogin and loginImAndOpenChat call
     * it, so they rely on onResume having run first.
     */
    private ImLoginPresenter imLoginPresenter; //登录腾讯im

    /**
     * True from the start of a captureAndShare flow until that flow completes or fails. While it
     * is set, further capture requests only produce a throttled toast.
     */
    private boolean screenShotInProgress = false;
    private boolean screenShotDisabled = false;
    /**
     * Time in milliseconds of the last "too frequent" toast, used so that toast appears at most
     * once every 5000 ms.
     */
    private long lastToastTime;

    /**
     * Guards startUpload against a second concurrent upload. It is set in beginUpload and doUpload
     * and cleared on the finish, failure and cancel paths below.
     */
    private boolean uploading;
    /**
     * Server parameters of the current upload, saved by beginUpload and sent with both the OSS
     * upload and the video submit form.
     */
    private String parameters;
    /**
     * workId is shared by two flows: controlAudioCmd writes a generated id here before creation,
     * and beginUpload overwrites it with the id of the work being uploaded. contentType holds the
     * upload's type string.
     */
    private String workId, contentType;
    /**
     * The upload id split on "_". submitUploadedVideo rebuilds the book id from parts 1 and 2.
     */
    private String[] workIdParts;
    /**
     * Set only for "freeaudio" uploads, and deleted by UploadCallback.onSuccess once an audio_work
     * upload succeeds.
     */
    private File storyAudioFile, coverFile;
    protected VideoInfo videoInfo;
    /**
     * Id returned by the video file upload. While it is non-null, uploadVideo skips transcoding
     * and uploading and only resubmits the form. It is reset to null only after a successful
     * submit.
     */
    private String persistentId;
    /**
     * Handle to the running zip or direct OSS upload. It is disposed when a new upload starts or
     * when the user taps cancel.
     */
    private Disposable uploadDisposable;
    /**
     * Fragment that sent the last upload command. notifyFragmentResult reports to it, so
     * onFragmentCmd must run before any upload result arrives.
     */
    private AbsFragment currentFragment;

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is built once, on the first resume, and reused afterwards.
        if (imLoginPresenter == null) {
            imLoginPresenter = new ImLoginPresenter();
        }
        // Logs in to IM on each resume unless the user was forced offline or auto login is off.
        // onLogin itself returns early when no IM user is stored.
        if (!IMHelper.getInstance().isForceOffline() && IMHelper.getInstance().canAutoLogin()) {
            onLogin();
        }
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    public void parseJsonAction(JsonObject json) {
        // im_banned is optional and defaults to false when absent. The other four keys are read
        // without a null check, so the JSON must carry them: Gson returns null for a missing key,
        // and calling getAsString on that null throws.
        boolean im_banned = !(json.get("im_banned") == null) && json.get("im_banned").getAsBoolean();
        String start_at = json.get("start_at").getAsString();
        String ws_url = json.get("ws_url").getAsString();
        String im_group_id = json.get("im_group_id").getAsString();
        // The http_urls object is serialised to its JSON text before being put on the route.
        JsonObject http_urls = json.get("http_urls").getAsJsonObject();
        ARouter.getInstance().build("/jalrorixWangXiao/openClass")
                .withString("start_at", start_at)
                .withBoolean("im_banned", im_banned)
                .withString("ws_url", ws_url)
                .withString("im_group_id", im_group_id)
                .withString("http_urls", http_urls.toString())
                .navigation();
    }

    @Override
    public void onJsonLoaded(JsonObject json) {
        // The whole JSON object is handed on as text under the "data" key.
        ARouter.getInstance().build("/jalrorixWangXiao/reviewClass")
                .withString("data", json.toString())
                .navigation();
    }

    @Override
    public void saveJsonData(JsonObject json) {
    }

    @Override
    public void restoreJson(JsonObject json) {
        // exercise_info_url must be present, or the getAsString call on the null lookup throws
        // before navigation.
        String exercise_info_url = json.get("exercise_info_url").getAsString();
        ARouter.getInstance().build("/jalrorixWangXiao/verifyExercise")
                .withString("exercise_info_url", exercise_info_url)
                .navigation();
    }

    @Override
    public void saveJson(JsonObject json) {
        // Reads the key "exercises_review" but passes the value on under the name
        // "exercises_review_url".
        String exercises_review_url = json.get("exercises_review").getAsString();
        ARouter.getInstance().build("/jalrorixWangXiao/exerciseReview")
                .withString("exercises_review_url", exercises_review_url)
                .navigation();
    }

    @Override
    protected void showMedal(JsonObject json) {
        // All four fields are required strings. A missing one throws before the activity starts.
        Intent intent = new Intent(this, GetMedalActivity.class);
        intent.putExtra("user_name", json.get("user_name").getAsString());
        intent.putExtra("user_headimg", json.get("user_headimg").getAsString());
        intent.putExtra("medal_img", json.get("medal_img").getAsString());
        intent.putExtra("url", json.get("url").getAsString());
        startActivity(intent);
    }

    @Override
    public void recordEventWithExtra(String name, String vocabId, String url) {
        // Only these three game names open a screen. Any other name is ignored without a message.
        if ("天天背单词".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openLevelCard")
                    .withString("vocab_id", vocabId)
                    .withString("url", url)
                    .navigation();
        } else if ("记语文".equals(name)) {
            // Same level-card route as the first branch, with the jyw flag added.
            ARouter.getInstance().build("/jalrorixGame/openLevelCard")
                    .withString("vocab_id", vocabId)
                    .withBoolean("jyw", true)
                    .withString("url", url)
                    .navigation();
        } else if ("口算大闯关".equals(name)) {
            // The third game uses the level-line route instead of the level-card one.
            ARouter.getInstance().build("/jalrorixGame/openLevelLine")
                    .withString("vocab_id", vocabId)
                    .withString("url", url)
                    .navigation();
        }
    }

    @Override
    public void dispatchEvent(String name, String vocabId, String url) {
        // All three branches open the same PK-room route and are told apart only by game_type: 0
        // for this name, 2 for the next and 1 for the last.
        if ("天天背单词".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openPkRoom")
                    .withString("vocab_id", vocabId)
                    .withInt("game_type", 0)
                    .withString("url", url)
                    .navigation();
        } else if ("记语文".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openPkRoom")
                    .withString("vocab_id", vocabId)
                    .withInt("game_type", 2)
                    .withString("url", url)
                    .navigation();
        } else if ("口算大闯关".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openPkRoom")
                    .withString("vocab_id", vocabId)
                    .withString("url", url)
                    .withInt("game_type", 1)
                    .navigation();
        }
    }

    @Override
    public void showMessageWithArgs(String name, String url, String checkUrl) {
        // Each branch opens the game route in mode 2. The second and third add the jyw or sscg
        // flag, so the first is the plain case.
        if ("天天背单词".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openGame")
                    .withInt("mode", 2)
                    .withString("url", url)
                    .withString("checkUrl", checkUrl)
                    .navigation();
        } else if ("记语文".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openGame")
                    .withInt("mode", 2)
                    .withString("url", url)
                    .withBoolean("jyw", true)
                    .withString("checkUrl", checkUrl)
                    .navigation();
        } else if ("口算大闯关".equals(name)) {
            ARouter.getInstance().build("/jalrorixGame/openGame")
                    .withInt("mode", 2)
                    .withString("url", url)
                    .withBoolean("sscg", true)
                    .withString("checkUrl", checkUrl)
                    .navigation();
        }
    }

    @Override
    public String getCategory() {
        // Builds the query_csmsg reply for the page with keys command, unread and im_unread. For
        // example, stored counts of 3 and 1 for the current user give command query_csmsg, unread
        // 3 and im_unread 1.
        Map<String, Object> map = new HashMap<>();
        int unread = PrefUtils.getUnreadCount(this, AppUtils.getUserId(this));
        int imUnread = PrefUtils.getImUnreadCount(this, AppUtils.getUserId(this));
        map.put("command", "query_csmsg");
        map.put("unread", unread);
        map.put("im_unread", imUnread);
        return new Gson().toJson(map);
    }

    @Override
    public String resolveUrl(String group_id) {
        // Same shape as getCategory but for one group. It returns get_grp_unread JSON that echoes
        // group_id along with the stored unread count for that group and the current user.
        Map<String, Object> map = new HashMap<>();
        int unread = PrefUtils.getGroupUnreadCount(this, group_id, AppUtils.getUserId(this));
        map.put("command", "get_grp_unread");
        map.put("group_id", group_id);
        map.put("unread", unread);
        return new Gson().toJson(map);
    }

    @Override
    public void handleJsonAction(JsonObject json) {
        // MainActivity receives the raw page JSON as text under jump_lanmu, with a custom action
        // set on the intent.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("jalrorix.intent.action.ACTION_JUMP_LANMU");
        intent.putExtra("jump_lanmu", json.toString());
        startActivity(intent);
    }

    @Override
    public void submitJson(JsonObject json) {
        // The JSON is not used; the tool list always opens.
        startActivity(new Intent(this, ToolListActivity.class));
    }

    @Override
    public void bindViewData(CommonWebView mWebView, JsonObject json) {
        // rate and foot_url are required. title is optional and falls back to an empty string.
        float rate = json.get("rate").getAsFloat();
        final String foot_url = json.get("foot_url").getAsString();
        String title = "";
        if (json.get("title") != null) {
            title = json.get("title").getAsString();
        }

        Logger2.debug("dev rate:" + rate + "  && footUrl:" + foot_url + " && title = " + title);
        final String finalTitle = title;
        captureAndShare(mWebView, rate, foot_url, finalTitle);
    }

    public void captureAndShare(final CommonWebView mWebView, final float rate, final String foot_url, final String finalTitle) {
        // A request is refused while a capture is running. Refused requests then show a toast at
        // most once per 5 seconds; for example, refused requests at 0 s, 2 s and 6 s show it at 0
        // s and 6 s only.
        if (!screenShotInProgress && !screenShotDisabled) {
            screenShotInProgress = true;
            // The capture runs inside a Flowable that emits the saved file once, or an error when
            // no bitmap was made. Both subscribing and observing happen on the main thread, so the
            // view is measured and drawn on the UI thread.
            Flowable.create(new FlowableOnSubscribe<File>() {
                @Override
                public void subscribe(FlowableEmitter<File> emitter) throws Exception {
                    // A null result means the view had no measured size or memory ran out twice.
                    Bitmap bitmap = captureWebView(mWebView, rate);
                    // Uses a fixed file name in external storage, so each capture overwrites the
                    // previous one.
                    File file = new File(Environment.getExternalStorageDirectory(), "wk_company_screen.jpg");
                    if (bitmap != null) {
                        ImageUtils.saveBitmap(bitmap, 85, file);
                        // The bitmap is recycled as soon as it is written, so only the file
                        // travels on.
                        bitmap.recycle();
                    }
                    // The length check catches a save that wrote nothing. The error message is
                    // empty and is only logged.
                    if (bitmap != null && file.length() > 0) {
                        emitter.onNext(file);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception(""));
                    }
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<File>() {
                        @Override
                        public void onNext(File file) {
                            // Opens the share screen with the image path, footer URL and title,
                            // then tells the page through the event bus to show its button again.
                            openWKScreenShotShare(file.getAbsolutePath(), foot_url, finalTitle);
                            Map<String, Object> map = new HashMap<>();
                            map.put("command", "message");
                            map.put("message", "broadcast_showbutton");
                            EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "broadcast_showbutton"));
                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger2.error("dev 截屏失败 e= " + e.toString());
                            e.printStackTrace();
                            toast("获取截图失败,请稍后重试");
                            // Failure resets the flag here, while success resets it in onComplete.
                            // The page gets the same show-button message in both cases.
                            screenShotInProgress = false;
                            Map<String, Object> map = new HashMap<>();
                            map.put("command", "message");
                            map.put("message", "broadcast_showbutton");
                            EventBus.getDefault().post(new MessageEvent("", new Gson().toJson(map), "broadcast_showbutton"));
                        }

                        @Override
                        public void onComplete() {
                            screenShotInProgress = false;
                        }
                    });
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastToastTime > 5000) {
                lastToastTime = currentTime;
                toast("截屏太频繁了,请稍后再试");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void screenShotResult(TypeResultEvent event) {
        // Passes the event's success flag and type back to the page. EventBus delivers the event
        // on the main thread.
        forwardShareResult(event.success, event.type);
        Logger2.debug("dev: 上报截图分享结果：" + event.success + " type =" + event.type);
    }

    /**
     * Overridable hook. The default draws the whole view through captureBitmap.
     */
    protected Bitmap captureWebView(CommonWebView webView, float rate) {
        return captureBitmap(webView, rate);
    }

    public Bitmap captureBitmap(View view, float rate) {
        if (view == null) {
            return null;
        }
        // Measuring with UNSPECIFIED in both directions lets the view report the size it wants,
        // with no limit from a parent. That size decides the bitmap dimensions.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        view.measure(widthMeasureSpec, heightMeasureSpec);
        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
            int drawH;
            // A rate of zero or less keeps the measured height. Otherwise the height is the width
            // divided by rate: a width of 1080 with rate 0.5 gives 2160, and rate 2 gives 540.
            if (rate <= 0) {
                drawH = view.getMeasuredHeight();
            } else {
                drawH = (int) (view.getMeasuredWidth() / rate);
            }
            Bitmap bitmap;
            // An OutOfMemoryError gets one retry after a garbage collection request. A second
            // failure returns null, which captureAndShare turns into an error.
            try {
                bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), drawH, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError err) {
                System.gc();
                try {
                    bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), drawH, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError err2) {
                    return null;
                }
            }
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            // The drawn bitmap goes through ScreenImageUtil.scaleToScreenWidth before returning.
            // captureAndShare recycles whatever comes back once it has saved it.
            return ScreenImageUtil.scaleToScreenWidth(this, bitmap, true);
        } else {
            return null;
        }
    }

    @Override
    public void showJsonDialog(JsonObject json) {
        // status is required. Any value other than "login" is handled as a logout.
        String status = json.get("status").getAsString();
        Logger2.info("onLoginStatus: " + status);
        if ("login".equals(status)) {
            String user_id = "";
            // userid is optional. When it is missing or empty it is not stored, but the push
            // aliases below are still set with the empty string.
            if (json.has("userid")) {
                user_id = json.get("userid").getAsString();
            }
            if (!TextUtils.isEmpty(user_id)) {
                // Long.valueOf needs a numeric string. A non-numeric userid throws here, before
                // any later field is saved.
                PrefUtils.putLong(this, "user_id", Long.valueOf(user_id));
            }
            JPushUtil.setAlias(WebJsBridgeActivity.this, user_id);
            GetuiPushUtil.setAlias(WebJsBridgeActivity.this, user_id);
            if (json.has("im_user")) {
                PrefUtils.putString(this, "im_user", json.get("im_user").getAsString());
            }
            if (json.has("phonenum")) {
                PrefUtils.putString(this, "user_phone", json.get("phonenum").getAsString());
            }
            if (json.has("changetime")) {
                // changetime is stored as the long that AppUtils.parseTimestamp returns for the
                // text.
                PrefUtils.putLong(this, "sessionid_change_time",
                        AppUtils.parseTimestamp(json.get("changetime").getAsString()));
            }
            if (json.has("sessionid")) {
                PrefUtils.saveString(this, "sessionid",
                        json.get("sessionid").getAsString(), true);
            }
            if (json.has("user_auth")) {
                PrefsUtil.setUserAuth(this, user_id, json.get("user_auth").getAsString());
            }
            if (json.has("head_image")) {
                PrefUtils.setHeadImage(this, user_id, json.get("head_image").getAsString());
            }
            if (json.has("nick_name")) {
                PrefUtils.setNickName(this, user_id, json.get("nick_name").getAsString());
            }
            // Each "IM" entry turns on IM auto login and, unless the user was forced offline,
            // calls onLogin at once. A repeated entry calls onLogin again.
            if (json.has("attr")) {
                JsonArray jsonArray = json.get("attr").getAsJsonArray();
                for (JsonElement jsonElement : jsonArray) {
                    if ("IM".equals(jsonElement.getAsString())) {
                        IMHelper.getInstance().setAutoLogin(true);
                        if (!IMHelper.getInstance().isForceOffline()) {
                            onLogin();
                        }
                    }
                }
            }
            // Listeners learn of the login only after every field above is stored.
            EventBus.getDefault().post(new LoginStatusEvent(true));
        } else {
            // The user id is read before the stored values are reset below, so the push tags, user
            // auth and head image are cleared for the outgoing user.
            String user_id = AppUtils.getUserId(this);
            com.valletix.jalrorix.utils.AppUtils.deletePushTags(this, user_id);
            com.valletix.jalrorix.utils.AppUtils.syncPushTags(this);
            JPushUtil.deleteAlias(this);
            GetuiPushUtil.deleteAlias(this);

            // The stored user id becomes -1, and the IM user, phone, session id and change time
            // become empty or zero.
            PrefUtils.putLong(this, "user_id", -1L);
            PrefUtils.putString(this, "im_user", "");
            PrefUtils.putString(this, "user_phone", "");
            PrefUtils.putLong(this, "sessionid_change_time", 0L);
            PrefUtils.saveString(this, "sessionid", "", true);
            PrefsUtil.setUserAuth(this, user_id, "");
            PrefUtils.setHeadImage(this, user_id, "");

            // The chat client logout starts only if the client was logged in before. Its callback
            // ignores the outcome, and the logout event is posted without waiting for the logout
            // to finish.
            if (ChatClient.getInstance().isLoggedInBefore()) {
                ChatClient.getInstance().logout(true, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String error) {
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
                EventBus.getDefault().post(new ChatMessageEvent("JalrorixLogout"));
            }
            // LoginEvent.logout receives the message text for the user, then every listener is
            // told the user is logged out.
            LoginEvent.getInstance().logout("您已处于登出状态,请重新登录知学宝");

            EventBus.getDefault().post(new LoginStatusEvent(false));
        }
    }

    @Override
    public void onLogin() {
        // Without a stored IM user there is nothing to log in with, so this returns without
        // touching the presenter.
        if (TextUtils.isEmpty(TimUtils.getImUser(this))) {
            return;
        }
        imLoginPresenter.login(this, TimUtils.getImUser(this));
    }

    @Override
    public void updateText(String id) {
        // Deletes the IM conversation with this id. quitImGroup does the same for a group id.
        ImPresenter.getInstance().delImById(id);
    }

    @Override
    protected void openIm(final Cmd cmd) {
        // Clears the forced-offline state first, so onResume's auto login is allowed again later.
        IMHelper.getInstance().setForceOffline(false);
        // With no IM user stored, the login screen opens instead and no IM login is tried.
        if (TextUtils.isEmpty(TimUtils.getImUser(this))) {
            login();
            return;
        }
        // A second request while a login is pending is dropped. Cancelling the progress dialog
        // clears the flag so a new request can start.
        if (!imLoginInProgress) {
            imLoginInProgress = true;
            showCancelableProgress("正在登录通讯服务器", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    imLoginInProgress = false;
                }
            });
            loginImAndOpenChat(cmd);
        }
    }

    @Override
    public void onFragmentCmd(AbsFragment fragment, Cmd cmd) {
        this.currentFragment = fragment;
        // The fragment is remembered for notifyFragmentResult. A non-empty oral_engine string
        // becomes the true flag passed down to the zip upload.
        startUpload(cmd.id, cmd.type, cmd.parameters, !TextUtils.isEmpty(cmd.oral_engine));
    }

    @Override
    public void hideCmd(Cmd cmd) {
        // The hide command starts the creation flow through playAudioCmd, which branches on
        // cmd.content_type.
        playAudioCmd(cmd);
    }

    @Override
    public void showFragment(AbsFragment fragment) {
        // Device info is reported only when AppUtils says a report is due for the fragment's
        // activity.
        if (AppUtils.shouldReportDeviceInfo(fragment.getActivity())) {
            AppHelper.reportDeviceInfo(fragment.getActivity());
        }
    }

    @Override
    protected void readBook(Cmd cmd) {
        // transcribe equal to "1" sends the book to the recording flow in createPicBook. Any other
        // value, null included, opens the reader with cmd.url.
        if (!TextUtils.isEmpty(cmd.transcribe) && "1".equals(cmd.transcribe)) {
            createPicBook(cmd);
        } else {
            Intent intent = new Intent(this, ReadBookActivity.class);
            intent.putExtra("json_url", cmd.url);
            startActivity(intent);
        }
    }

    @Override
    protected void readPicBookEval(Cmd cmd) {
        // Same choice as readBook, but the non-recording branch opens the evaluation reader.
        if (!TextUtils.isEmpty(cmd.transcribe) && "1".equals(cmd.transcribe)) {
            createPicBook(cmd);
        } else {
            Intent intent = new Intent(this, ReadBookEvalActivity.class);
            intent.putExtra("json_url", cmd.url);
            startActivity(intent);
        }
    }

    @Override
    public void openMyWorks() {
        // Opens the works list with type 1. openMyShow passes its own type after a login check.
        MyWorkActivity.openMyWork(this, 1);
    }

    @Override
    protected void openFile(Cmd cmd) {
    }

    @Override
    protected void createStoryShow(Cmd cmd) {
        // When checkLogin returns false, the flow stops before any work id is made.
        if (!AppUtils.checkLogin(this)) {
            return;
        }
        // controlAudioCmd must run first. It rewrites cmd.bookid to the user-prefixed work id that
        // the recorder and openCreation then use.
        controlAudioCmd(cmd);
        // When hide_native_guide is set, the guide page is skipped and the recorder opens
        // directly.
        if (cmd.hide_native_guide) {
            StoryRecordActivity.start(this, cmd.bookid);
        } else {
            LinkPageAudioActivity.start(this, cmd.bookid);
        }
        // Match, class, upload and extra info are saved under the new work id after the next
        // screen has been started.
        openCreation(cmd);
    }

    @Override
    protected void createVideoShow(Cmd cmd) {
        if (!AppUtils.checkLogin(this)){
            return;
        }
        controlAudioCmd(cmd);
        // With the guide hidden, the user picks a video straight away. Otherwise the video guide
        // page opens.
        if (cmd.hide_native_guide){
            chooseVideoToCut(cmd.bookid);
        } else {
            LinkPageVideoActivity.start(this, cmd.bookid);
        }
        openCreation(cmd);
    }

    @Override
    protected void openMyShow(int type) {
        if (!AppUtils.checkLogin(this)){
            return;
        }
        MyWorkActivity.openMyWork(this, type);
    }

    @Override
    protected void openImGroup(final Cmd cmd) {
        IMHelper.getInstance().setForceOffline(false);
        // Same checks and guard as openIm. loginImAndOpenChat tells the two apart by cmd.name.
        if (TextUtils.isEmpty(TimUtils.getImUser(this))) {
            login();
            return;
        }
        if (!imLoginInProgress) {
            imLoginInProgress = true;
            showCancelableProgress("正在登录通讯服务器", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    imLoginInProgress = false;
                }
            });
            loginImAndOpenChat(cmd);
        }
    }

    @Override
    protected void quitImGroup(String group_id) {
        ImPresenter.getInstance().delImById(group_id);
    }

    /**
     * Logs in with the stored IM user. On success it opens a group chat for "openim_grp", the IM
     * home when no target identifier is given, or a one-to-one chat with cmd.toidentifier.
     */
    private void loginImAndOpenChat(final Cmd cmd) {
        imLoginPresenter.login(this, TimUtils.getImUser(this), new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent event) {
                // A cleared flag means the user cancelled the dialog, so the result is ignored and
                // no chat opens.
                if (!imLoginInProgress) {
                    return;
                }
                imLoginInProgress = false;
                if (event.statusCode == 200) {  //腾讯im登录成功
                    hideProgress();
                    if ("openim_grp".equals(cmd.name)) {  //打开分组聊天
                        ChatActivity.navToGroup(WebJsBridgeActivity.this, cmd.group_id, TIMConversationType.Group, cmd.group_name, cmd.members_url);
                    } else if (TextUtils.isEmpty(cmd.toidentifier)) {
                        HomeActivity.openIm(WebJsBridgeActivity.this);
                    } else {
                        ChatActivity.navToChat(WebJsBridgeActivity.this, cmd.toidentifier, TIMConversationType.C2C);
                    }
                } else if (event.statusCode == 6200) {   //登录超时
                    hideProgress();
                    toast("登录超时");
                } else if (event.statusCode == 6208) {
                    loginImAndOpenChat(cmd);
                } else {
                    hideProgress();
                    String message;
                    // Debug builds show the raw status code followed by the status text, so code
                    // 500 with status "err" shows "500err". Release builds show a fixed message.
                    if (AppUtils.isDebug(WebJsBridgeActivity.this)) {
                        message = event.statusCode + event.status;
                    } else {
                        message = "获取好友信息失败";
                    }
                    toast(message);
                }
            }
        });
    }

    @Override
    protected void openLive(Cmd cmd) {
        // The live session parameters are built here and stored in InitParamHolder before the live
        // screen starts.
        InitParam initParam = new InitParam();
        initParam.setDomain(cmd.domain);
        // Only "webcast" selects WEBCAST. Any other value, null included, selects TRAINING.
        if ("webcast".equals(cmd.service_type)) {
            initParam.setServiceType(ServiceType.WEBCAST);
        } else {
            initParam.setServiceType(ServiceType.TRAINING);
        }
        initParam.setLiveId(cmd.webcast_id);
        initParam.setNickName(cmd.nick_name);
        initParam.setJoinPwd(cmd.watch_password);
        // The user id string must be numeric, or parseLong throws. The offset is added to it, so
        // "42" gives 1000000042.
        initParam.setUserId(Long.parseLong(AppUtils.getUserId(this)) + 1000000000L);
        InitParamHolder.getInstance().setInitParam(initParam);
        // join_permission "broadcast" opens the broadcaster screen, which always gets class_share
        // plus the share fields when wx_share exists. Every other value opens the watcher screen,
        // which gets share data only when shareable is set.
        if ("broadcast".equals(cmd.join_permission)) {
            Intent intent = new Intent(this, LaunchLiveActivity.class);
            if (cmd.wx_share != null) {
                intent.putExtra("share_content", cmd.wx_share.share_content);
                intent.putExtra("share_friend", cmd.wx_share.share_friend);
                intent.putExtra("share_title", cmd.wx_share.share_title);
                intent.putExtra("url_image", cmd.wx_share.url_image);
                intent.putExtra("url_link", cmd.wx_share.url_link);
            }
            intent.putExtra("class_share", cmd.class_share);
            intent.putExtra("head_img", cmd.head_img);
            intent.putExtra("resolution", cmd.resolution);
            intent.putExtra("presenter_nick", cmd.presenter_nick);
            intent.putExtra("result_page", cmd.result_page);
            intent.putExtra("time_limit", cmd.time_limit);
            startActivity(intent);
            // overridePendingTransition(0, 0) turns off the activity switch animation.
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(this, WatchLiveActivity.class);
            intent.putExtra("head_img", cmd.head_img);
            intent.putExtra("result_page", cmd.result_page);
            intent.putExtra("presenter_nick", cmd.presenter_nick);
            if (cmd.shareable != null) {
                intent.putExtra("shareable", cmd.shareable);
                if (cmd.wx_share != null) {
                    intent.putExtra("share_content", cmd.wx_share.share_content);
                    intent.putExtra("share_friend", cmd.wx_share.share_friend);
                    intent.putExtra("share_title", cmd.wx_share.share_title);
                    intent.putExtra("url_image", cmd.wx_share.url_image);
                    intent.putExtra("url_link", cmd.wx_share.url_link);
                }
                intent.putExtra("class_share", cmd.class_share);
            }
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void openVodLive(Cmd cmd) {
        // Starts WatchVideoActivity with the room number, domain, watch password and nickname from
        // the command, with no transition animation.
        Intent intent = new Intent(this, WatchVideoActivity.class);
        intent.putExtra("room_number", cmd.room_number);
        intent.putExtra("domain", cmd.domain);
        intent.putExtra("password", cmd.watch_password);
        intent.putExtra("nickname", cmd.nick_name);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void openVideoDub(Cmd cmd) {
        // An old device, or one without video support, gets an error dialog and no navigation.
        if (AppUtils.isOldDevice() || !AppUtils.isVideoSupported()) {
            showErrorDialog("检测到您的设备过于陈旧，不支持本功能", false);
            return;
        }
        ARouter.getInstance().build("/hfx/dubVideo")
                .withString("json_url", cmd.url)
                .navigation();
    }

    @Override
    public void hideJsonView(JsonObject json) {

    }

    /**
     * Runs on the main thread for each MedalEvent posted on the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMedalGot(MedalEvent event) {
        // 领取到了新的成就，刷新下页面
        getWebFragment().refresh();
    }

    @Override
    protected void createPicBook(Cmd cmd) {
        // Saves the work's info before choosing the screen: EvalActivity when oral evaluation is
        // supported, otherwise RecordActivity.
        if (!AppUtils.checkLogin(this)) {
            return;
        }
        openCreation(cmd);
        Intent intent = new Intent();
        if (cmd.support_oral_evaluation) {
            intent.setClass(this, EvalActivity.class);
            // match_id is read from the JSON text in cmd.extra. A parse error or a missing key is
            // only logged, and the screen still starts without the match_id extra.
            try {
                JSONObject json = new JSONObject(cmd.extra);
                String match_id = json.getString("match_id");
                if (!TextUtils.isEmpty(match_id)) {
                    intent.putExtra("match_id", match_id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("oral_engine", cmd.oral_engine);
        } else {
            intent.setClass(this, RecordActivity.class);
        }
        intent.putExtra("record_url", cmd.url);
        intent.putExtra("workId", cmd.bookid);
        startActivity(intent);
    }

    /**
     * Each save has its own try block, so one failing write does not stop the others. Only a
     * failed match-info save is shown to the user, telling them the work will be submitted as an
     * ordinary one.
     */
    private void openCreation(Cmd jsonMessage) {
        try {
            HfxUtil.saveMatchInfo(this, jsonMessage.bookid, jsonMessage.matchid, jsonMessage.matchname, jsonMessage.submiturl);
        } catch (IOException e) {
            toast("保存活动信息失败,将作为普通作品提交");
            e.printStackTrace();
        }
        try {
            HfxUtil.saveClassInfo(this, jsonMessage.bookid, jsonMessage.transmissionparam, jsonMessage.classcheck);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            HfxUtil.saveDirectUploadInfo(this, jsonMessage.bookid, jsonMessage.direct_upload);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            HfxUtil.saveExtraInfo(this, jsonMessage.bookid, jsonMessage.extra);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void playAudioCmd(Cmd cmd) {
        // content_type picks the flow. Any other value shows an unknown-work-type error.
        switch (cmd.content_type) {
            case "audiobook":
            case "englishbook":
            case "lianhuanhua":
                // The book types keep cmd.bookid as given and save its info before the recorder
                // opens.
                openCreation(cmd);
                Intent intent = new Intent();
                if (cmd.support_oral_evaluation) {
                    intent.setClass(this, EvalActivity.class);
                    intent.putExtra("oral_engine", cmd.oral_engine);
                } else {
                    intent.setClass(this, RecordActivity.class);
                }
                // The recorder gets the picture URL as record_url and the view URL as user_url,
                // with need_check and need_showothers both off.
                intent.putExtra("record_url", cmd.pic_url);
                intent.putExtra("user_url", cmd.viewurl);
                intent.putExtra("workId", cmd.bookid);
                intent.putExtra("introduce", cmd.introduce);
                intent.putExtra("need_check", false);
                intent.putExtra("need_showothers", false);
                startActivity(intent);
                break;

            case "freeaudio":
                // Free audio builds a fresh work id, deletes any old work stored under it and
                // saves the commit info. Only then does it open the story recorder.
                controlAudioCmd(cmd);
                HfxUtil.deleteWork(this, cmd.bookid);
                HfxUtil.saveCommitInfo(this, cmd.bookid, cmd.subtype, cmd.work_name, cmd.introduce, cmd.icon);
                StoryRecordActivity.start(WebJsBridgeActivity.this, cmd.bookid);
                openCreation(cmd);
                break;

            case "freevideo":
                controlAudioCmd(cmd);
                HfxUtil.deleteWork(this, cmd.bookid);
                // Free video saves its commit info with an empty icon and goes to the video picker
                // instead of a recorder.
                HfxUtil.saveCommitInfo(this, cmd.bookid, cmd.subtype, cmd.work_name, cmd.introduce, "");
                chooseVideoToCut(cmd.bookid);
                openCreation(cmd);
                break;
            default:
                showErrorDialog("未知的作品类型", false);
        }

    }

    /**
     * The work id is the user id joined to the book id, so user "42" and book "b1" give "42_b1".
     * With no book id, a type tag and the current time are used, for example "42_freeaudio_"
     * followed by a 14-digit yyyyMMddHHmmss stamp. Any other command name leaves the tag empty, so
     * the stamp follows the user id directly.
     */
    private void controlAudioCmd(Cmd cmd) {
        String user_id = AppUtils.getUserId(this);
        if (!TextUtils.isEmpty(cmd.bookid)) {
            workId = user_id + "_" + cmd.bookid;
        } else {
            String type = "";
            if ("createstoryshow".equals(cmd.name)) {
                type = "_freeaudio_";
            } else if ("createvideoshow".equals(cmd.name)) {
                type = "_freevideo_";
            }
            long time = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            workId = user_id + type + dateFormat.format(time);
        }
        // The command is changed in place, so every later step that reads cmd.bookid sees the full
        // work id.
        cmd.bookid = workId;
    }

    private void chooseVideoToCut(String bookid) {
        // Same device check as openVideoDub, with its own message.
        if (AppUtils.isOldDevice() || !AppUtils.isVideoSupported()) {
            showErrorDialog("检测到您的设备不支持本功能,我们正在抓紧解决这个问题", false);
            return;
        }
        // A null or empty book id is passed on as the empty string.
        if (TextUtils.isEmpty(bookid)) {
            bookid = "";
        }
        final String finalBookid = bookid;
        chooseVideo(new ResultCallback() {
            @Override
            public void onUriResult(Uri uri, String file) {
                CutVideoActivity.openVideoActivity(WebJsBridgeActivity.this, uri, file, finalBookid);
                // This activity finishes once the cutter is opened.
                finish();
            }

            @Override
            public void onResult(int code, String msg) {
                // By their messages, code 3 marks a clip under 10 seconds and code 2 a parse
                // failure. Code 1 shows nothing, and any other code shows a generic failure toast.
                if (code == 3) {
                    toast("视频小于10秒,请拍摄大于10秒的视频");
                } else if (code == 2) {
                    toast("解析视频失败,请重新选择或拍摄");
                } else if (code != 1) {
                    toast("获取视频失败");
                }
            }
        });
    }

    private void startUpload(final String id, final String type, final String parameters, final boolean oral_engine) {
        // Only one upload runs at a time. A second request shows a wait toast, and the fragment
        // gets no result for it.
        if (uploading) {
            toast("正在上传作品,请稍候");
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 禁止进入休眠状态
        // When not on Wi-Fi, the user must confirm first. Cancelling reports uploadcancel to the
        // fragment, which also clears the keep-screen-on flag.
        if (!NetworkUtils.isWifiConnected(this)) {
            showDialog("提示", getString(R.string.commit_network_message), "确定",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            beginUpload(id, type, parameters, oral_engine);
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notifyFragmentResult(false, "uploadcancel");
                        }
                    });
        } else {
            beginUpload(id, type, parameters, oral_engine);
        }
    }

    /**
     * Dispatches by type: freevideo takes the transcode and video path, and the three book types
     * zip and upload as huiben_work. freeaudio uploads as audio_work, and anything else resets the
     * upload state.
     */
    private void beginUpload(String id, String type, String parameters, boolean oral_engine) {
        uploading = true;
        this.parameters = parameters;
        contentType = type;
        // The id is split once here for every type. submitUploadedVideo reads the parts on the
        // free video path.
        workIdParts = id.split("_");
        // Free video does not set workId; uploadVideo looks the work up by id directly.
        if ("freevideo".equals(type)) {
            uploadVideo(id);
        } else if ("englishbook".equals(type) || "audiobook".equals(type) || "lianhuanhua".equals(type)) {
            workId = id;
            startWorkUpload("huiben_work", oral_engine);
        } else if ("freeaudio".equals(type)) {
            workId = id;
            // These files are remembered so UploadCallback can delete them after a successful
            // audio upload.
            storyAudioFile = HfxFileUtil.getStoryAudioFile(this, id);
            coverFile = HfxFileUtil.getCoverFile(this, id);
            startWorkUpload("audio_work", oral_engine);
        } else {
            uploading = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            toast("不支持的作品类型");
        }

    }

    private void startWorkUpload(String uploadType, boolean oral_engine) {
        // Direct upload is chosen only when saved upload info exists and its direct_upload flag is
        // true. Otherwise the work is zipped first.
        UploadInfo directUploadInfo = HfxUtil.getDirectUploadInfo(this, workId);
        boolean directUpload = directUploadInfo != null && directUploadInfo.direct_upload;
        doUpload(directUpload, uploadType, oral_engine);
    }

    private void doUpload(boolean directUpload, String uploadType, boolean oral_engine) {
        // Book works cannot be sent directly, so that case fails at once with uploadfail.
        if (directUpload && uploadType.equals("huiben_work")) {
            toast("不支持的上传方式");
            uploading = false;
            notifyFragmentResult(false, "uploadfail");
            return;
        }
        // Any earlier upload still running is disposed before a new one replaces the handle.
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
        }
        uploading = true;
        // The cancel button disposes the running upload, resets the uploading flag and reports
        // cancel to the fragment.
        showDeterminateProgress("提交作品", "正在上传...", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
                    uploadDisposable.dispose();
                    uploadDisposable = null;
                }
                uploading = false; // 主动取消，状态复原
                notifyFragmentResult(false, "cancel");
            }
        });
        if (directUpload) {
            // The direct path sends the saved recording time for this work, read from key
            // "story_record_time_" plus workId. For example, work "42_b1" reads
            // "story_record_time_42_b1", with 0 when nothing is stored.
            uploadDisposable = HFXWorksUtil.startUploadAudioToOss(this, PrefUtils.getInt(this, "story_record_time_" + workId, 0), workId, uploadType, null, parameters, contentType, workIdParts, null, null, null, new UploadCallback(uploadType, directUpload));
        } else {
            // The zip path also passes the oral_engine flag. Both paths report through an
            // UploadCallback that holds the upload type.
            uploadDisposable = HFXWorksUtil.startZipAndUploadToOss(this, workId, uploadType, null, parameters, contentType, workIdParts, null, null, null, oral_engine, new UploadCallback(uploadType, directUpload));
        }
    }

    private void notifyFragmentResult(boolean success, String message) {
        // Every report clears the keep-screen-on flag set in startUpload before the fragment is
        // told the result.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        currentFragment.onUploadResult(success, message);
    }

    private void uploadVideo(String id) {
        // When no video info is saved, the upload ends with an error dialog.
        videoInfo = HfxUtil.getVideoInfo(this, id);
        if (videoInfo == null) {
            uploading = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showErrorDialog("获取视频信息出错", true);
            return;
        }
        final File upLoadFile = videoInfo.getUpLoadFile(this);
        final File upLoadTempFile = videoInfo.getUpLoadTempFile(this);
        // There are three stages, each skipped when its output already exists. A stored
        // persistentId goes straight to the form submit, and an existing upload file goes to the
        // file upload; otherwise the album MP4 is transcoded first.
        if (!TextUtils.isEmpty(persistentId)) {
            submitUploadedVideo();
        } else if (upLoadFile != null && upLoadFile.exists() && upLoadFile.length() > 0) {
            uploadVideoFile();
            // The temp file is deleted as soon as the upload of the finished file has been
            // started.
            upLoadTempFile.delete();
        } else {
            final File albunFile = videoInfo.getMp4File(this);
            if (albunFile != null && albunFile.exists()
                    && albunFile.length() > 0) {
                showDeterminateProgress("请耐心等候", "初始化编解码器...");
                // Transcoding writes to the temp file, and only a successful move to the upload
                // file counts, so a partial run does not appear as the upload file.
                HFXWorksUtil.startVideoTransCode(videoInfo.videoWidth, videoInfo.videoHeight, albunFile.getAbsolutePath(), upLoadTempFile.getAbsolutePath(), new HFXWorksUtil.VideoTransCallback() {
                    @Override
                    public void onTranscodeProgress(int i) {
                        // Progress compares i with videoInfo.duration, both in milliseconds. For
                        // example, 15000 of 60000 shows "15秒/60秒" at 25; once i reaches the
                        // duration, only the elapsed seconds show, with progress 0.
                        if (videoInfo.duration <= i) {
                            updateDeterminateProgress("转码中...(已处理" + (i / 1000) + "秒)", 0);
                        } else {
                            int progress = (int) (i * 100 / (float) videoInfo.duration);
                            updateDeterminateProgress("转码中...（" + i / 1000 + "秒/" + (videoInfo.duration / 1000) + "秒）", progress);
                        }

                    }

                    @Override
                    public void onTranscodeFinished(boolean success) {
                        if (success && FileUtils.moveFile(upLoadTempFile, upLoadFile)) {
                            uploadVideoFile();
                        } else {
                            uploading = false;
                            // Failure reports trancodefail, removes the temp file and shows a tips
                            // dialog.
                            notifyFragmentResult(false, "trancodefail");
                            upLoadTempFile.delete();
                            hideDeterminateProgress();
                            showTipsDialog("很抱歉", "转码出现问题");
                        }
                    }
                });
            } else {
                uploading = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // With no source video left, the work directory for this id is deleted before the
                // error is shown.
                FileUtils.deleteDir(HfxFileUtil.getUserWorkDir(this, id));
                showErrorDialog("视频文件丢失", true);
            }
        }
    }

    private void submitUploadedVideo() {
        long videoFileSizeLong;
        // file_size is the byte length of the uploaded file.
        videoFileSizeLong = videoInfo.getUpLoadFile(this).length();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("content_type", "freevideo");
        // The work id is split on "_", and parts 1 and 2 are joined back. For example, id
        // "42_abc_7" gives bookid "abc_7". An id with only two parts gives part 1 alone.
        builder.addFormDataPart("bookid", workIdParts.length > 2 ? workIdParts[1] + "_" + workIdParts[2] : workIdParts[1]);
        builder.addFormDataPart("file_size", String.valueOf(videoFileSizeLong));
        builder.addFormDataPart("persistent_id", persistentId);
        builder.addFormDataPart("parameters", parameters);
        builder.setType(MultipartBody.FORM);
        MultipartBody multiBody = builder.build();
        ApiFactory.createDefaultService(this).submitVideoWork(multiBody)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<BaseNetResult>() {
            @Override
            public void onError(Throwable e) {
                // A network error keeps persistentId as it is, so a retry skips the upload and
                // only resubmits the form.
                uploading = false;
                hideDeterminateProgress();
                showTipsDialog("很抱歉", "作品提交失败,请重试");
                notifyFragmentResult(false, "apifail");
            }

            @Override
            public void onNext(BaseNetResult result) {
                hideDeterminateProgress();
                // errcode 0 deletes the video directory and clears persistentId. 1001 reports
                // needlogin, opens login and closes this screen, and any other result keeps
                // persistentId for a form-only retry.
                if (result != null && result.errcode == 0) {
                    //释放文件目录
                    FileUtils.deleteDir(videoInfo.getVideoDir(getApplicationContext()));
                    uploading = false;
                    persistentId = null;
                    notifyFragmentResult(true, "success");
                } else if (result != null && result.errcode == 1001) {
                    uploading = false;
                    notifyFragmentResult(false, "needlogin");
                    login();
                    finish();
                } else {
                    showTipsDialog("很抱歉", "作品提交失败,请重试");
                    uploading = false;
                    notifyFragmentResult(false, "apifail");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void uploadVideoFile() {
        final File upLoadFile = videoInfo.getUpLoadFile(this);
        final String videoId = videoInfo.videoId;
        // The saved cover time for this video id is sent along with the upload.
        int videoCoverTime = HfxPreferenceUtil.getVideoCoverTime(this, videoId);
        if (upLoadFile != null && upLoadFile.exists() && upLoadFile.length() > 0) {
            showDeterminateProgress("提交作品", "正在上传...", "取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling goes through HFXWorksUtil.cancelUpload rather than through a
                    // disposable.
                    HFXWorksUtil.cancelUpload(true);
                    uploading = false;
                    notifyFragmentResult(false, "cancel");
                }
            });
            HFXWorksUtil.startUploadQiNiu(this, videoCoverTime, videoId, upLoadFile, new HFXWorksUtil.UploadQiNiuCallback() {
                @Override
                public void onError(String error) {
                    hideDeterminateProgress();
                    uploading = false;
                    notifyFragmentResult(false, "uploadfail");
                    toast(error);
                }

                @Override
                public void onLoginError() {
                    // A login error opens the login screen and closes this one.
                    login();
                    finish();
                }

                @Override
                public void onUploadProgress(double percent) {
                    // percent is a fraction, scaled by 100 for both the text and the bar. For
                    // example, 0.375 gives text from formatFloat of 37.5 and bar value 37, since
                    // the int cast drops the fraction.
                    updateDeterminateProgress("正在上传..." + AppUtils.formatFloat((float) (percent * 100)) + "%", (int) (100 * percent));
                }

                @Override
                public void onSuccess(String id) {
                    // Storing the id lets a later retry skip the upload: uploadVideo checks
                    // persistentId first and goes straight to submitUploadedVideo.
                    persistentId = id;
                    // The form is submitted only while video info is still loaded.
                    if (videoInfo != null) {
                        submitUploadedVideo();
                    }
                }
            });
        } else {
            showTipsDialog("转码失败", "请重试");
        }
    }

    /**
     * Receives progress and outcome from the zip or direct OSS upload and maps them onto the
     * progress dialog, the uploading flag and the fragment report.
     */
    class UploadCallback implements HFXWorksUtil.ZipAndOssCallback {
        private String uploadType;
        private boolean directUpload;

        public UploadCallback(String uploadType, boolean directUpload) {
            this.uploadType = uploadType;
            this.directUpload = directUpload;
        }

        @Override
        public void onError(String error) {
            // Errors show the message in a dialog and report uploadfail.
            hideDeterminateProgress();
            uploading = false;
            showErrorDialog(error, false);
            notifyFragmentResult(false, "uploadfail");
        }

        @Override
        public void onLoginError() {
            // A login error opens the login screen and still reports uploadfail to the fragment.
            hideDeterminateProgress();
            uploading = false;
            login();
            notifyFragmentResult(false, "uploadfail");
        }

        @Override
        public void onZipProgress(int count, int total) {
            // Zip progress is files done over total. For example, 3 of 12 shows [3/12] and gives
            // 25 by integer division.
            updateDeterminateProgress("正在打包..." + "[" + count + "/" + total + "]", count * 100 / total);
        }

        @Override
        public void onUploadProgress(String name, long count, long total) {
            String sizeFinish = AppUtils.formatFileSize(count);
            String sizeTotal = AppUtils.formatFileSize(total);
            // Byte counts are divided in long arithmetic before the int cast. For example, 512000
            // of 2048000 gives 25.
            updateDeterminateProgress("正在上传" + name + "..." + "[" + sizeFinish + "/" + sizeTotal + "]", (int) (count * 100 / total));
        }

        @Override
        public void onSuccess() {
            uploading = false;
            hideDeterminateProgress();
            // Book works are marked with setRecordBookInWork for the current user and workId, and
            // a success toast is shown.
            if (("huiben_work").equals(uploadType)) {
                String user_id = AppUtils.getUserId(getApplicationContext());
                HfxPreferenceUtil.setRecordBookInWork(getApplicationContext(), user_id, workId, true);
                toast("提交成功！");
            } else if (("audio_work").equals(uploadType)) {
                //将故事音频文件删除
                storyAudioFile.delete();
                //将故事音频封面文件删除
                coverFile.delete();
            }
            // The fragment hears of success only after the type-specific step above.
            notifyFragmentResult(true, "success");
        }
    }

}
