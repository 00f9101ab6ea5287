/*
 * An abstract Android activity that hosts a web view fragment and answers the native commands the
 * page sends through the NativeFragmentCallback interface. Most callbacks take a Cmd or a
 * JsonObject, run a native feature and report back through methods on the calling AbsFragment such
 * as callbackJson, notifyUrlState or onImageUploaded. The features include offline media caching,
 * microphone recording, ExoPlayer playback with an overlay bar and lock-screen notification, sound
 * effects, app downloads, image upload, pronunciation evaluation, phone verification and local
 * notifications. Each feature keeps its state in its own fields, for example recordFragment and
 * recordPath for recording, audioFragment and audioUrl for playback, imgUploadHelper for uploads
 * and downloadTasks for app downloads. onCreate builds the SoundPool and MediaPlayerPool that
 * later sound commands use, and onDestroy releases them along with the receivers and the
 * lock-screen service.
 */
package com.valletix.jalrorix.web;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.getui.gysdk.GYManager;
import com.getui.gysdk.GYResponse;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.book.BookMainActivity;
import com.valletix.jalrorix.book.CheckTokenActivity;
import com.valletix.jalrorix.book.GradeListActivity;
import com.valletix.jalrorix.clock.ClockSettingActivity;
import com.valletix.jalrorix.event.BookIdEvent;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.model.ItemCommand;
import com.valletix.jalrorix.nativepage.ClickReadListActivity;
import com.valletix.jalrorix.nativepage.CreationActivity;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.receiver.OneKeyLoginReceiver;
import com.valletix.jalrorix.ui.MainActivity;
import com.valletix.jalrorix.ui.PhotoViewDelActivity;
import com.valletix.jalrorix.ui.PhotoViewPlusActivity;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.hfx.ui.UserInfoActivity;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.Md5Util;
import com.valletix.jalrorix.utils.PackageBroadcaster;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.view.ProgressButton;
import com.valletix.jalrorix.weikecache.CacheManager;
import com.valletix.jalrorix.weikecache.OfflineCacheActivity;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.activity.PhotoViewActivity;
import com.jalrorix.commonlib.event.CloseViewEvent;
import com.jalrorix.commonlib.event.EvalEvent;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.fragment.NativeFragmentCallback;
import com.jalrorix.commonlib.lockscreen.AudioEvent;
import com.jalrorix.commonlib.lockscreen.LockScreenService;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.receiver.PlaybackControlReceiver;
import com.jalrorix.commonlib.receiver.PlaybackNotification;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.tools.MediaPlayerPool;
import com.jalrorix.tools.OssUploader;
import com.jalrorix.tools.PermissionUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.wangxiao.detect.DetectionActivity;
import com.umeng.analytics.MobclickAgent;
import com.uraroji.garage.android.lame.SimpleLame;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookAlertInfo;
import jalrorix.booksdk.bean.BookItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract, so concrete screens supply the fragment through setWebFragment and fill in the empty
 * protected hooks at the end of the class. Payment, recording, the evaluation engine, dialogs and
 * the ExoPlayer wrapper returned by getExoUtil all come from the superclass chain.
 */
public abstract class AbsWebViewActivity extends AbsPayActivity implements NativeFragmentCallback {
    /**
     * Null until a subclass sets it. Back navigation, reload and the EventBus handlers read this
     * field, and most of them check it for null first.
     */
    private AbsWebViewFragment webFragment;

    /**
     * Gives subclasses and the cover loader access to the hosted fragment, which may still be
     * null.
     */
    public AbsWebViewFragment getWebFragment() {
        return webFragment;
    }

    public void setWebFragment(AbsWebViewFragment webFragment) {
        this.webFragment = webFragment;
    }

    /**
     * Opens the settings screen that the superclass provides.
     */
    @Override
    public void onLoadMore() {
        openSettings();
    }

    /**
     * Runs the system-config update check from SysConfigTask.
     */
    @Override
    public void onPause2() {
        SysConfigTask.checkUpdate(this);
    }

    /**
     * Hands the command to installApp, which shows the app dialog only for commands whose platform
     * names android.
     */
    @Override
    public void handleCmd(Cmd cmd) {
        installApp(cmd);
    }

    /**
     * Launches the app when it is installed, otherwise downloads or installs the package. See
     * downloadAndOpen.
     */
    @Override
    public void openFragmentWithCmd(AbsFragment fragment, Cmd cmd) {
        downloadAndOpen(fragment, cmd.downloadurl, cmd.packageName);
    }

    /**
     * Stops a running app download keyed by the command's package name. Nothing happens if no
     * download is running.
     */
    @Override
    public void closeFragmentWithCmd(AbsFragment fragment, Cmd cmd) {
        cancelDownload(cmd.packageName);
    }

    /**
     * The isFinishing check keeps finish from being called a second time when the activity is
     * already closing.
     */
    @Override
    public void onClear() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Tags are stored only when the command carries them. The sync runs on every call, so it also
     * pushes tags that were stored earlier.
     */
    @Override
    public void dispatchCmd(Cmd cmd) {
        if (cmd.push_tags != null) {
            AppUtils.setPushTags(this, cmd.push_tags);
        }
        AppUtils.syncPushTags(this);
    }

    @Override
    public void onReset() {
        startActivity(new Intent(this, OfflineCacheActivity.class));
    }

    /**
     * Queues a media item for offline caching. The user must be logged in. The new CacheItem is
     * built from the command, and any existing cache record for the same itemid decides between
     * re-queuing and simply waking the download service. Mobile data asks for confirmation once
     * per activity. Without a network, nothing is stored or started.
     */
    @Override
    public void showCmd(Cmd cmd) {
        if (!com.jalrorix.util.AppUtils.isLogin(this)) {
            toast("请先登录");
            return;
        }
        String userId = com.jalrorix.util.AppUtils.getUserId(this);
        final CacheItem item = new CacheItem();
        item.mediaType = cmd.mediatype;
        item.userId = userId;
        item.playurl = cmd.playurl;
        item.thumburl = cmd.thumburl;
        // Converts the byte count to megabytes. For example, 5,300,000 bytes / 1024 / 1024 gives
        // about 5.0545.
        float size = cmd.size / 1024f / 1024f;
        // Rounds half-up to one decimal and stores the result as text, so the 5.0545 above becomes
        // "5.1".
        item.size = "" + new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue(); //保留1位小数
        item.duration = String.valueOf(cmd.duration);
        item.itemid = cmd.itemid;
        item.title = cmd.title;
        item.subtitle = cmd.subtitle;
        item.parentid = cmd.parentid;
        item.parenttitle = cmd.parenttitle;
        item.parentthumb = cmd.parentthumb;
        item.token = cmd.token;
        item.buyurl = cmd.buyurl;
        item.changetime = cmd.changetime;
        // A fresh record starts at state 1 with progress 0. State 3 is the value that the branches
        // below treat as a failed download and re-queue.
        item.state = 1;
        item.progress = 0;
        // The local target path comes from CacheManager, keyed by itemid and parentid, so the same
        // item always maps to the same file.
        item.filePath = CacheManager.getInstance().getCachedFilePath(this, cmd.itemid, cmd.parentid);
        // The lookup uses itemid only. A non-null result means this item was queued or cached
        // before.
        final CacheItem existing = CacheManager.getInstance().getCacheEntity(this, item.itemid);
        if (existing != null) {
            if (NetworkUtils.isConnected(this)) {
                if (NetworkUtils.isWifi(this)) {
                    // On Wi-Fi a failed record is replaced by deleting it and inserting the new
                    // one. Records in any other state are left alone, and the service is only
                    // woken to continue them.
                    if (existing.state == 3) { //下载失败的重新下载，其它状态直接唤醒
                        CacheManager.getInstance().deleteCacheEntity(this, existing);
                        CacheManager.getInstance().insertCacheEntity(this, item);
                        toast("添加下载任务成功");
                    }
                    MainService.startMediaDownload(this, item);
                } else {
                    // allowMobileData stays false until the user taps continue once. After that,
                    // later downloads in this activity skip the dialog.
                    if (!allowMobileData) {
                        showDialog("提示", "当前正在使用移动流量，是否继续下载？", "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                allowMobileData = true;
                                // On mobile data a failed record is updated in place rather than
                                // deleted and reinserted. The anonymous listener needs the outer
                                // instance as its context.
                                if (existing.state == 3) { //下载失败的重新下载， 其它状态直接唤醒
                                    CacheManager.getInstance().updateCacheEntity(AbsWebViewActivity.this, item);
                                    toast("添加下载任务成功");
                                }
                                MainService.startMediaDownload(AbsWebViewActivity.this, item);
                            }
                        }, "取消", null);
                    } else {
                        if (existing.state == 3) { //下载失败的重新下载， 其它状态直接唤醒
                            CacheManager.getInstance().updateCacheEntity(this, item);
                            toast("添加下载任务成功");
                        }
                        MainService.startMediaDownload(AbsWebViewActivity.this, item);
                    }
                }
            } else {
                // Offline: the existing record is not touched and no download starts.
                toast("当前无网络");
            }
        } else {
            // No record exists yet, so every successful path inserts the new item before starting
            // the service. Cancelling the mobile-data dialog inserts nothing.
            if (NetworkUtils.isConnected(this)) {
                if (NetworkUtils.isWifi(this)) {
                    toast("添加下载任务成功");
                    CacheManager.getInstance().insertCacheEntity(this, item);
                    MainService.startMediaDownload(this, item);
                } else {
                    if (!allowMobileData) {
                        showDialog("提示", "当前正在使用移动流量，是否继续下载？", "继续", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                allowMobileData = true;
                                toast("添加下载任务成功");
                                CacheManager.getInstance().insertCacheEntity(AbsWebViewActivity.this, item);
                                MainService.startMediaDownload(AbsWebViewActivity.this, item);
                            }
                        }, "取消", null);
                    } else {
                        toast("添加下载任务成功");
                        CacheManager.getInstance().insertCacheEntity(this, item);
                        MainService.startMediaDownload(AbsWebViewActivity.this, item);
                    }
                }
            } else {
                toast("当前无网络");
            }
        }
    }

    /**
     * Builds the JSON answer to a download-state query. The command name is fixed, and isdownload
     * is whatever CacheManager reports for the itemid and changetime pair, so a changed changetime
     * can report a different state for the same item.
     */
    @Override
    public String buildCmdKey(Cmd cmd) {
        ItemCommand command = new ItemCommand();
        command.command = "check_downloadresoure_result";
        command.itemid = cmd.itemid;
        command.parentid = cmd.parentid;
        command.isdownload = CacheManager.getInstance().getCacheState(this, cmd.itemid, cmd.changetime);
        return new Gson().toJson(command, ItemCommand.class);
    }

    /**
     * Starts a voice recording for the page and returns a JSON string with errorcode and errormsg.
     * errorcode 0 only means recording has begun. The final endrecord result arrives later through
     * finishRecord on the fragment stored here. The recorder is prepared before any check so that
     * releaseRecorder has something to free.
     */
    @Override
    public String buildCmdUrl(AbsFragment fragment, Cmd cmd) {
        recordFragment = fragment;
        initAudioUtil(null);
        Map<String, Object> result = new HashMap<>();
        Gson gson = new Gson();
        // The granted action is empty, so granting permission does not start recording. This call
        // returns errorcode 1, and the page must ask again.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermission(this, new PermissionUtils.PermissionGrantedAction() {
                @Override
                public void action() {
                }
            }, Manifest.permission.RECORD_AUDIO);
            result.put("errorcode", 1);
            result.put("errormsg", "请检查是否已开启了录音权限以及录音机是否被占用");
            return gson.toJson(result);
        }
        try {
            // A non-positive probe result is treated as a busy or blocked recorder. The recorder
            // is released before the error dialog so the device is not held.
            if (testAudio() <= 0) {
                result.put("errorcode", 1);
                result.put("errormsg", "");

                releaseRecorder();
                showErrorDialog("请检查是否已开启了录音权限以及录音机是否被占用", false);
                return gson.toJson(result);
            }
        } catch (Exception e) {
            result.put("errorcode", 1);
            result.put("errormsg", "");

            releaseRecorder();
            showErrorDialog("请检查是否已开启了录音权限以及录音机是否被占用", false);
            return gson.toJson(result);
        }
        // activityId must be set before createRecordFile, because it forms the file name and is
        // echoed in the endrecord result.
        activityId = cmd.activityid;
        File recordFile = createRecordFile();
        // A null file means creation failed, and no recording or auto-stop timer is started.
        if (recordFile != null) {
            try {
                // startRecord also schedules the automatic stop after cmd.maxduration seconds.
                startRecord(recordFile, cmd.maxduration);
                result.put("errorcode", 0);
                result.put("errormsg", "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result.put("errorcode", 1);
                result.put("errormsg", e.getMessage());
            }
        } else {
            result.put("errorcode", 1);
            result.put("errormsg", "无法创建录音文件");
        }
        return gson.toJson(result);
    }

    /**
     * Lets the page stop the recording early. finishRecord removes the pending auto-stop message,
     * so it does not run a second time.
     */
    @Override
    public void onSubmit() {
        finishRecord();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it uses the
     * main looper. Its only message ends the recording when the time limit expires.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECORD_FINISHED) {
                finishRecord();
            }
        }
    };

    /**
     * Ends the recording from either the timeout or onSubmit. It removes any queued
     * RECORD_FINISHED first, so a manual stop is not followed by a timed one. It then measures the
     * file with a MediaPlayer and sends one endrecord JSON message with duration, localpath,
     * errorcode and activityid to the fragment that started the recording.
     */
    public void finishRecord() {
        handler.removeMessages(RECORD_FINISHED);
        stopAudioRecord();
        Map<String, Object> result = new HashMap<>();
        if (recordPath != null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(recordPath);
                player.prepare();
                int duration = player.getDuration();
                // The player reports milliseconds and the page gets seconds as a float. For
                // example, 4500 ms is sent as 4.5.
                result.put("duration", duration / 1000f);
                result.put("localpath", recordPath);
                // MediaPlayer.getDuration returns -1 when the length is unknown, and that case is
                // reported as a missing audio file.
                if (duration == -1) {
                    result.put("errorcode", 1);
                    result.put("errormsg", "音频文件不存在");
                } else {
                    result.put("errorcode", 0);
                    result.put("errormsg", "");
                }
            } catch (IOException e) {
                e.printStackTrace();
                result.put("errorcode", 1);
                result.put("errormsg", "音频文件不存在");
            }
            // The player is released on both the success and the IOException paths, so each call
            // frees its native resources.
            player.release();
        } else {
            // recordPath stays null when no record file was ever created. The page still gets an
            // endrecord message, with an empty localpath.
            result.put("localpath", "");
            result.put("errorcode", 1);
            result.put("errormsg", "音频文件不存在");
        }
        result.put("command", "endrecord");
        result.put("activityid", activityId);

        // recordFragment is null when no recording was started through buildCmdUrl, and then the
        // result is dropped.
        if (recordFragment != null) {
            recordFragment.callbackJson(new Gson().toJson(result));
        }
    }

    /**
     * Recording state shared by buildCmdUrl, createRecordFile and finishRecord. activityId also
     * forms the file name, so two recordings with the same id write to the same file.
     */
    private String activityId;
    private String recordPath;
    private AbsFragment recordFragment;
    /**
     * The what-code the handler reacts to. It is removed on every finish.
     */
    private static final int RECORD_FINISHED = 0x1;

    /**
     * startMp3 comes from the superclass. The limit is given in seconds and converted to
     * milliseconds for the delayed message. For example, 60.5 becomes 60500 ms.
     */
    public void startRecord(File file, float maxduration) throws FileNotFoundException {
        startMp3(file, false);
        handler.sendEmptyMessageDelayed(RECORD_FINISHED, (long) (maxduration * 1000));
    }

    /**
     * The file lives in the app data directory and is named from activityId. An existing file is
     * reused as is. null is returned only when createNewFile throws, and recordPath is set in both
     * of the other cases.
     */
    protected File createRecordFile() {
        File file = new File(FileUtils.getDataDir(this), "record_" + activityId + ".mp3");
        if (!file.exists()) {
            try {
                file.createNewFile();
                recordPath = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            recordPath = file.getAbsolutePath();
        }
        return file;
    }

    /**
     * Sends the request to MainActivity as a tab-switch action. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing MainActivity to the front and removes the activities stacked above it, which can
     * include this one.
     */
    @Override
    public void openFragmentWithUrl(AbsFragment fragment, String viewName) {
        Intent i = new Intent(this, MainActivity.class);
        i.setAction("jalrorix.action.showTab");
        i.putExtra("viewName", viewName);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Plays a cached or downloaded audio file through the media player pool. See playAudioCmd.
     */
    @Override
    public void startCmd(Cmd cmd) {
        playAudioCmd(cmd);
    }

    /**
     * Stops a pooled audio file or changes its volume. See controlAudioCmd.
     */
    @Override
    public void stopCmd(Cmd cmd) {
        controlAudioCmd(cmd);
    }

    /**
     * Plays one of the preloaded short sounds and can vibrate. See playSoundCmd.
     */
    @Override
    public void onCmd(Cmd cmd) {
        playSoundCmd(cmd);
    }

    /**
     * Runs the WeChat authorisation from the superclass and passes the response code back to the
     * fragment that asked.
     */
    @Override
    public void updateFragmentCmd(final AbsFragment fragment, Cmd cmd) {
        authWithWeChat(cmd.oauthreq, new WxAuthCallback() {
            @Override
            public void onAuthResult(String respcode) {
                fragment.onWxAuthResult(respcode);
            }
        });
    }

    @Override
    public void startFragmentCmd(final AbsFragment fragment, Cmd cmd) {
        // The return_url is read before the asynchronous payment starts, so the callback can hand
        // it back with the result.
        final String returnUrl = cmd.payreq.get("return_url");
        payWithWeChat(cmd.payreq, new WxPayCallback() {
            @Override
            public void onPayResult(String retcode, String retmsg) {
                fragment.onPayResult(TAG_WECHAT, retcode, retmsg, returnUrl);
            }
        });
    }

    @Override
    public void stopFragmentCmd(final AbsFragment fragment, Cmd cmd) {
        // The Alipay payment reuses the WxPayCallback type. Only the tag passed to onPayResult
        // tells the two payment results apart.
        final String returnUrl = cmd.paydata.get("return_url");
        payWithAlipay(cmd.paydata, new WxPayCallback() {
            @Override
            public void onPayResult(String retcode, String retmsg) {
                fragment.onPayResult(TAG_ALIPAY, retcode, retmsg, returnUrl);
            }
        });
    }

    /**
     * Opens either a tabbed native screen or a single web screen. For tabs, the three arrays stay
     * index-aligned with cmd.tabs.items. needgrade adds the selected grade to each url. Without
     * tabs, an empty cmd.url opens nothing.
     */
    @Override
    public void handleCmdWithArgs(Cmd cmd, String nativeTitle, String nativeJson) {
        if (cmd.tabs != null && cmd.tabs.items != null) {
            String[] urls = new String[cmd.tabs.items.length];
            String[] viewNames = new String[cmd.tabs.items.length];
            String[] titles = new String[cmd.tabs.items.length];
            int j = 0;
            for (Cmd.Tab.TabItem item : cmd.tabs.items) {
                urls[j] = cmd.needgrade ? appendGrade(item.url) : item.url;
                viewNames[j] = item.view_name;
                titles[j] = item.title;
                j++;
            }
            IntentUtil.openTabs(nativeTitle, nativeJson, urls, viewNames, titles, cmd.tabs.selectindex, cmd.needcapture);
        } else {
            if (!TextUtils.isEmpty(cmd.url)) {
                IntentUtil.openWeb(cmd.needgrade ? appendGrade(cmd.url) : cmd.url, cmd.template, cmd.template_ratio, cmd.view_name, nativeTitle, nativeJson, cmd.keeplight, cmd.lighteness, cmd.needcapture);
            }
        }
    }

    /**
     * Adds the selected grade key as a query parameter. For example, "list?a=1" becomes
     * "list?a=1&grade=3" and "list" becomes "list?grade=3". With no grade selected the value is
     * empty, giving "list?grade=".
     */
    private String appendGrade(String url) {
        AppConfig.GradeOption gradeOption = PrefsUtil.getSelectedGrade(this);
        String grade = gradeOption == null ? "" : gradeOption.key;
        return url.contains("?") ? url + "&grade=" + grade : url + "?grade=" + grade;
    }

    @Override
    public String getTag() {
        return com.jalrorix.util.AppUtils.getAppTag(this);
    }

    /**
     * Registers the push token again after a share completes.
     */
    @Override
    public void onShareDone() {
        AppUtils.registerPushToken(this);
    }

    /**
     * Dispatches on cmd.name to native screens and subclass hooks.
     */
    @Override
    public void restoreCmd(Cmd cmd) {
        handleAppAction(cmd);
    }

    /**
     * Returns the active books as a JSON array, or null when there are none.
     */
    @Override
    public String getUrl() {
        return getBookListJson();
    }

    @Override
    public void openBrowser(String url) {
        openUrl(url);
    }

    /**
     * A command with a book id resynchronises that book. Any other purchase is announced as an
     * in-app local broadcast carrying product_id, which only receivers in this process see.
     */
    @Override
    public void notifyPayResult(Cmd cmd) {
        if (!TextUtils.isEmpty(cmd.bookid)) {
            BookDownloadUtils.syncBook(getApplicationContext(), cmd.sdkid, cmd.bookid, cmd.type, cmd.product_type);
        } else {
            Intent intent = new Intent("jalrorix.action.pay_result");
            intent.putExtra("product_id", cmd.product_id);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    @Override
    public void refreshService() {
        // Asks MainService to refresh the token, with the force flag set to true.
        MainService.startUpdateToken(getApplicationContext(), true);
    }

    /**
     * Starts native video playback from page JSON. The "mp4" and "title" keys must be present,
     * because a missing key gives a null element. Optional keys fall back to defaults: duration 0,
     * seektime 0, size 0, hearts_got -1, notify_url and interrupt null. interrupt is passed on as
     * raw JSON text.
     */
    @Override
    public void playVideo(final AbsFragment fragment, JsonObject json) {
        String mp4 = json.get("mp4").getAsString();
        String title = json.get("title").getAsString();
        float duration = json.has("duration") ? json.get("duration").getAsFloat() : 0f;
        boolean autoPlay = json.has("auto_play") && json.get("auto_play").getAsBoolean();
        int seekTime = json.has("seektime") ? json.get("seektime").getAsInt() : 0;
        int size = json.has("size") ? json.get("size").getAsInt() : 0;
        int heartsGot = json.has("hearts_got") ? json.get("hearts_got").getAsInt() : -1;
        String notifyUrl = json.has("notify_url") ? json.get("notify_url").getAsString() : null;
        String interrupt = json.has("interrupt") ? json.get("interrupt").getAsJsonObject().toString() : null;
        // The float duration is truncated to whole seconds, so 12.7 becomes 12. The callback hands
        // extra to the fragment before data, in a different order from its own parameters.
        onVideoPlay(mp4, title, autoPlay, seekTime, (int) duration, size, heartsGot, notifyUrl, interrupt, new AbsEvalActivity.VideoPlayCallback() {
            @Override
            public void onVideoResult(String url, String data, boolean completed, String extra) {
                fragment.onVideoResult(url, extra, data, completed);
            }
        });
    }

    @Override
    public void startScanner(final AbsFragment fragment) {
        // Opens the superclass scanner and returns the result text and type to the requesting
        // fragment.
        onStartScanner(new BaseActivity.ScannerCallback() {
            @Override
            public void onScannerResult(String result, String type) {
                fragment.onScanResult(result, type);
            }
        });
    }

    @Override
    public void fetchUserInfo(final AbsFragment fragment) {
        // Fetches the current user from the superclass and passes the five fields on unchanged.
        requestUserInfo(new UserInfoCallback() {
            @Override
            public void onUserInfo(String userId, String nickName, String headImage, String phone, String imUser) {
                fragment.onUserInfo(userId, nickName, headImage, phone, imUser);
            }
        });
    }

    @Override
    public void syncConfig() {
        // Prefetches the system config using the application context, so the task does not hold
        // this activity.
        SysConfigTask.prefetchSysConfig(getApplicationContext());
    }

    @Override
    public void showPhotos(Cmd cmd) {
        openPhotoView(cmd);
    }

    @Override
    public void uploadImagesCmd(Cmd cmd) {
        // Uploads the given paths with the helper left by an earlier pick. If no pick happened
        // yet, uploadImages only shows a toast.
        uploadImages(cmd.images, cmd.url);
    }

    /**
     * Picks images and uploads them, ignoring taps less than a second after the previous one. An
     * OSS token selects direct OSS upload, a url selects upload to that url, and a command with
     * neither does nothing. The helper stored by the start methods receives the picker result in
     * onActivityResult.
     */
    @Override
    public void pickImages(final AbsFragment fragment, Cmd cmd) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (cmd.oss_token != null) {
            startOssImagePick(cmd.obj_id, cmd.site, cmd.max_upload, cmd.width, cmd.height, cmd.oss_token, new ImgUploadHelper.OssUploadCallback() {
                @Override
                public void onUploaded(String objectId, String objectKey, String site, String localPath, String origin, String classic, String large, String thumb, int width, int height, long size) {
                    // Builds two address strings from the upload result. For site "s", key
                    // "k.jpg", 800x600 and 1234 bytes, the url is "s/k.jpg?800x600" and the name
                    // is "/k.jpg?800x600@1234".
                    fragment.onImageUploaded(objectId, site + "/" + objectKey + "?" + width + "x" + height, objectKey, localPath,
                            "/" + objectKey + "?" + width + "x" + height + "@" + size, origin, classic, large, thumb);
                }
            });
        } else if (!TextUtils.isEmpty(cmd.url)) {
            startImagePick(cmd.obj_id, cmd.max_upload, cmd.width, cmd.height, cmd.url, new ImgUploadHelper.UploadCallback() {
                @Override
                public void onUploaded(String fileId, String imgUrl, String localPath, String imgName, String origin, String classic, String large, String thumb) {
                    fragment.onImageUploaded(fileId, imgUrl, "", localPath, imgName, origin, classic, large, thumb);
                }
            });
        }
    }

    @Override
    public void handleBookId(String bookId) {
        // Cancels any download of this book (with the flag false) before posting BookIdEvent to
        // EventBus subscribers.
        BookDownloadUtils.cancelDownload(this, bookId, false);
        EventBus.getDefault().post(new BookIdEvent(bookId));
    }

    @Override
    public void updateBooks(List<HashMap<String, String>> list) {
        // Each map goes through a Gson round trip into a BookItem, so the map keys must match
        // BookItem's JSON field names. Unknown keys are dropped.
        for (HashMap<String, String> map : list) {
            String json = new Gson().toJson(map);
            BookDownloadUtils.addBook(this, new Gson().fromJson(json, BookItem.class));
        }
    }

    @Override
    public void downloadFragmentCmd(AbsFragment fragment, Cmd cmd) {
        // Caches a page resource. recache forces a fresh download even when a cached copy exists.
        downloadResource(fragment, cmd.url, cmd.recache);
    }

    /**
     * A true "screenshot" flag shares a capture of the screen. Otherwise the five string keys
     * url_image, url_link, share_title, share_friend and share_content must all be present, and
     * the result goes back to the calling fragment.
     */
    @Override
    public void shareFragment(final AbsFragment fragment, String type, JsonObject json) {
        JsonElement screenshot = json.get("screenshot");
        if (screenshot != null && screenshot.getAsBoolean()) {
            captureAndShare();
        } else {
            showShare(type, false, null, json.get("url_image").getAsString(), json.get("url_link").getAsString(),
                    json.get("share_title").getAsString(), json.get("share_friend").getAsString(),
                    json.get("share_content").getAsString(), false, null, new BaseActivity.ShareCallback() {
                        @Override
                        public void onShareResult(boolean success, String message) {
                            fragment.onShareResult(success, message);
                        }
                    });
        }
    }

    /**
     * Sends a share result to the hosted fragment rather than to a caller, so webFragment must
     * already be set.
     */
    public void notifyShareResult(boolean success, String message) {
        webFragment.onShareResult(success, message);
    }

    /**
     * Captures the current screen and writes it into the public Downloads folder under one fixed
     * name, so each capture replaces the previous file before the share dialog opens. A failed
     * capture only shows a toast.
     */
    protected void captureAndShare() {
        com.tarek360.instacapture.Instacapture.capture(this, new com.tarek360.instacapture.listener.SimpleScreenCapturingListener() {
            @Override
            public void onCaptureFailed(Throwable e) {
                toast("截图失败");
            }

            @Override
            public void onCaptureComplete(Bitmap bitmap) {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_share_bmp");
                ImageUtils.saveBitmap(bitmap, 85, file);
                showShareImage(file);
            }

            @Override
            public void onCaptureStarted() {
            }
        });
    }

    /**
     * Maps cmd.name to navigation or to a protected hook. Unrecognised names are ignored. cmd.name
     * must not be null, because switching on a null String throws NullPointerException. Many cases
     * call empty hooks that only a subclass gives behaviour.
     */
    private void handleAppAction(Cmd cmd) {
        switch (cmd.name) {
            case "readbook":
                readBook(cmd);
                break;
            case "read_picbook_eval":
                readPicBookEval(cmd);
                break;
            case "openbook":
                BookDownloadUtils.openBookById(this, cmd.bookid);
                break;
            case "opentape":
                // The tape, click-read and jxb variants differ only in the flags they pass. Tape
                // sets clickRead false. Click-read takes evaluation from oral_test_ready equal to
                // 1. Jxb forwards the command's product type and simple flag instead of "A" and
                // false.
                openBookFromIntent(false, cmd.experience, cmd.evaluation, "A", false, cmd.alert_info);
                break;
            case "openclickread":
                openBookFromIntent(true, cmd.experience, cmd.oral_test_ready == 1, "A", false, cmd.alert_info);
                break;
            case "openjxb":
                openBookFromIntent(true, cmd.experience, cmd.evaluation, cmd.product_type, cmd.simple, cmd.alert_info);
                break;
            case "freeclick":
                // For free click reading, cmd.url is passed as the work id to load.
                loadAndOpenBook(cmd.forcetape, cmd.url, cmd.experience, cmd.oral_test_ready == 1);
                break;
            case "freeaudio":
                playOnlineAudio(cmd.url);
                break;
            case "openclock":
                openClockSetting(cmd.bookid);
                break;
            // "clickread" and "tape" share one handler, which chooses the list from cmd.type.
            case "clickread":
            case "tape":
                openClickRead(cmd.type, cmd.ctype);
                break;
            case "createstoryshow":
                createStoryShow(cmd);
                break;
            case "createvideoshow":
                createVideoShow(cmd);
                break;
            case "openmyshow":
                openMyShow(cmd.myshowtype);
                break;
            case "openfanshowsetting":
                openFanshowSetting();
                break;
            case "kefu":
                openKefu(cmd);
                break;
            case "createpicbook":
                createPicBook(cmd);
                break;
            case "video_check":
                checkVideo(cmd.video_mp4_url);
                break;
            case "video_dub":
                openVideoDub(cmd);
                break;
            case "openim":
                openIm(cmd);
                break;
            case "myorderbook":
                openMyBooks();
                break;
            case "openim_grp":
                openImGroup(cmd);
                break;
            case "quit_im_grp":
                quitImGroup(cmd.group_id);
                break;
            case "openlive":
                openLive(cmd);
                break;
            case "openvodlive":
                openVodLive(cmd);
                break;
            case "openfile":
                openFile(cmd);
                break;
            case "opencachedir":
                openOfflineCache();
                break;
            case "medal_receive":
                // medal_msg is a JSON string that must parse to an object, or the parser throws
                // here.
                showMedal(new JsonParser().parse(cmd.medal_msg).getAsJsonObject());
                break;
            case "creator_zone":
                openCreation(cmd);
                break;
            default:
                break;
        }
    }

    /**
     * Passes only the url to the creation screen.
     */
    private void openCreation(Cmd cmd) {
        Intent intent = new Intent(this, CreationActivity.class);
        intent.putExtra("url", cmd.url);
        startActivity(intent);
    }

    protected void openOfflineCache() {
        startActivity(new Intent(this, OfflineCacheActivity.class));
    }

    private void playOnlineAudio(String url) {
        openPlayOnlineAudio(url);
    }

    /**
     * A logged-out user is sent to login and not to the profile screen. openMyBooks below follows
     * the same rule.
     */
    private void openFanshowSetting() {
        if (com.jalrorix.util.AppUtils.isLogin(this)) {
            startActivity(new Intent(this, UserInfoActivity.class));
        } else {
            login();
        }
    }

    private void openMyBooks() {
        if (com.jalrorix.util.AppUtils.isLogin(this)) {
            startActivity(new Intent(this, BookMainActivity.class));
        } else {
            login();
        }
    }

    /**
     * Forwards the support contact fields with a null last argument.
     */
    protected void openKefu(Cmd cmd) {
        startKefu(cmd.scene, cmd.phonenum, cmd.kefu_message, cmd.robot_message, cmd.myorder_url, null);
    }

    private void openClockSetting(String bookid) {
        Intent i = new Intent(this, ClockSettingActivity.class);
        i.putExtra("bookid", bookid);
        startActivity(i);
    }

    /**
     * Opens the book named by this activity's own launch intent ("bookId" extra), not by the
     * command. Without that extra the call does nothing. Alert info, when given, is parsed from
     * JSON, tied to the book id and stored with insertOrReplace, so a second open replaces the
     * earlier alert for that book.
     */
    protected void openBookFromIntent(boolean clickRead, boolean experience, boolean evaluation, String productType, boolean isSimple, JsonElement alert) {
        final String bookId = getIntent().getStringExtra("bookId");
        if (bookId != null) {
            if (alert != null) {
                BookAlertInfo bookAlertInfo = new Gson().fromJson(alert.toString(), BookAlertInfo.class);
                bookAlertInfo.bookid = bookId;
                Log.i("AbsWebViewActivity", "onOpenBook: " + bookAlertInfo);
                BookManager.getInstance().getDaoSession(this).getBookAlertInfoDao().insertOrReplace(bookAlertInfo);
            }
            openCheckToken(bookId, clickRead, experience, evaluation, productType, isSimple);
        }
    }

    /**
     * Every flag is passed on as an intent extra. CheckTokenActivity decides what opens next.
     */
    private void openCheckToken(String workId, boolean clickRead, boolean experience, boolean evaluation, String productType, boolean isSimple) {
        Intent intent = new Intent(this, CheckTokenActivity.class);
        intent.putExtra("workId", workId);
        intent.putExtra("clickRead", clickRead);
        intent.putExtra("experience", experience);
        intent.putExtra("evaluation", evaluation);
        intent.putExtra("product_type", productType);
        intent.putExtra("simple", isSimple);
        startActivity(intent);
    }

    /**
     * An empty type or "schoolbook" opens the school-book list, "referencebook" opens the grade
     * list, and "mybook" opens the user's books filtered by ctype. Any other type does nothing.
     */
    private void openClickRead(String type, String ctype) {
        if (TextUtils.isEmpty(type) || "schoolbook".equals(type)) {
            Intent intent = new Intent(this, ClickReadListActivity.class);
            intent.putExtra("type", "schoolbook");
            startActivity(intent);
        } else if ("referencebook".equals(type)) {
            Intent intent = new Intent(this, GradeListActivity.class);
            intent.putExtra("type", "referencebook");
            startActivity(intent);
        } else if ("mybook".equals(type)) {
            Intent intent = new Intent(this, BookMainActivity.class);
            intent.putExtra("ctype", ctype);
            startActivity(intent);
        }
    }

    /**
     * Loads book info on the io scheduler and handles it on the main thread. Only the first
     * returned book is saved and opened. An empty list just hides the progress in onComplete.
     * forceTape inverts the click-read flag, so tape mode opens without click reading.
     */
    private void loadAndOpenBook(final boolean forceTape, String workId, final boolean experience, final boolean evaluation) {
        if (!NetworkUtils.isAvailable(this)) {
            toast("无网络，请检查网络连接");
            return;
        }
        showProgress("正在加载数据...");
        // Converting with BackpressureStrategy.LATEST keeps only the newest list if results arrive
        // faster than the main thread takes them.
        final Flowable<List<BookItem>> flowable = BookDownloadUtils.loadBookInfoRx(this, workId).toFlowable(BackpressureStrategy.LATEST);
        flowable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<List<BookItem>>() {
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        hideProgress();
                        toast("加载失败，请重试");
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                    }

                    @Override
                    public void onNext(List<BookItem> bookItems) {
                        if (bookItems.size() > 0) {
                            BookItem bookItem = bookItems.get(0);
                            BookManager.getInstance().saveBook(AbsWebViewActivity.this, bookItem);
                            openCheckToken(bookItem.bookid, !forceTape, experience, evaluation, null, false);
                        }
                    }
                });
    }

    /**
     * Loads the active books and serialises them with Gson. An empty list returns null, not "[]".
     */
    private String getBookListJson() {
        List<BookItem> bookItems = BookManager.getInstance().loadActiveBooks(this);
        if (!bookItems.isEmpty()) {
            Gson gson = new Gson();
            return gson.toJson(bookItems);
        }
        return null;
    }

    /**
     * Forces a reload of the hosted page. Nothing happens before a fragment is set.
     */
    protected void reloadWebView() {
        if (webFragment != null) {
            webFragment.reload(true);
        }
    }

    /**
     * Playback overlay views. They stay null until initAudioControl runs, and which of them exist
     * depends on the layout type chosen, so every later use checks for null.
     */
    private View audioControlView;
    private SeekBar seekBar;
    private ImageButton simplePlayPauseButton, playPauseButton;
    private TextView currentTimeView, durationView;
    private ImageButton previousButton, nextButton, modeButton;
    /**
     * The seek bar's max is 1000, so its progress is a fraction in thousandths of the track. For
     * example, a 200000 ms track at progress 250 seeks to 50000 ms.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While the user drags, playUpdate stops moving the thumb, so it does not jump under
            // the finger.
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
            long currentTimeMillis = SystemClock.elapsedRealtime();
            // Seeks less than 500 ms after the previous one are dropped. The bar snaps back on the
            // next playUpdate.
            if (currentTimeMillis - lastSeekTime > 500) {
                lastSeekTime = currentTimeMillis;
                long seekPosition = getExoUtil().getPlayer().getDuration() * seekBar.getProgress() / 1000;
                getExoUtil().seekTo(seekPosition);
            }
        }
    };
    /**
     * Shared by the four buttons of the full layout and told apart by view id.
     */
    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.audio_previous) {
                playPrevious();
            } else if (v.getId() == R.id.audio_playpause) {
                playPause();
            } else if (v.getId() == R.id.audio_next) {
                playNext();
            } else if (v.getId() == R.id.audio_mode) {
                toggleMode();
            }
        }
    };
    private boolean isSeeking;
    private long lastSeekTime;

    /**
     * Builds the playback overlay once. Later calls with a different type reuse the first view.
     * "simple" gives play/pause only, "wordread" gives a seek bar and play/pause, and any other
     * type gives the full bar with previous, next and mode. The view fills the window through
     * addContentView. type must be non-null, because equals is called on it.
     */
    private void initAudioControl(String type) {
        if (audioControlView == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (type.equals("simple")) {
                audioControlView = LayoutInflater.from(this).inflate(R.layout.layout_audio_control_simple_playpause, null);
                simplePlayPauseButton = audioControlView.findViewById(R.id.audio_simple_playpause);
                simplePlayPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPause();
                    }
                });
                // These flags decide which buttons the lock-screen notification and the AudioEvent
                // replies advertise.
                showPrevNext = false;
                showMode = false;
            } else if (type.equals("wordread")) {
                audioControlView = LayoutInflater.from(this).inflate(R.layout.layout_audio_control_simple, null);
                currentTimeView = audioControlView.findViewById(R.id.audio_current);
                durationView = audioControlView.findViewById(R.id.audio_duration);
                seekBar = audioControlView.findViewById(R.id.audio_seekbar);
                playPauseButton = audioControlView.findViewById(R.id.audio_playpause);
                // A max of 1000 matches the per-thousand progress that playUpdate computes.
                seekBar.setMax(1000);
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPause();
                    }
                });
                showPrevNext = true;
                showMode = true;
            } else {
                audioControlView = LayoutInflater.from(this).inflate(R.layout.layout_audio_control, null);
                currentTimeView = audioControlView.findViewById(R.id.audio_current);
                durationView = audioControlView.findViewById(R.id.audio_duration);
                seekBar = audioControlView.findViewById(R.id.audio_seekbar);
                previousButton = audioControlView.findViewById(R.id.audio_previous);
                playPauseButton = audioControlView.findViewById(R.id.audio_playpause);
                nextButton = audioControlView.findViewById(R.id.audio_next);
                modeButton = audioControlView.findViewById(R.id.audio_mode);
                seekBar.setMax(1000);
                seekBar.setOnSeekBarChangeListener(seekBarListener);
                previousButton.setOnClickListener(audioClickListener);
                playPauseButton.setOnClickListener(audioClickListener);
                nextButton.setOnClickListener(audioClickListener);
                modeButton.setOnClickListener(audioClickListener);
                showPrevNext = true;
                showMode = true;
            }
            // The lock screen is set up right after the overlay is first added, because both need
            // the audio fragment chosen by openAudio.
            addContentView(audioControlView, layoutParams);
            registerLockScreen();
        }
    }

    /**
     * Starts true and is cleared on registration, so the receiver and service are set up at most
     * once per activity.
     */
    private boolean lockScreenPending = true;

    /**
     * Needs an audio fragment with a non-empty title. It then registers the control receiver for
     * four actions, shows the default cover, loads the page's cover, saves lock-screen type 1002
     * and starts LockScreenService. onDestroy undoes the receiver and the service.
     */
    private void registerLockScreen() {
        if (lockScreenPending && audioFragment != null && !TextUtils.isEmpty(audioFragment.getAudioTitle())) {
            lockScreenPending = false;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("play_pause");
            intentFilter.addAction("previous");
            intentFilter.addAction("next");
            intentFilter.addAction("clear");
            lockScreenReceiver = new PlaybackControlReceiver();
            registerReceiver(lockScreenReceiver, intentFilter);

            // The default cover is used until the asynchronous page image arrives, so
            // notifications never lack a bitmap.
            coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_cover);
            loadCoverImage();
            PrefUtils.setLockScreenType(this, 1002);

            lockScreenIntent = new Intent(this, LockScreenService.class);
            startService(lockScreenIntent);
        }
    }

    /**
     * Reads the first image's src from the page with evaluateJavascript, which needs API 19
     * (KITKAT). The result arrives JSON-encoded with surrounding quotes, which are stripped before
     * Glide loads it. For example, "\"a.png\"" becomes a.png.
     */
    private void loadCoverImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getWebFragment() != null) {
            getWebFragment().getWebView().evaluateJavascript("document.images[0].src", new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    loadCoverUrl((String) value);
                }

                public void loadCoverUrl(String url) {
                    Glide.with(AbsWebViewActivity.this).asBitmap().load(url.replaceAll("\"", "")).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showCover(resource, transition);
                        }

                        public void showCover(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The notification is refreshed only while the title and receiver are
                            // still present. The loaded bitmap replaces coverBitmap for later
                            // notifications and state replies.
                            if (audioFragment != null && !TextUtils.isEmpty(audioFragment.getAudioTitle()) && lockScreenReceiver != null) {
                                PlaybackNotification.show(AbsWebViewActivity.this, true, showPrevNext, showMode, bitmap, audioFragment.getAudioTitle());
                                coverBitmap = bitmap;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Set by openAudio and passed back to the fragment's switchAudio. The fragment decides which
     * track comes next from this index.
     */
    private AbsFragment audioFragment;
    private int currentIndex;
    private boolean showPrevNext;
    private boolean showMode;
    private PlaybackControlReceiver lockScreenReceiver;
    private Intent lockScreenIntent;
    private Bitmap coverBitmap;
    /**
     * Mirrors the last playing state, so audioPlayEvent can report it when the lock screen asks.
     */
    private boolean isPlaying;

    /**
     * Asks the audio fragment for the track before currentIndex. playNext asks for the one after.
     */
    private void playPrevious() {
        if (audioFragment != null) {
            audioFragment.switchAudio(currentIndex, false);
        }
    }

    private void playNext() {
        if (audioFragment != null) {
            audioFragment.switchAudio(currentIndex, true);
        }
    }

    /**
     * allowMobileData survives until the activity ends. lastClickTime backs the one-second guard
     * in pickImages.
     */
    private boolean allowMobileData;
    private long lastClickTime;

    /**
     * This interface callback and those that follow, up to handleFragmentCmd, do nothing here.
     * resolveUrl and getExtra return null.
     */
    @Override
    public void hideCmd(Cmd cmd) {

    }

    @Override
    public void updateFragmentWithError(Exception e) {

    }

    @Override
    public void showJsonDialog(JsonObject json) {

    }

    @Override
    public void showMessageWithArgs(String name, String url, String checkUrl) {

    }

    @Override
    public void eventWithArgs(String type, String data, String callbackUrl) {

    }

    @Override
    public void onQuestionEvent(String s1, String s2, String s3) {

    }

    @Override
    public String resolveUrl(String groupId) {
        return null;
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void handleFragmentCmd(AbsFragment fragment, Cmd cmd) {

    }

    /**
     * NORMAL plays a track once, REPEAT loops it through ExoPlayer, and CONTINUE advances to the
     * next track when playback ends (see playStateChange).
     */
    private enum Mode {NORMAL, REPEAT, CONTINUE}

    private Mode playMode = Mode.NORMAL;

    /**
     * Cycles NORMAL to REPEAT to CONTINUE and back to NORMAL on each press.
     */
    private void toggleMode() {
        if (playMode == Mode.NORMAL) {
            setMode(Mode.REPEAT);
        } else if (playMode == Mode.REPEAT) {
            setMode(Mode.CONTINUE);
        } else {
            setMode(Mode.NORMAL);
        }
    }

    /**
     * Reached only from the full layout's mode button, which is the only layout that creates
     * modeButton. CONTINUE keeps ExoPlayer's repeat off and relies on the STATE_ENDED handler to
     * switch tracks.
     */
    private void setMode(Mode mode) {
        playMode = mode;
        if (mode == Mode.REPEAT) {
            toast("复读模式");
            modeButton.setImageResource(R.drawable.ic_mode_repeat);
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_ONE);
        } else if (mode == Mode.CONTINUE) {
            toast("连读模式");
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            modeButton.setImageResource(R.drawable.ic_mode_continue);
        } else {
            toast("正常模式");
            getExoUtil().getPlayer().setRepeatMode(Player.REPEAT_MODE_OFF);
            modeButton.setImageResource(R.drawable.ic_mode_normal);
        }
    }


    /**
     * audioType is the layout type from the latest openAudio call and controls progress callbacks.
     * evalContent holds the text being evaluated and is stamped onto engine results.
     */
    private String audioType;
    private String evalContent;

    /**
     * Only changes visibility. Playback continues while the bar is hidden.
     */
    private void hideAudioControl() {
        if (audioControlView != null) {
            audioControlView.setVisibility(View.GONE);
        }
    }

    private void showAudioControl() {
        if (audioControlView != null) {
            audioControlView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the bar and puts "-:-" placeholders until the first playUpdate of the new track.
     */
    private void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        if (currentTimeView != null) {
            currentTimeView.setText("-:-");
        }
        if (durationView != null) {
            durationView.setText("-:-");
        }
    }

    /**
     * lastPosition limits how often progress is reported to the page. The pending fields remember
     * the last pooled audio request, so onResume can replay it.
     */
    private String currentTimeText, totalTimeText;
    private long lastPosition;
    private String pendingAudioPath;
    private int pendingRepeat;
    private float pendingVolume;

    /**
     * Called with player times in milliseconds. It turns them into per-thousand bar values, text
     * times and a lock-screen event. For example, position 30000, buffered 60000 and duration
     * 120000 give progress 250 and secondary 500. A zero or negative duration gives 0 for both.
     */
    @Override
    public void playUpdate(long position, long bufferedPosition, long duration) {
        int progress, secondaryProgress;
        if (duration <= 0) {
            progress = 0;
        } else {
            progress = (int) (position * 1000 / duration);
        }
        if (duration <= 0) {
            secondaryProgress = 0;
        } else {
            secondaryProgress = (int) (bufferedPosition * 1000 / duration);
        }
        if (seekBar != null) {
            seekBar.setSecondaryProgress(secondaryProgress);
        }
        currentTimeText = com.jalrorix.util.AppUtils.formatDuration((int) position);
        totalTimeText = com.jalrorix.util.AppUtils.formatDuration((int) duration);
        // The page hears about progress only for clickread and wordread, and only after a move of
        // more than a second in either direction. For example, from a last report at 0, a position
        // of 1500 is sent, and 2200 is not, being only 700 ms later.
        if (audioFragment != null && Math.abs(position - lastPosition) > 1000 && ("clickread".equals(audioType) || "wordread".equals(audioType))) {
            lastPosition = position;
            audioFragment.onAudioProgress(position, audioUrl);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
        if (durationView != null) {
            durationView.setText(totalTimeText);
        }
        // Skipped while dragging and while the duration is 0, so the thumb does not jump.
        if (seekBar != null && !isSeeking && duration != 0) {
            seekBar.setProgress(progress);
        }
        // One AudioEvent instance is reused and posted on every update instead of allocating a new
        // one.
        if (lockScreenEvent == null) {
            lockScreenEvent = new AudioEvent(10, 1002);
        }
        lockScreenEvent.currentTime = currentTimeText;
        lockScreenEvent.totalTime = totalTimeText;
        lockScreenEvent.progress = progress;
        EventBus.getDefault().post(lockScreenEvent);
    }

    private int playState;
    private AudioEvent lockScreenEvent;

    /**
     * Keeps page, buttons and lock screen in step with ExoPlayer. READY reports "play" or "pause"
     * from playWhenReady. ENDED reports "stop" only on the first change into that state. In
     * CONTINUE mode, ENDED also moves to the next track. The lock screen gets event 3 or 2 and a
     * fresh notification only once its receiver exists.
     */
    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        boolean isPlaying = playbackState == Player.STATE_READY && playWhenReady;
        if (audioFragment != null && audioUrl != null) {
            if (playbackState == Player.STATE_READY) {
                audioFragment.notifyUrlState(audioUrl, playWhenReady ? "play" : "pause");
            } else if (playbackState == Player.STATE_ENDED && playState != playbackState) {
                audioFragment.notifyUrlState(audioUrl, "stop");
            }
        }
        // Stored after the comparison above, so the next callback compares against this state.
        playState = playbackState;
        if (simplePlayPauseButton != null) {
            simplePlayPauseButton.setImageResource(isPlaying ? R.drawable.ic_player_pause_dark : R.drawable.ic_player_play_dark);
        }
        if (playPauseButton != null) {
            playPauseButton.setImageResource(isPlaying ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        }
        if (playbackState == Player.STATE_ENDED && playMode == Mode.CONTINUE && audioFragment != null) {
            audioFragment.switchAudio(currentIndex, true);
        }
        if (audioFragment != null && !TextUtils.isEmpty(audioFragment.getAudioTitle()) && lockScreenReceiver != null) {
            this.isPlaying = isPlaying;
            EventBus.getDefault().post(new AudioEvent(isPlaying ? 3 : 2, 1002));
            PlaybackNotification.show(this, isPlaying, showPrevNext, showMode, coverBitmap, audioFragment.getAudioTitle());
        }
    }

    @Override
    public void playError(ExoPlaybackException error) {
        super.playError(error);
        // Reports "playerror" for the url the page asked for, after the superclass handles the
        // error.
        if (audioFragment != null && audioUrl != null) {
            audioFragment.notifyUrlState(audioUrl, "playerror");
        }
    }

    /**
     * Keeps the url as the page sent it, even when a local file is played, so state and progress
     * messages match the page's own key.
     */
    private String audioUrl;

    /**
     * Chooses a source and starts ExoPlayer. Without an itemid it uses the generic cache file for
     * the url and deletes it if empty. With an itemid it uses the offline-cache file only when
     * CacheManager reports state "2" and a record exists. Otherwise it streams the url.
     * Non-numeric begin or end times make Float.valueOf throw NumberFormatException.
     */
    private void openAudio(final AbsFragment fragment, String url, int index, String begintime, String endtime, String type, String itemid, String changetime) {
        File file = null;
        audioFragment = fragment;

        if (TextUtils.isEmpty(itemid)) {
            file = FileUtils.getCacheFile(this, url);
            if (file.exists() && FileUtils.isEmptyFile(file)) {
                file.delete();  //删除空文件,如果有的话
            }
        } else {
            String cacheState = CacheManager.getInstance().getCacheState(this, itemid, changetime);
            if ("2".equals(cacheState)) {
                CacheItem item = CacheManager.getInstance().getCacheEntity(this, itemid);
                if (item != null) {
                    file = new File(item.filePath);
                }
            }
        }

        audioUrl = url;
        currentIndex = index;
        this.audioType = type;

        // "clickread" and an empty type play without an overlay bar. Every other type creates or
        // reuses the bar and clears its progress.
        if (!TextUtils.isEmpty(type) && !type.equals("clickread")) {
            initAudioControl(type);
            resetProgress();
        }
        float begin, end;
        if (TextUtils.isEmpty(begintime)) {
            begin = 0;
        } else {
            begin = Float.valueOf(begintime);
        }
        if (TextUtils.isEmpty(endtime)) {
            end = 0;
        } else {
            end = Float.valueOf(endtime);
        }
        Uri uri;
        if (file != null && file.exists()) {
            uri = Uri.fromFile(file);
        } else {
            uri = Uri.parse(url);
        }
        // Clip bounds are seconds. "1.5" and "3.25" play 1500 to 3250 ms. When both are empty or
        // zero the whole file plays. A single missing bound is treated as 0.
        if (begin == 0 && end == 0) {
            getExoUtil().play(uri);
        } else {
            getExoUtil().playClip(uri, (long) (begin * 1000), (long) (end * 1000));
        }
    }

    private void controlAudio(String operation, String operationUrl) {
        // play and pause only change playWhenReady, stop halts the player, and hide and show only
        // change the bar's visibility. Other operations are ignored.
        switch (operation) {
            case "play":
                getExoUtil().setPlayWhenReady(true);
                break;
            case "pause":
                getExoUtil().setPlayWhenReady(false);
                break;
            case "stop":
                getExoUtil().stop();
                break;
            case "hide":
                hideAudioControl();
                break;
            case "show":
                showAudioControl();
                break;
        }
    }

    /**
     * soundIds maps the command ids 1001 to 1003 to the SoundPool ids returned when onCreate
     * loaded the raw resources.
     */
    private SoundPool soundPool;
    private SparseIntArray soundIds = new SparseIntArray();

    /**
     * The loop count follows SoundPool: 0 plays once and -1 loops until stopped.
     */
    private void playSound(int id, int repeat) {
        //第一个参数id，即传入池中的顺序，第二个和第三个参数为左右声道，第四个参数为优先级，
        // 第五个为循环次数，第6个播放速度
        soundPool.play(soundIds.get(id), 1, 1, 0, repeat, 1);
    }

    /**
     * Keyed by file path, so stop and volume commands must build the same path that playback used.
     */
    private MediaPlayerPool mediaPlayerPool;

    /**
     * Records the request before playing, so onPause can stop it and onResume can start it again.
     */
    private void playAudio(String filepath, int repeat, float volume) {
        pendingAudioPath = filepath;
        pendingRepeat = repeat;
        pendingVolume = volume;
        mediaPlayerPool.play(filepath, repeat, volume);
    }

    private void stopAudio(String filepath, boolean clear) {
        mediaPlayerPool.stop(filepath);
        // clear=false is used by onPause so the path survives for onResume. An explicit stop
        // clears it, and the sound is not resumed.
        if (clear) {
            pendingAudioPath = null;
        }
    }

    private void setAudioVolume(String filepath, float volume) {
        mediaPlayerPool.setVolume(filepath, volume);
    }

    /**
     * Plays page audio from the url's cache file and downloads it first when missing. The download
     * result is ignored once the activity is finishing. Without a network and without a cached
     * file, only a toast is shown.
     */
    private void playAudioCmd(Cmd cmd) {
        if (TextUtils.isEmpty(cmd.url)) {
            return;
        }
        // repeats counts total plays, so repeats 3 gives 2 extra loops. A value of 0 or below
        // gives -1, an endless loop.
        final int loop = cmd.repeats > 0 ? cmd.repeats - 1 : -1;
        final File file = FileUtils.getCacheFile(this, cmd.url);
        final float volume = cmd.volume;
        if (file.exists()) {
            playAudio(file.getAbsolutePath(), loop, volume);
        } else {
            if (!NetworkUtils.isAvailable(this)) {
                toast("当前无网络");
                return;
            }
            AppUtils.downloadFile(this, cmd.url, file.getAbsolutePath(), new AppUtils.DownloadListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(long current, long total) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onResult(boolean success) {
                    if (!isFinishing()) {
                        if (success) {
                            playAudio(file.getAbsolutePath(), loop, volume);
                        } else {
                            toast("下载资源出错");
                        }
                    }
                }
            });
        }
    }

    private void controlAudioCmd(Cmd cmd) {
        // Uses the same cache-path mapping as playAudioCmd, so the command reaches the pool entry
        // started for that url. Operations other than stop and volume do nothing.
        File file = FileUtils.getCacheFile(this, cmd.url);
        if ("stop".equals(cmd.operation)) {
            stopAudio(file.getAbsolutePath(), true);
        } else if ("volume".equals(cmd.operation)) {
            setAudioVolume(file.getAbsolutePath(), cmd.volume);
        }
    }

    private void playSoundCmd(Cmd cmd) {
        // Uses the same repeats-to-loop rule as playAudioCmd. A soundid of 0 plays nothing, and
        // vibration does not depend on the sound.
        int loop = cmd.repeats > 0 ? cmd.repeats - 1 : -1;
        if (cmd.soundid != 0) {
            playSound(cmd.soundid, loop);
        }
        if (cmd.vibrate) {
            vibrator();
        }
    }

    private void installApp(final Cmd cmd) {
        // Only commands whose platform text contains "android" get the dialog. All others show an
        // unsupported message.
        if (TextUtils.isEmpty(cmd.platform) || !cmd.platform.contains("android")) {
            toast(getString(R.string.app_not_support));
            return;
        }
        showAppDialog(cmd.download_url, cmd.pack_name, cmd.app_name, cmd.company, cmd.icon, cmd.version, cmd.brief, cmd.v, cmd.auto_open);
    }

    /**
     * The file name is derived from the url with CacheKeyUtil.keyOf, so the same url finds the
     * same apk across sessions, and the dialog then offers install instead of download.
     */
    private File getDownloadFile(String downloadUrl) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), CacheKeyUtil.keyOf(downloadUrl));
    }

    /**
     * Shows the app dialog in one of three states: installed (open), already downloaded (install)
     * or not present (download with progress). With autoOpen an installed app launches at once and
     * no dialog is shown.
     */
    private void showAppDialog(final String downloadUrl, final String packageName, String name, String company, String icon, String version, String brief, String varify, boolean autoOpen) {
        if (autoOpen && com.jalrorix.util.AppUtils.isInstalled(this, packageName)) {
            com.jalrorix.util.AppUtils.launchApp(this, packageName);
            return;
        }

        final File file = getDownloadFile(downloadUrl);
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_download_dialog, null);
        ImageView iconView = customView.findViewById(R.id.app_icon);
        TextView nameView = customView.findViewById(R.id.app_name);
        TextView companyView = customView.findViewById(R.id.app_author);
        TextView versionView = customView.findViewById(R.id.app_version);
        TextView varifyView = customView.findViewById(R.id.app_varify);
        TextView infoView = customView.findViewById(R.id.app_info);
        ImageView closeView = customView.findViewById(R.id.close_icon);
        final ProgressButton progressBar = customView.findViewById(R.id.app_progress);

        nameView.setText(name);
        // The verification line is shown only when text is given. Otherwise it keeps the layout's
        // default visibility.
        if (!TextUtils.isEmpty(varify)) {
            varifyView.setVisibility(View.VISIBLE);
            varifyView.setText(varify);
        }

        companyView.setText(getString(R.string.app_author, company));
        versionView.setText(getString(R.string.app_version, version));
        infoView.setText(getString(R.string.app_info, brief));
        Glide.with(this).load(icon).into(iconView);

        // Not cancelable, so only the action button or the close icon dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(customView).setCancelable(false).create();
        if (com.jalrorix.util.AppUtils.isInstalled(this, packageName)) {
            progressBar.setText(R.string.app_open);
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.jalrorix.util.AppUtils.launchApp(AbsWebViewActivity.this, packageName);
                    dialog.dismiss();
                }
            });
        } else if (file.exists()) {
            progressBar.setText(R.string.app_install);
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.jalrorix.util.AppUtils.installApk(AbsWebViewActivity.this, file);
                    dialog.dismiss();
                }
            });
        } else {
            progressBar.setText(R.string.app_download);
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled for the whole download so a second tap cannot start
                    // another one. A failed download enables it again.
                    progressBar.setClickable(false);
                    // The task is kept in the shared downloadTask field, so the close icon can
                    // cancel it.
                    downloadTask = AppUtils.downloadFile(AbsWebViewActivity.this, downloadUrl, file.getAbsolutePath(), new AppUtils.DownloadListener() {
                        @Override
                        public void onStart() {
                            progressBar.setText(getString(R.string.app_downloading));
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            if (total > 0) {
                                // Whole percent from bytes. For example, 3,000,000 of 12,000,000
                                // shows 25%. An unknown total (0 or less) leaves the button as it
                                // is.
                                int progress = (int) (current * 100 / total);
                                progressBar.setProgress(progress);
                                progressBar.setText(getString(R.string.app_downloading) + progress + "%");
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                com.jalrorix.util.AppUtils.installApk(AbsWebViewActivity.this, file);
                                dialog.dismiss();
                            } else {
                                progressBar.setProgress(0);
                                progressBar.setText(R.string.app_download_error);
                                progressBar.setClickable(true);
                            }

                        }
                    });
                }
            });
        }

        // Closing cancels a running download and deletes the apk file, including one downloaded in
        // an earlier session.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                }
                if (file.exists()) {
                    file.delete();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * downloadTasks holds one running download per package name and is what makes startDownload
     * ignore duplicates. downloadProgress holds the last percent reported per package.
     * downloadTask holds only the dialog's download.
     */
    private Map<String, AsyncTask> downloadTasks = new HashMap<>();
    private Map<String, Integer> downloadProgress = new HashMap<>();
    private AsyncTask downloadTask;

    /**
     * An installed app is started through an intent whose action is the package name, carrying
     * login data when a user is logged in. Otherwise the download url is saved for the package, an
     * apk already at the fragment's path is installed, or a download starts after network checks.
     * Mobile data requires confirmation each time.
     */
    private void downloadAndOpen(final AbsFragment fragment, final String downloadUrl, final String packageName) {
        if (com.jalrorix.util.AppUtils.isInstalled(this, packageName)) {
            // new Intent(String) sets the action, so the target app must declare a matching intent
            // filter. startActivity throws ActivityNotFoundException when none matches.
            Intent intent = new Intent(packageName);
            if (com.jalrorix.util.AppUtils.isLogin(this)) {
                intent.putExtra("login_data", PackageBroadcaster.getUserInfoJson(this));
            }
            startActivity(intent);
            return;
        }

        PrefUtils.saveDownloadUrl(this, packageName, downloadUrl);

        final File file = fragment.getAppFile(packageName);
        if (file != null && file.exists()) {
            com.jalrorix.util.AppUtils.installApk(this, file);
        } else {
            if (!NetworkUtils.isAvailable(this)) {
                showDialog("友情提示", "无法下载，请检查网络连接！", "确定", null);
            } else if (!NetworkUtils.isWifi(this)) {
                showDialog("友情提示", "您当前使用的是移动网络数据，继续操作将要消耗流量，是否继续？", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload(fragment, downloadUrl, packageName);
                    }
                }, "取消", null);
            } else {
                startDownload(fragment, downloadUrl, packageName);
            }
        }
    }

    /**
     * Downloads the apk to the fragment's path for the package and installs it on success.
     * Download state is saved as 1 on start, 3 on success and 0 on cancel or failure. The fragment
     * gets percent updates, and -1 when the download fails.
     */
    private void startDownload(final AbsFragment fragment, final String downloadUrl, final String packageName) {
        // A download already running for this package is left alone, and the new request is
        // dropped.
        if (downloadTasks.containsKey(packageName)) {
            return;
        }
        final File file = fragment.getAppFile(packageName);
        AsyncTask task = AppUtils.downloadFile(this, downloadUrl, file.getAbsolutePath(), new AppUtils.DownloadListener() {
            @Override
            public void onStart() {
                PrefUtils.saveDownloadState(AbsWebViewActivity.this, packageName, 1);
            }

            @Override
            public void onProgress(long current, long total) {
                if (total > 0) {
                    int progress = (int) (current * 100 / total);
                    // A percent is reported only when it changes, for example from 41 to 42, so
                    // the fragment and prefs are not written for every chunk.
                    if (downloadProgress.containsKey(packageName) && downloadProgress.get(packageName) != progress) {
                        downloadProgress.put(packageName, progress);
                        fragment.onAppDownloadProgress(packageName, downloadUrl, progress);
                        PrefUtils.saveDownloadProgress(AbsWebViewActivity.this, packageName, progress);
                    }
                }
            }

            @Override
            public void onCancel() {
                PrefUtils.saveDownloadState(AbsWebViewActivity.this, packageName, 0);
            }

            @Override
            public void onResult(boolean success) {
                // Removed first, so the same package can be downloaded again after this result.
                downloadTasks.remove(packageName);
                if (success) {
                    PrefUtils.saveDownloadState(AbsWebViewActivity.this, packageName, 3);
                    com.jalrorix.util.AppUtils.installApk(AbsWebViewActivity.this, file);
                } else {
                    PrefUtils.saveDownloadState(AbsWebViewActivity.this, packageName, 0);
                    toast("下载失败");
                    fragment.onAppDownloadProgress(packageName, downloadUrl, -1);
                }
            }
        });
        // Starts the package at 0 percent and records the task under its package name.
        downloadProgress.put(packageName, 0);
        downloadTasks.put(packageName, task);
    }

    /**
     * Cancels with interruption and forgets the task. An unknown package does nothing.
     */
    private void cancelDownload(String packageName) {
        if (downloadTasks.containsKey(packageName)) {
            downloadTasks.get(packageName).cancel(true);
            downloadTasks.remove(packageName);
        }
    }

    /**
     * Chooses among three viewers. The delete-capable viewer opens when deletion is allowed and
     * ids are given. The comment-capable viewer opens when an object id exists. The plain viewer
     * opens otherwise. All three receive the start position and the three image lists.
     */
    private void openPhotoView(Cmd cmd) {
        if (cmd.support_del && cmd.pic_ids != null) {
            Intent intent = new Intent(this, PhotoViewDelActivity.class);
            intent.putExtra("arg_start_pos", cmd.start_pos);
            intent.putExtra("arg_thumbnail", cmd.thumbnail);
            intent.putExtra("arg_large_pic", cmd.large_pic);
            intent.putExtra("arg_original_pic", cmd.original_pic);
            intent.putExtra("arg_pic_ids", cmd.pic_ids);
            startActivity(intent);
        } else if (cmd.object_id != null) {
            Intent intent = new Intent(this, PhotoViewPlusActivity.class);
            intent.putExtra("arg_start_pos", cmd.start_pos);
            intent.putExtra("arg_thumbnail", cmd.thumbnail);
            intent.putExtra("arg_large_pic", cmd.large_pic);
            intent.putExtra("arg_original_pic", cmd.original_pic);
            intent.putExtra("arg_status_bar", cmd.status_bar);
            intent.putExtra("arg_head_img", cmd.head_img);
            intent.putExtra("arg_user_id", cmd.user_id);
            intent.putExtra("arg_object_id", cmd.object_id);
            intent.putExtra("arg_post_url", cmd.post_url);
            intent.putExtra("arg_comment_obj_type", cmd.quick_comment_object_type);
            intent.putExtra("arg_status_bar", cmd.status_bar);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PhotoViewActivity.class);
            intent.putExtra("arg_start_pos", cmd.start_pos);
            intent.putExtra("arg_thumbnail", cmd.thumbnail);
            intent.putExtra("arg_large_pic", cmd.large_pic);
            intent.putExtra("arg_original_pic", cmd.original_pic);
            startActivity(intent);
        }
    }

    /**
     * One step of uploadAudio's combined conversion-and-upload stream, with progress from 0 to
     * 100.
     */
    private static class UploadProgress {
        int type; //0:转码，1:上传
        int progress;

        UploadProgress(int type) {
            this.type = type;
        }
    }

    /**
     * The last conversion percent emitted, so equal values are not sent twice.
     */
    private int uploadPercent;

    /**
     * Hands the url to whichever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if none does.
     */
    private void openUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Starts the evaluation engine without UI and sends its events to the fragment. Results and
     * cancellations are stamped with the command's type and engine type and with evalContent as it
     * stands when the callback fires. cmd.coreType chooses the assess type, and an empty or
     * unmatched coreType falls back to cmd.type.
     */
    private void initEngine(final AbsFragment fragment, final Cmd cmd) {
        AbsEvalActivity.EngineResultCallback engineResultCallback = new AbsEvalActivity.EngineResultCallback() {

            @Override
            public void onError3(int errorcode, String errormsg) {

            }

            @Override
            public void onInitFinished(boolean success, int errorcode, String error) {
                fragment.onEngineInit(success);
            }

            @Override
            public void onVolumeChanged2(int volume) {
                fragment.onEngineVolume(volume);
            }

            @Override
            public void onResult2(EvalResult evalResult) {
                evalResult.type = cmd.type;
                evalResult.content = evalContent;
                evalResult.enginetype = cmd.enginetype;
                fragment.onEvalResult(evalResult);
            }

            @Override
            public void onCanceled() {
                EvalResult evalResult = new EvalResult();
                evalResult.type = cmd.type;
                evalResult.content = evalContent;
                evalResult.enginetype = cmd.enginetype;
                fragment.onEvalCanceled(evalResult);
            }
        };

        String assessType = null;
        // Traced examples: "en.sent.x" or "en.word.x" give "phrases", other "en" values give
        // "paragraph", "cn.word.x" gives "word_cn", other "cn" values give "phrases_cn", and
        // anything else keeps cmd.type.
        if (!TextUtils.isEmpty(cmd.coreType)) {
            if (cmd.coreType.startsWith("en")) {
                if (cmd.coreType.contains("sent") || cmd.coreType.contains("word")) {
                    assessType = "phrases";
                } else {
                    assessType = "paragraph";
                }
            } else if (cmd.coreType.startsWith("cn")) {
                if (cmd.coreType.contains("word")) {
                    assessType = "word_cn";
                } else {
                    assessType = "phrases_cn";
                }
            }
        }
        initEngineNoUI(assessType == null ? cmd.type : assessType, cmd.enginetype, cmd.userid, engineResultCallback, false);
    }

    @Override
    public void playFragmentCmd(final AbsFragment fragment, Cmd cmd) {
        // The content is saved before the engine starts, so the callbacks above can attach it to
        // results.
        evalContent = cmd.content;
        initEngine(fragment, cmd);
    }

    /**
     * Starts an evaluation after the microphone permission is granted. ExoPlayer is paused first,
     * so page audio does not play while the engine records. A null type keeps the current
     * evaluation type.
     */
    @Override
    public void recordEvent(final String content, final String type) {
        evalContent = content;
        PermissionUtils.requestPermission(this, new PermissionUtils.PermissionGrantedAction() {
            @Override
            public void action() {
                if (type != null) {
                    setEvalType(type);
                }
                getExoUtil().setPlayWhenReady(false);
                startEngine(evalContent);
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public void onExit() {
        // onExit stops the engine and onRetry below cancels it. Both use the superclass engine
        // calls.
        stopEngine();
    }

    @Override
    public void onRetry() {
        cancelEngine();
    }

    @Override
    public void pauseFragmentCmd(final AbsFragment fragment, Cmd cmd) {
        // cmd.parmers carries the OSS token used for the upload.
        uploadAudio(fragment, cmd.localpath, cmd.activityid, cmd.parmers);
    }

    /**
     * Uploads a recording with progress shown. The url may be a file URI or a bare path, and
     * Uri.getPath yields the file either way. A missing or empty file is rejected before any work
     * starts. Non-mp3 input is converted to an mp3 next to it with SimpleLame, then sent with
     * OssUploader, and the fragment learns success or failure with the session id.
     */
    private void uploadAudio(final AbsFragment fragment, final String url, final String sessionId, final OssToken token) {
        String path = Uri.parse(url).getPath();
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            toast("文件已损坏,请重新录制");
            return;
        }
        showProgress("请稍候...");
        Flowable.create(new FlowableOnSubscribe<UploadProgress>() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter<UploadProgress> emitter) throws Exception {
                final String path = Uri.parse(url).getPath();
                File file = new File(path);
                // An mp3 is uploaded as is. Any other file is converted to path + ".mp3", and that
                // new file becomes the upload target.
                if (path.endsWith(".mp3")) {
                    token.uploadFile = file;
                } else {
                    final long total = file.length();
                    File mp3File = new File(path + ".mp3");
                    token.uploadFile = mp3File;
                    // The encoder must be initialised before convert and closed after it. Both
                    // calls run on the io thread with the rest of this block.
                    SimpleLame.init(16000, 1, 16000, 128, 5);
                    SimpleLame.convert(path, mp3File.getAbsolutePath(), new SimpleLame.Callback() {
                        @Override
                        public void onProgress(int progress) {
                            // Progress is divided by the source length. For example, 512000 of
                            // 1024000 gives 50, and that percent is emitted as a conversion step.
                            int percent = (int) (progress * 100 / total);
                            if (uploadPercent != percent) {
                                uploadPercent = percent;
                                UploadProgress uploadProgress = new UploadProgress(0);
                                uploadProgress.progress = uploadPercent;
                                emitter.onNext(uploadProgress);
                            }
                        }
                    });
                    SimpleLame.close();
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                .concatWith(OssUploader.upload(this, token).map(new Function<OssEvent, UploadProgress>() {
                    @Override
                    public UploadProgress apply(@NonNull OssEvent event) throws Exception {
                        UploadProgress uploadProgress = new UploadProgress(1);
                        if (event.type == OssEvent.OssEventType.RESULT) {
                            uploadProgress.progress = 100;
                        } else if (event.type == OssEvent.OssEventType.PROGRESS) {
                            // An upload progress event maps to a percent, so 300 of 1200 gives 25.
                            // A RESULT event maps to 100.
                            uploadProgress.progress = (int) (event.current * 100 / event.total);
                        }
                        return uploadProgress;
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<UploadProgress>() {
                    @Override
                    public void onError(Throwable t) {
                        t.printStackTrace();
                        // Errors are printed, reported to analytics through MobclickAgent, and
                        // shown to the user. The fragment then gets false with the session id.
                        MobclickAgent.reportError(AbsWebViewActivity.this, t);
                        hideProgress();
                        showErrorDialog("上传失败，请重试", false);
                        fragment.onAudioUploaded(false, sessionId);
                    }

                    @Override
                    public void onComplete() {
                        hideProgress();
                        File file = new File(url);
                        if (url.endsWith(".mp3") && file.exists()) {
                            file.delete();
                            Logger2.debug("mp3 file deleted");
                        }
                        fragment.onAudioUploaded(true, sessionId);
                    }

                    @Override
                    public void onNext(UploadProgress uploadProgress) {
                        // Type 0 steps show as transcoding and type 1 steps as uploading in the
                        // same progress dialog.
                        if (uploadProgress.type == 0) {
                            updateProgress("正在转码..." + uploadProgress.progress + "%");
                        } else {
                            updateProgress("正在上传..." + uploadProgress.progress + "%");
                        }
                    }
                });
    }

    @Override
    public void onShareCmd(Cmd cmd) {
        // With a connection, opens the Chinese test route. Offline, shows one of three messages
        // chosen at random.
        if (NetworkUtils.isConnected(this)) {
            openChineseTest(cmd.coreType, cmd.enginetype, cmd.book_id, cmd.match_id, cmd.title, cmd.index, cmd.score_type, cmd.pages);
        } else {
            Random mRandom = new Random();
            String[] data = new String[]{"盒子发现您网络不见啦，快去找找！", "您的网络已中断/ 网络已断开，请重新连接", "网络有点差哦，建议换个网络环境试一下"};
            toast(data[mRandom.nextInt(data.length)]);
        }
    }

    /**
     * Opens the test through an ARouter path with every argument as an extra. Without the
     * microphone permission it only requests it, with an empty action, so the user must tap again.
     */
    private void openChineseTest(String coreType, String engine_type, String book_id, String match_id, String title, int index, String score_type, ArrayList<Cmd.Page> pages) {
        if (PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/jalrorixEvaluation/openChineseTest")
                    .withString("core_type", coreType)
                    .withString("engine_type", engine_type)
                    .withString("book_id", book_id)
                    .withString("matchId", match_id)
                    .withString("title", title)
                    .withInt("index", index)
                    .withString("score_type", score_type)
                    .withSerializable("pages", pages)
                    .navigation();
        } else {
            PermissionUtils.requestPermission(this, new PermissionUtils.PermissionGrantedAction() {
                @Override
                public void action() {
                }
            }, Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onPayCmd(Cmd cmd) {
        // Same network rule and messages as onShareCmd, but opens the evaluation route instead.
        if (NetworkUtils.isConnected(this)) {
            openEvaluationPage(cmd.url, cmd.type, cmd.enginetype, cmd.book_id, cmd.page_no, cmd.extra, cmd.pages, cmd.index, cmd.score_type);
        } else {
            Random mRandom = new Random();
            String[] data = new String[]{"盒子发现您网络不见啦，快去找找！", "您的网络已中断/ 网络已断开，请重新连接", "网络有点差哦，建议换个网络环境试一下"};
            toast(data[mRandom.nextInt(data.length)]);
        }
    }

    /**
     * ARouter navigation with every argument as an extra. A missing permission only triggers a
     * request, so nothing opens on this call.
     */
    private void openEvaluationPage(String url, String type, String engine_type, String book_id, String page_no, String extra,
                                    ArrayList<Cmd.Page> pages, int index, String score_type) {
        if (PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/jalrorixEvaluation/openEvaluation")
                    .withString("url", url)
                    .withString("type", type)
                    .withString("engine_type", engine_type)
                    .withString("book_id", book_id)
                    .withString("page_no", page_no)
                    .withString("extra", extra)
                    .withSerializable("pages", pages)
                    .withInt("index", index)
                    .withString("score_type", score_type)
                    .navigation();
        } else {
            PermissionUtils.requestPermission(AbsWebViewActivity.this, new PermissionUtils.PermissionGrantedAction() {
                @Override
                public void action() {
                }
            }, Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * Applies launch options, marks a tapped notification as opened, and builds the sound players.
     * keep_light keeps the screen on. lightness is a percentage, so 80 sets window brightness to
     * 0.8. A JPush message id is reported as opened, and a notify_id resets that notification's
     * stacked count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int keepLight = intent.getIntExtra("keep_light", 0);
        int lightness = intent.getIntExtra("lightness", 0);
        if (keepLight != 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (lightness != 0) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = lightness / 100f;
            window.setAttributes(attributes);
        }
        int notifyId = intent.getIntExtra("notify_id", -1);
        String messageId = intent.getStringExtra("messageid");
        if (!TextUtils.isEmpty(messageId)) {
            JPushInterface.reportNotificationOpened(this, messageId);
        }
        if (notifyId != -1) {
            PrefsUtil.setNotificationCount(this, notifyId, 0);
        }
        // Must run before any sound command, because playSound and the pool methods use these
        // objects directly. Three streams can sound at once on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds.put(1001, soundPool.load(this, R.raw.s2, 1));
        soundIds.put(1002, soundPool.load(this, R.raw.s1, 1));
        soundIds.put(1003, soundPool.load(this, R.raw.s3, 1));
        mediaPlayerPool = new MediaPlayerPool();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replays the last pooled sound that onPause stopped. A sound stopped by the page was
        // cleared and does not come back.
        if (pendingAudioPath != null) {
            playAudio(pendingAudioPath, pendingRepeat, pendingVolume);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pooled sound but keeps its path, so onResume can restart it.
        if (pendingAudioPath != null) {
            stopAudio(pendingAudioPath, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every message keeps a pending auto-stop from calling finishRecord after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterOneKeyLoginReceiver();
        soundPool.release();
        mediaPlayerPool.release();
        // The playback notification is cancelled before the receiver and service it relies on are
        // torn down.
        PlaybackNotification.cancel(this);
        if (lockScreenReceiver != null) {
            unregisterReceiver(lockScreenReceiver);
        }
        if (lockScreenIntent != null) {
            stopService(lockScreenIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // With a fragment present, back always goes to the page's history and never reaches the
        // default back handling.
        if (webFragment != null) {
            webFragment.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        // Passes the target view name and url to the hosted page. Without a fragment the event is
        // dropped.
        String destViewName = event.destViewName;
        String url = event.url;
        if (webFragment != null) {
            webFragment.refresh(destViewName, url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvalDataCommit(EvalEvent event) {
        getWebFragment().onEvalCommitted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeView(CloseViewEvent event) {
        // Finishes only when the hosted page's view name equals the event's, so other open screens
        // stay. getViewName must be non-null here.
        if (webFragment != null && webFragment.getViewName().equals(event.viewName)) {
            Logger2.debug("close view " + webFragment.getViewName());
            finish();
        }
    }

    /**
     * Answers lock-screen requests while an audio title exists. 0, 1 and 4 map to previous, next
     * and play/pause. 5 asks for the full state and is answered with a type 10 event carrying
     * cover and title, a type 12 event carrying the playing flag, then 6 or 8 depending on
     * showPrevNext and 7 or 9 depending on showMode. 11 cancels the notification.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audioPlayEvent(AudioEvent event) {
        if (audioFragment != null && !TextUtils.isEmpty(audioFragment.getAudioTitle())) {
            switch (event.getType()) {
                case 0:
                    playPrevious();
                    break;
                case 1:
                    playNext();
                    break;
                case 4:
                    playPause();
                    break;
                case 5: {
                    AudioEvent titleEvent = new AudioEvent(10, 1002);
                    titleEvent.cover = coverBitmap;
                    titleEvent.title = audioFragment.getAudioTitle();
                    EventBus.getDefault().post(titleEvent);
                    AudioEvent stateEvent = new AudioEvent(12, 1002);
                    stateEvent.playing = isPlaying;
                    EventBus.getDefault().post(stateEvent);
                    if (!showPrevNext) {
                        EventBus.getDefault().post(new AudioEvent(6, 1002));
                    } else {
                        EventBus.getDefault().post(new AudioEvent(8, 1002));
                    }
                    if (!showMode) {
                        EventBus.getDefault().post(new AudioEvent(7, 1002));
                        break;
                    }
                    EventBus.getDefault().post(new AudioEvent(9, 1002));
                    break;
                }
                case 11:
                    PlaybackNotification.cancel(this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses the cached icon file when present. Otherwise Glide downloads it with memory and disk
     * caches off, saves it to the same cache file and shows it. A failed load or an empty icon
     * falls back to the launcher icon.
     */
    private void showNotifyImage(final Cmd cmd) {
        if (!TextUtils.isEmpty(cmd.icon)) {
            final File file = FileUtils.getCacheFile(this, cmd.icon);
            if (file.exists()) {
                Logger2.info("AbsWebViewActivity", "image from cache: " + file);
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                showNotification(cmd, bitmap);
            } else {
                Logger2.info("AbsWebViewActivity", "image from net: " + cmd.icon);
                Glide.with(this).asBitmap().load(cmd.icon)
                        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                                showNotification(cmd, bitmap);
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                saveAndShow(bitmap, transition);
                            }

                            public void saveAndShow(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                ImageUtils.saveBitmap(bitmap, 85, file);
                                showNotification(cmd, bitmap);
                            }
                        });
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            showNotification(cmd, bitmap);
        }
    }

    /**
     * Removes the notification and resets its stacked count, so the next message with this id
     * starts at 1 again.
     */
    private void cancelNotification(int msgId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(msgId);
        PrefsUtil.setNotificationCount(this, msgId, 0);
    }

    /**
     * Counts messages per msgid in prefs. From the second message on, the subtitle gets a number
     * prefix. The PendingIntent uses msgid as request code with FLAG_UPDATE_CURRENT, so each id
     * keeps its own intent and a repeat replaces its extras. notify starts this activity type
     * again with notify_id, and onCreate then resets the count.
     */
    private void showNotification(Cmd cmd, Bitmap bitmap) {
        int count = PrefsUtil.getNotificationCount(this, cmd.msgid);
        count++;
        PrefsUtil.setNotificationCount(this, cmd.msgid, count);
        String subtitle;
        if (count > 1) {
            subtitle = getString(R.string.notification_number, count) + cmd.subtitle;
        } else {
            subtitle = cmd.subtitle;
        }
        Intent intent = AppUtils.buildWebIntent(this, cmd.url, "");
        intent.putExtra("notify_id", cmd.msgid);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, cmd.msgid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int defaultFlag = 0;
        // Sound plays when always_tone is 1 or the count is still within limit, and only outside
        // no-disturb time with a non-zero soundflag. With limit 2, the first two messages sound
        // and the third is silent.
        if (cmd.always_tone == 1 || count <= cmd.limit) {
            if (!AppUtils.isNoDisturbTime(this) && cmd.soundflag != 0) {
                defaultFlag = Notification.DEFAULT_SOUND;
            }
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "jalrorix")
                .setContentTitle(cmd.title)
                .setContentText(subtitle)
                .setTicker(subtitle)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(defaultFlag)
                .setLargeIcon(bitmap)
                .setColor(ContextCompat.getColor(this, R.color.theme_color))
                .setSmallIcon(R.drawable.ic_notification);
        manager.notify(cmd.msgid, builder.build());
    }

    /**
     * Ensures a resource is in the url's cache file. A cached copy answers "downloadfinish" at
     * once unless recache is set. A download answers "downloadfinish" or "downloaderror", unless
     * the activity is finishing. Without a network only a toast appears and the page gets no
     * state.
     */
    private void downloadResource(final AbsFragment fragment, final String url, boolean recache) {
        if (TextUtils.isEmpty(url))
            return;
        final File file = FileUtils.getCacheFile(this, url);
        if (recache || !file.exists()) { //需要重新缓存或资源不存在时下载
            if (NetworkUtils.isAvailable(this)) {
                AppUtils.downloadFile(this, url, file.getAbsolutePath(), new AppUtils.DownloadListener() {
                    @Override
                    public void onStart() {
                        Logger2.info("[download] started");
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        Logger2.info("[download] " + current + "/" + total);
                    }

                    @Override
                    public void onCancel() {
                        Logger2.info("[download] canceled");
                    }

                    @Override
                    public void onResult(boolean success) {
                        if (!isFinishing()) {
                            if (success) {
                                Logger2.info("[download] success");
                                fragment.notifyUrlState(url, "downloadfinish");
                            } else {
                                toast("下载资源出错");
                                fragment.notifyUrlState(url, "downloaderror");
                                Logger2.error("[download] error");
                            }
                        }
                    }
                });
            } else {
                toast("无网络，无法下载资源");
                Logger2.error("AbsWebViewActivity", "[download] no network");
            }
        } else {
            Logger2.debug("AbsWebViewActivity", "[download] cached: " + file);
            fragment.notifyUrlState(url, "downloadfinish");
        }
    }

    /**
     * Replaced on every pick or submit. The picker result and uploadImages use whichever helper
     * was stored last.
     */
    private ImgUploadHelper imgUploadHelper;

    /**
     * Stores the url-upload helper and opens the selector. Its result comes back in
     * onActivityResult under REQUEST_CODE_PICK_IMAGE.
     */
    public void startImagePick(String ossDir, int maxCount, int width, int height, String uploadUrl, ImgUploadHelper.UploadCallback callback) {
        imgUploadHelper = new ImgUploadHelper(this, ossDir, width, height, uploadUrl, callback);
        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("max_select_count", maxCount);
        intent.putExtra("add_watermask", true);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Same as startImagePick, but the helper uploads directly with the OSS token and site.
     */
    public void startOssImagePick(String obj_id, String upload_site, int max_upload, int width, int height, OssToken oss_token, ImgUploadHelper.OssUploadCallback callback) {
        imgUploadHelper = new ImgUploadHelper(this, obj_id, upload_site, width, height, oss_token, callback);
        Intent intent = new Intent(this, ImageSelectorActivity.class);
        intent.putExtra("max_select_count", max_upload);
        intent.putExtra("add_watermask", true);
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * This helper starts image selection itself, not through the selector started here.
     */
    private void startSubmitPick(String ossDir, int maxCount, int width, int height, String uploadUrl, ImgUploadHelper.SubmitCallback callback) {
        imgUploadHelper = new ImgUploadHelper(this, ossDir, width, height, uploadUrl, callback);
        imgUploadHelper.selectImages(maxCount);
    }

    /**
     * The request codes that onActivityResult handles itself. Any other code goes to the
     * superclass.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 300;
    private static final int REQUEST_CODE_PICK_IMAGE2 = 400;
    private static final int REQUEST_CODE_CROP = 700;
    private static final int REQUEST_CODE_REPLY = 1000;


    /**
     * Routes results by request code. Picked images are uploaded only when connected and a helper
     * exists. Second-pick and crop results are submitted through the helper, with the crop turned
     * into a one-item list. Reply text goes to the stored reply fragment. A crop result that is
     * neither OK nor cancelled shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    final List<ImageSelectorActivity.Result> list = data.getParcelableArrayListExtra("result_list");
                    if (list != null && !list.isEmpty() && NetworkUtils.isConnected(this) && imgUploadHelper != null) {
                        showUploadProgress();
                        subscribeUpload(imgUploadHelper.upload(list));
                    }
                }
                break;
            case REQUEST_CODE_PICK_IMAGE2:
                if (resultCode == RESULT_OK) {
                    final List<ImageSelectorActivity.Result> list = data.getParcelableArrayListExtra("result_list");
                    if (list != null && !list.isEmpty() && imgUploadHelper != null) {
                        imgUploadHelper.submit(list);
                    }
                }
                break;
            case REQUEST_CODE_REPLY:
                if (resultCode == RESULT_OK) {
                    String content = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(content)) {
                        replyFragment.onReply(replyJson, content);
                    }
                }
                break;
            case REQUEST_CODE_CROP:
                if (resultCode == RESULT_OK && imgUploadHelper != null) {
                    String videoCoverPath = imgUploadHelper.getCropPath(data);

                    if (!TextUtils.isEmpty(videoCoverPath)) {
                        List<ImageSelectorActivity.Result> list = new ArrayList<>();
                        ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
                        result.path = videoCoverPath;
                        list.add(result);
                        imgUploadHelper.submit(list);
                    }
                } else if (resultCode != RESULT_CANCELED) {
                    toast("获取视频封面失败,请重新选择!");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads page-supplied paths with the current helper to the given url. Without a prior pick
     * there is no helper, and only a toast is shown.
     */
    private void uploadImages(String[] paths, String uploadUrl) {
        if (imgUploadHelper != null) {
            List<ImageSelectorActivity.Result> list = new ArrayList<>();
            for (String path : paths) {
                ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
                result.path = path;
                list.add(result);
            }
            showUploadProgress();
            subscribeUpload(imgUploadHelper.upload(uploadUrl, list));
        } else {
            toast("未获取到图片路径");
        }
    }

    /**
     * Subscribes on io and delivers on the main thread, bound to the activity's lifecycle through
     * RxLifecycle. State 0 updates the progress dialog, -2 sends a url-upload result and -3 an
     * OSS-upload result to the matching callback. The dispose handle is kept so the dialog's
     * cancel button can stop it.
     */
    private void subscribeUpload(Flowable<ImgUploadHelper.UploadEvent> flowable) {
        uploadDisposable = flowable.compose(cn.nekocode.rxlifecycle.RxLifecycle.bind(this).withFlowable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ImgUploadHelper.UploadEvent uploadEvent = (ImgUploadHelper.UploadEvent) o;
                        if (uploadEvent.state == 0) {
                            updateUploadProgress(uploadEvent.index, uploadEvent.count, uploadEvent.uploaded, uploadEvent.total);
                        } else if (uploadEvent.state == -2) {
                            if (imgUploadHelper != null && imgUploadHelper.uploadCallback != null) {
                                imgUploadHelper.uploadCallback.onUploaded(uploadEvent.objectId, uploadEvent.image.web_url,
                                        uploadEvent.localPath, uploadEvent.image.img_name, uploadEvent.meta.origin, uploadEvent.meta.classic, uploadEvent.meta.large, uploadEvent.meta.thumb);
                            }
                        } else if (uploadEvent.state == -3) {
                            if (imgUploadHelper != null && imgUploadHelper.ossUploadCallback != null) {
                                imgUploadHelper.ossUploadCallback.onUploaded(uploadEvent.objectId, uploadEvent.objectKey, imgUploadHelper.uploadSite, uploadEvent.localPath,
                                        uploadEvent.meta.origin, uploadEvent.meta.classic, uploadEvent.meta.large, uploadEvent.meta.thumb, uploadEvent.meta.width, uploadEvent.meta.height, uploadEvent.meta.size);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        hideUploadProgress();
                        if (throwable instanceof ImgUploadHelper.UploadException) {
                            ImgUploadHelper.UploadException ue = (ImgUploadHelper.UploadException) throwable;
                            // The message "need login" sends the user to login. Any other upload
                            // error shows its message in the error dialog.
                            if (ue.getMessage().equals("need login")) {
                                toast("请先登录");
                                login();
                            } else {
                                showErrorDialog("上传失败：" + ue.getMessage(), false);
                            }
                        } else {
                            showErrorDialog("上传失败", false);
                        }
                    }

                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        hideUploadProgress();
                    }
                });
    }

    private Disposable uploadDisposable;

    /**
     * Disposes the upload only if it is still active. Repeated cancels do nothing.
     */
    private void cancelUpload() {
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
        }
    }

    /**
     * The dialog's cancel button disposes the running upload subscription.
     */
    private void showUploadProgress() {
        showDeterminateProgress("正在上传", "", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpload();
            }
        });
    }

    /**
     * Shows image number, total and bytes. Index 0 of 3 with 1.5 MB of 3 MB reads as image 1 of 3
     * at 50%. A zero file size shows 0%, and percentages outside 0 to 100 skip the update.
     */
    private void updateUploadProgress(int index, int total, long allSize, long fileSize) {
        int progress = 0;
        if (fileSize != 0) {
            progress = (int) (100 * allSize / fileSize);
        }
        if (progress < 0 || progress > 100) {
            return;
        }
        updateDeterminateProgress("第" + (index + 1) + "张/共" + total + "张（" + com.jalrorix.util.AppUtils.formatSize(allSize) + "/" + com.jalrorix.util.AppUtils.formatSize(fileSize) + "）", progress);
    }

    private void hideUploadProgress() {
        hideDeterminateProgress();
    }

    private OneKeyLoginReceiver oneKeyLoginReceiver;

    /**
     * Verifies a phone number through GYManager and answers the page with a "geyan_vertify_result"
     * JSON. The receiver's callback feeds a Flowable that emits the response and completes. The
     * timeout ends the wait, and the error branch then reports vertify_pass false. The result map
     * is shared by both branches of this call.
     */
    private void verifyPhoneNumber(final AbsFragment fragment, final String phoneNum, int timeout) {
        final Map<String, Object> result = new HashMap<>();
        result.put("command", "geyan_vertify_result");
        registerOneKeyLoginReceiver();
        Flowable.create(new FlowableOnSubscribe<GYResponse>() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter<GYResponse> emitter) throws Exception {
                OneKeyLoginReceiver.setCallback(new OneKeyLoginReceiver.LoginCallback() {
                    @Override
                    public void onInit(boolean success) {
                        Log.i("AbsWebViewActivity", "onInit: " + success);
                    }

                    @Override
                    public void onVerify(GYResponse response) {
                        Log.i("AbsWebViewActivity", "onVerify: " + response);
                        emitter.onNext(response);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.i("AbsWebViewActivity", "onError: " + code + "   " + message);
                        // An error after the subscriber has gone is not passed on, so a late
                        // failure after a timeout is ignored.
                        if (!emitter.isCancelled()) {
                            emitter.onError(new Exception(code + "  " + message));
                        }
                    }
                });
                // The phone number is sent only as its MD5 hash.
                GYManager.getInstance().verify(Md5Util.md5(phoneNum), GYManager.VerifyType.CLOUD, "00002");
            }
        }, BackpressureStrategy.BUFFER).timeout(timeout, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GYResponse>() {
                    @Override
                    public void accept(GYResponse response) throws Exception {
                        if (response.isSuccess()) {
                            result.put("vertify_pass", true);
                            result.put("content", response);
                        } else {
                            result.put("vertify_pass", false);
                        }
                        fragment.callbackJson(new Gson().toJson(result));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        result.put("vertify_pass", false);
                        fragment.callbackJson(new Gson().toJson(result));
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * Unregisters at most once and clears the field, so a later verification registers a fresh
     * receiver.
     */
    private void unregisterOneKeyLoginReceiver() {
        if (oneKeyLoginReceiver != null) {
            unregisterReceiver(oneKeyLoginReceiver);
            oneKeyLoginReceiver = null;
        }
    }

    /**
     * Registers only when no receiver is held, so repeated verifications share one receiver.
     */
    private void registerOneKeyLoginReceiver() {
        if (oneKeyLoginReceiver == null) {
            oneKeyLoginReceiver = new OneKeyLoginReceiver();
            IntentFilter filter = new IntentFilter("com.getui.gy.action.YOUR_GY_APP_ID");
            registerReceiver(oneKeyLoginReceiver, filter);
        }
    }

    @Override
    public void verifyPhone(AbsFragment fragment, Cmd cmd) {
        // Timeout in seconds. A negative value means 86400, zero means 3, and a positive value is
        // used as is, so 10 stays 10.
        int timeout = cmd.vertify_time < 0 ? 86400 : cmd.vertify_time > 0 ? cmd.vertify_time : 3;
        verifyPhoneNumber(fragment, cmd.phoneNum, timeout);
    }

    @Override
    public void openDetection() {
        startActivity(new Intent(this, DetectionActivity.class));
    }

    @Override
    public void startVerifyCmd(AbsFragment fragment, Cmd cmd) {
        // Same timeout rule as verifyPhone, but zero becomes 25 seconds.
        startVerify(fragment, cmd.vertify_time < 0 ? 86400 : cmd.vertify_time > 0 ? cmd.vertify_time : 25);
    }

    private void startVerify(AbsFragment fragment, int timeout) {
    }

    @Override
    public void updateFragmentState(JsonObject json) {

    }

    @Override
    public void restoreFragmentCmd(final AbsFragment fragment, Cmd cmd) {
        // cmd.mode is passed as the upload url of the submit helper. Submitted images go back to
        // the fragment through onImageSubmitted.
        startSubmitPick(cmd.obj_id, cmd.max_upload, cmd.width, cmd.height, cmd.mode, new ImgUploadHelper.SubmitCallback() {
            @Override
            public void onSubmit(String fileId, String imgUrl, String localPath, String origSize, String classicSize, String largeSize, String thumbSize, String serverId) {
                fragment.onImageSubmitted(fileId, imgUrl, localPath, origSize, classicSize, largeSize, thumbSize, serverId);
            }
        });
    }

    @Override
    public void pauseCmd(Cmd cmd) {
        // cmd.playstatus is the operation, such as play, pause, stop, hide or show.
        controlAudio(cmd.playstatus, cmd.mode);
    }

    /**
     * Plays the page's audio with cmd.mode as the overlay type. tipname is set on the fragment
     * before openAudio. When the lock screen is active, it gets the new title and a notification
     * marked as playing.
     */
    @Override
    public void saveFragmentCmd(AbsFragment fragment, Cmd cmd) {
        if (TextUtils.isEmpty(cmd.url))
            return;
        if (!TextUtils.isEmpty(cmd.tipname)) {
            fragment.setTipName(cmd.tipname);
        }
        openAudio(fragment, cmd.url, cmd.index, cmd.begintime, cmd.endtime, cmd.mode, cmd.itemid, cmd.changetime);

        if (audioFragment != null && !TextUtils.isEmpty(audioFragment.getAudioTitle()) && lockScreenReceiver != null) {
            AudioEvent audioEvent = new AudioEvent(10, 1002);
            audioEvent.title = audioFragment.getAudioTitle();
            EventBus.getDefault().post(audioEvent);
            PlaybackNotification.show(this, true, showPrevNext, showMode, coverBitmap, audioFragment.getAudioTitle());
        }
    }

    /**
     * Tags that tell the fragment which payment a result came from.
     */
    private static final String TAG_WECHAT = "wxpayRsp";
    private static final String TAG_ALIPAY = "alipay_result";

    @Override
    public void clearFragmentWithUrl(String url) {

    }

    /**
     * Kept until the reply screen returns in onActivityResult, which passes the text and this JSON
     * to the stored fragment.
     */
    private JsonObject replyJson;
    private AbsFragment replyFragment;

    /**
     * Opens the reply editor with whichever optional settings the JSON carries.
     * overridePendingTransition(0, 0) turns off the open animation.
     */
    @Override
    public void closeFragmentWithJson(AbsFragment fragment, JsonObject json) {
        if (json.has("reply_msg")) {
            replyJson = json.get("reply_msg").getAsJsonObject();
        }
        replyFragment = fragment;
        Intent intent = new Intent(this, ReplyActivity.class);
        if (json.has("reply_title")) {
            intent.putExtra("title", json.get("reply_title").getAsString());
        }
        if (json.has("reply_limit")) {
            intent.putExtra("reply_limit", json.get("reply_limit").getAsInt());
        }
        if (json.has("reply_placeholder")) {
            intent.putExtra("reply_placeholder", json.get("reply_placeholder").getAsString());
        }
        if (json.has("max_emotion")) {
            intent.putExtra("max_emotion", json.get("max_emotion").getAsInt());
        }
        if (json.has("send_title")) {
            intent.putExtra("send_title", json.get("send_title").getAsString());
        }
        startActivityForResult(intent, REQUEST_CODE_REPLY);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroyed() {
        // Saves today's date as "yyyy-MM-dd" through PrefsUtil.setUserSignTime.
        long currentTimeMillis = System.currentTimeMillis();
        PrefsUtil.setUserSignTime(this, AppUtils.formatDate(currentTimeMillis, "yyyy-MM-dd"));
    }

    /**
     * Shows a local notification for the command, loading its icon first.
     */
    @Override
    public void cancelCmd(Cmd cmd) {
        showNotifyImage(cmd);
    }

    /**
     * Removes the notification for cmd.msgid and resets its count.
     */
    @Override
    public void setDataCmd(Cmd cmd) {
        cancelNotification(cmd.msgid);
    }

    /**
     * Empty hook that handleAppAction reaches for "openvodlive". The hooks that follow are empty
     * too, and subclasses override the ones they need.
     */
    protected void openVodLive(Cmd cmd) {
    }

    protected void openVideoDub(Cmd cmd) {
    }

    protected void openMyShow(int myshow_type) {
    }

    protected void handleJson(JsonObject json) {
    }

    protected void showMedal(JsonObject json) {
    }

    protected void onVideoError(String msg) {
    }

    protected void quitImGroup(String group_id) {
    }

    protected void checkVideo(String video_mp4_url) {
    }

    protected void openFile(Cmd cmd) {
    }

    protected void openIm(Cmd cmd) {
    }

    protected void openImGroup(Cmd cmd) {
    }

    protected void createStoryShow(Cmd cmd) {
    }

    protected void createVideoShow(Cmd cmd) {
    }

    protected void createPicBook(Cmd cmd) {
    }

    protected void readBook(Cmd cmd) {
    }

    protected void readPicBookEval(Cmd cmd) {
    }

    protected void openLive(Cmd cmd) {
    }

}
