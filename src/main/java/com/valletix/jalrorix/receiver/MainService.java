/*
 * Runs the app's background jobs one intent at a time on the IntentService worker thread, chosen
 * by the intent's action string. The static start helpers pack extras into an intent, and
 * onHandleIntent reads them back and dispatches to one job. The jobs are a DNS, HTML and
 * static-resource integrity check, token verification for books, a weekly reminder alarm,
 * importing downloaded books into the book SDK, a resumable app-update download, and media cache
 * downloads with progress and retry. State shared across jobs: stopCheck lets another thread abort
 * the network check, lastProgressTime throttles download notifications, and mainHandler (created
 * in onCreate) carries toasts to the main thread.
 */
package com.valletix.jalrorix.receiver;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.ItemResultEvent;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.model.DownloadInfo;
import com.valletix.jalrorix.model.CacheItem;
import com.valletix.jalrorix.model.ListResponse;
import com.valletix.jalrorix.model.ItemResponse;
import com.valletix.jalrorix.ui.CheckNetActivity;
import com.valletix.jalrorix.ui.UpdateDialogActivity;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.utils.TokenUtil;
import com.valletix.jalrorix.weikecache.CacheManager;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.BookManager;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MainService extends IntentService {

    /**
     * Bound to the main looper in onCreate. showToast posts through it because every job runs on
     * the worker thread, where toasts cannot be shown directly.
     */
    private Handler mainHandler;
    /**
     * checkNetwork resets this to false when it starts. Any thread may set it to true to abort:
     * each loop checks it before the next domain or URL, and it also suppresses the result events
     * and the popup. It is volatile so the worker thread sees writes made on other threads.
     */
    public static volatile boolean stopCheck = false;

    /**
     * Action strings that onHandleIntent switches on. ACTION_SHOW_NOTIFY is only sent by the alarm
     * set in scheduleNotifyAlarm. No helper in this class builds ACTION_WEIKE_EVENT; that intent
     * must carry a "downloadInfo" parcelable.
     */
    private static final String ACTION_CHECK_NET = "com.valletix.jalrorix.action.CHECK_NET";
    private static final String ACTION_UPDATE_TOKEN = "com.valletix.jalrorix.action.UPDATE_TOKEN";
    private static final String ACTION_SET_ALARM = "com.valletix.jalrorix.action.SET_ALARM";
    private static final String ACTION_SHOW_NOTIFY = "com.valletix.jalrorix.action.SHOW_NOTIFY";
    private static final String ACTION_INIT_BOOK = "com.valletix.jalrorix.action.INIT_BOOK";
    private static final String ACTION_BG_DOWNLOAD = "com.valletix.jalrorix.action.BG_DOWNLOAD";
    private static final String ACTION_WEIKE_EVENT = "com.valletix.jalrorix.action.WEIKE_EVENT";
    private static final String ACTION_MEDIA_DOWNLOAD = "com.valletix.jalrorix.action.MEDIA_DOWNLOAD";
    private static final String ACTION_DWONLOAD_URL = "com.valletix.jalrorix.action.DOWNLOAD_URL";

    /**
     * A single static timestamp shared by all download keys. While downloading, a progress
     * notification is shown at most once per second across every item.
     */
    private static long lastProgressTime;

    /**
     * The "show" extra actually carries hideTips: true suppresses the CheckNetActivity popup.
     * onHandleIntent defaults a missing extra to true.
     */
    public static void startCheckNet(Context context, boolean hideTips) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_CHECK_NET);
        intent.putExtra("show", hideTips);
        context.startService(intent);
    }

    /**
     * force true re-verifies tokens for every active book (refreshToken). false verifies only the
     * tokens that need it (checkUpdateToken).
     */
    public static void startUpdateToken(Context context, boolean force) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_UPDATE_TOKEN);
        intent.putExtra("force", force);
        context.startService(intent);
    }

    public static void startSetAlarm(Context context) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_SET_ALARM);
        context.startService(intent);
    }

    public static void startInitBook(Context context) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_INIT_BOOK);
        context.startService(intent);
    }

    /**
     * This uses the key "filePath", while startMediaDownload uses "filepath". Each must match the
     * key its onHandleIntent branch reads.
     */
    public static void startBgDownload(Context context, String url, String filepath) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_BG_DOWNLOAD);
        intent.putExtra("url", url);
        intent.putExtra("filePath", filepath);
        context.startService(intent);
    }

    /**
     * Copies four fields of the cache item into extras, which onHandleIntent passes to
     * CacheManager.startDownload in the order url, key, name, path.
     */
    public static void startMediaDownload(Context context, CacheItem item) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_MEDIA_DOWNLOAD);
        intent.putExtra("url", item.playurl);
        intent.putExtra("filepath", item.filePath);
        intent.putExtra("key", item.itemid);
        intent.putExtra("name", item.title);
        context.startService(intent);
    }

    /**
     * The request URL is url with itemid appended, so a base ending in "id=" with itemid "42"
     * requests "...id=42". forceDownload becomes "redownload", which selects how requestMediaToken
     * parses the reply.
     */
    public static void startDownloadUrl(Context context, String url, String itemid, boolean forceDownload) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(ACTION_DWONLOAD_URL);
        intent.putExtra("url", url + itemid);
        intent.putExtra("itemid", itemid);
        intent.putExtra("redownload", forceDownload);
        context.startService(intent);
    }

    public MainService() {
        super("MainService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * IntentService calls this on its worker thread, once per queued intent, in order. Actions
     * that match no case are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger2.info("MainService", "onHandleIntent: " + intent);
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_CHECK_NET:
                    boolean hide = intent.getBooleanExtra("show", true);
                    checkNetwork(hide);
                    break;
                case ACTION_UPDATE_TOKEN:
                    // Token and book-import work is wrapped so an exception is only logged and the
                    // worker goes on to the next intent.
                    try {
                        boolean force = intent.getBooleanExtra("force", false);
                        if (force) {
                            refreshToken();
                        } else {
                            checkUpdateToken();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_SET_ALARM:
                    scheduleNotifyAlarm();
                    break;
                case ACTION_SHOW_NOTIFY:
                    showNotification();
                    break;
                case ACTION_INIT_BOOK:
                    try {
                        initDownloadedBooks();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_BG_DOWNLOAD:
                    String url = intent.getStringExtra("url");
                    String filePath = intent.getStringExtra("filePath");
                    downloadUpdate(url, filePath);
                    break;
                case ACTION_WEIKE_EVENT:
                    handleWeikeEvent(intent);
                    break;
                case ACTION_MEDIA_DOWNLOAD:
                    String durl = intent.getStringExtra("url");
                    String key = intent.getStringExtra("key");
                    String path = intent.getStringExtra("filepath");
                    String name = intent.getStringExtra("name");
                    CacheManager.getInstance().startDownload(this, durl, key, name, path);
                    break;
                case ACTION_DWONLOAD_URL:
                    String url1 = intent.getStringExtra("url");
                    String itemid1 = intent.getStringExtra("itemid");
                    boolean redownload = intent.getBooleanExtra("redownload", false);
                    requestMediaToken(url1, itemid1, redownload);
                    break;
            }
        }
    }

    /**
     * Copies a DownloadInfo state onto the stored CacheItem for info.key and persists it. It
     * returns early if the extra is missing or no cache entry exists for the key. Every other path
     * ends in updateCacheEntity.
     */
    private void handleWeikeEvent(Intent intent) {
        DownloadInfo info = intent.getParcelableExtra("downloadInfo");
        if (info == null) {
            return;
        }
        CacheItem item = CacheManager.getInstance().getCacheEntity(this, info.key);
        if (item == null) {
            return;
        }
        // The state is copied before the switch, so it is persisted even for states whose branch
        // does nothing, such as STATE_NONE and STATE_WAIT.
        item.state = info.state;
        switch (info.state) {
            case DownloadInfo.STATE_NONE:
            case DownloadInfo.STATE_WAIT:
                break;
            case DownloadInfo.STATE_DOWNLOAD:
                // lastProgressTime starts at 0, so the first event passes. With a shown event at
                // t=10000, an event at t=10600 is skipped (600 is not over 1000) and one at
                // t=11001 is shown. item.progress is only updated on shown events, so the stored
                // progress can lag by up to a second.
                long time = System.currentTimeMillis();
                if (time-lastProgressTime > 1000) {
                    lastProgressTime = time;
                    CacheManager.showDownloadNotification(this, CacheManager.timeout, info.startTime, info.name, info.current, info.total, info.progress, info.state);
                    item.progress = info.progress;
                }
                break;
            case DownloadInfo.STATE_SUCCESS: {
                // On success, progress and speed are zeroed and a final notification is shown with
                // zero counts and the current time as its start time.
                item.progress = 0;
                item.speed = 0;
                long now = System.currentTimeMillis();
                CacheManager.showDownloadNotification(this, CacheManager.timeout, now, info.name, 0, 0, 0, info.state);
                break;
            }
            case DownloadInfo.STATE_ERROR: {
                long now = System.currentTimeMillis();
                CacheManager.showDownloadNotification(this, CacheManager.timeout, now, info.name, 0, 0, 0, info.state);
                // The retry counter is stored per key in preferences. Phones retry up to 10 times
                // and other devices once. Each retry increments the counter before queuing a
                // forced re-fetch through ACTION_DWONLOAD_URL. The counter is never reset here, so
                // once the limit is reached, later STATE_ERROR events only show the notification.
                int n = CacheManager.getPreferenceInt(this, info.key);
                if (AppUtils.isPhone(this)) {
                    if (n < 10) {
                        CacheManager.putPreferenceInt(this, info.key, ++n);
                        startDownloadUrl(this, CacheManager.itemDownloadUrl, info.key, true);
                    }
                } else {
                    if (n < 1) {
                        CacheManager.putPreferenceInt(this, info.key, ++n);
                        startDownloadUrl(this, CacheManager.itemDownloadUrl, info.key, true);
                    }
                }
                break;
            }
            // Any state outside STATE_NONE to STATE_ERROR cancels the download notification.
            default:
                CacheManager.cancelNotification(this, CacheManager.timeout);
                break;
        }
        // Persists the item, including the state copied above, after every handled state.
        CacheManager.getInstance().updateCacheEntity(this, item);
    }

    /**
     * Makes a synchronous GET that bypasses the HTTP cache. Without redownload, it parses a
     * ListResponse and refreshes stored tokens. With redownload, it parses an ItemResponse, merges
     * it into the local entity and restarts the download. Any exception, including parse failures,
     * is only logged.
     */
    private void requestMediaToken(String url, String itemid, boolean redownload) {
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(AppUtils.formatUrl(url))
                .get()
                .build();
        try {
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                if (!redownload) {
                    // ResponseBody.string() reads the whole body and closes it, so these branches
                    // need no explicit close.
                    ListResponse res = new Gson().fromJson(response.body().string(), ListResponse.class);
                    // retcode 1 changes nothing. Codes 0 and -5 update token and buy URL for every
                    // returned item, and -5 also sends a local "not bought" broadcast with the
                    // requested itemid. Any other code is ignored.
                    if (res.retcode != 1) {
                        if (res.retcode == 0 || res.retcode == -5) {
                            if (res.data != null && res.data.size() != 0) {
                                for (CacheItem item : res.data) {
                                    CacheManager.getInstance().updateToken(this, item.itemid, item.token, item.buyurl);
                                }
                            }
                            if (res.retcode == -5) {
                                Intent msg = new Intent("com.valletix.jalrorix.action_cache_not_buy");
                                msg.putExtra("itemid", itemid);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(msg);
                            }
                        }
                    }
                } else {
                    ItemResponse res = new Gson().fromJson(response.body().string(), ItemResponse.class);
                    // Nothing is downloaded unless the reply contains a play URL.
                    if (res != null && res.data != null && res.data.playurl != null) {
                        CacheItem item = CacheManager.getInstance().getCacheEntity(this, itemid);
                        // A local entity is merged only if one exists, but the download below
                        // starts either way.
                        if (item != null) {
                            mergeCacheItem(item, res.data);
                        }
                        if (AppUtils.isPhone(this)) {
                            showToast(this, "添加" + res.data.title + "成功");
                        }
                        // The target path comes from the new data's itemid and parentid, not from
                        // the existing entity's filePath.
                        CacheManager.getInstance().startDownload(this, res.data.playurl, itemid, res.data.title,
                                CacheManager.getInstance().getCachedFilePath(this, res.data.itemid, res.data.parentid));
                    }
                }
            } else if (response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.debug("download", "更新token出错：" + e.getMessage());
        }
    }

    /**
     * Writes the local identity (userId, id, filePath) onto newItem and persists newItem, not
     * item. A byte count string becomes megabytes with one decimal: "5242880" gives 5.0, and
     * "1500000" gives 1.43, rounded to 1.4. An empty size keeps the old value, which is already in
     * that form. A non-numeric size throws NumberFormatException, which requestMediaToken's catch
     * absorbs. Setting STATE_WAIT marks the item as queued.
     */
    private void mergeCacheItem(CacheItem item, CacheItem newItem) {
        newItem.userId = item.userId;
        newItem.id = item.id;
        if (!TextUtils.isEmpty(newItem.size)) {
            float size = Long.valueOf(newItem.size)/1024f/1024f;
            newItem.size = "" + new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            newItem.size = item.size;
        }
        newItem.filePath = item.filePath;
        newItem.state = DownloadInfo.STATE_WAIT;
        CacheManager.getInstance().updateCacheEntity(this, newItem);
    }

    /**
     * Clears any reminder currently shown, then schedules ACTION_SHOW_NOTIFY one week ahead.
     * Request code 0 with FLAG_CANCEL_CURRENT replaces an earlier pending intent, so repeated
     * calls leave one alarm. An RTC alarm does not wake the device; it fires once the device is
     * awake after the time.
     */
    private void scheduleNotifyAlarm() {
        NotificationManagerCompat.from(this).cancel(10086);
        Intent intent = new Intent(this, MainService.class);
        intent.setAction(ACTION_SHOW_NOTIFY);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 设置下次通知时间：第七天的这个时间
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.add(Calendar.SECOND, 7 * 24 * 60 * 60);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Logger2.debug("MainService", "setNotificationAlarm: " + c.getTime());
        alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pending);
    }

    /**
     * Tapping the reminder opens the app's launcher activity. It uses id 10086, the same id
     * scheduleNotifyAlarm cancels, so rescheduling removes a reminder still on screen.
     */
    private void showNotification() {
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "jalrorix")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notify_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.theme_color))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_notification);
        NotificationManagerCompat.from(this)
                .notify(10086, builder.build());
    }

    /**
     * Runs three phases in order: DNS resolution, HTML pages and static resources. Unless stopped,
     * each phase posts an ItemResultEvent with index 0, 1 or 2 and its pass flag. All details are
     * saved as JSON under "check_dns_hijack", even after an abort. Without config or its
     * safety_check section, it returns with no events and nothing saved.
     */
    private void checkNetwork(boolean hideTips) {
        Logger2.debug("checkNet");
        AppConfig config = SysConfigTask.getCachedConfig(this);
        if (config == null || config.safety_check == null) {
            return;
        }
        stopCheck = false;
        // The saved JSON has three maps: "domain_info" (Wi-Fi details and the resolved IP per
        // domain), "html_error" and "static_error" (one status message per checked URL).
        HashMap<String, Object> fullResult = new HashMap<>();
        HashMap<String, String> domainResult = new HashMap<>();
        HashMap<String, String> htmlError = new HashMap<>();
        HashMap<String, String> staticError = new HashMap<>();
        fullResult.put("domain_info", domainResult);
        fullResult.put("html_error", htmlError);
        fullResult.put("static_error", staticError);
        boolean hostResult = true;
        boolean htmlResult = true;
        boolean resResult = true;

        Logger2.debug("MainService", "check hosts");
        // Wi-Fi connection and DHCP details are stored alongside the resolved addresses to give
        // context for the DNS results.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 检测域名解析情况
        domainResult.put("connection_info", wifiManager.getConnectionInfo().toString());
        domainResult.put("dhcp_info", wifiManager.getDhcpInfo().toString());

        for (AppConfig.DomainCheck domain : config.safety_check.domain_ck) {
            if (stopCheck) {
                break;
            }
            try {
                // A domain fails only when both the expected and the resolved IP are non-empty and
                // differ. An empty expected IP just records the address. An unresolvable host is
                // logged, not recorded, and does not fail the phase.
                InetAddress inetAddress = InetAddress.getByName(domain.domain);
                String ip = inetAddress.getHostAddress();
                domainResult.put(domain.domain, ip);
                if (!TextUtils.isEmpty(domain.ip) && !TextUtils.isEmpty(ip) && !ip.equals(domain.ip)) {
                    hostResult = false;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        if (!stopCheck) {
            EventBus.getDefault().post(new ItemResultEvent(0, hostResult));
        }
        // A dedicated client with 10 s connect and 20 s read and write timeouts. Redirects are
        // disabled so checkUrl sees each 3xx response and follows it itself.
        OkHttpClient client = ApiClient.newBuilder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .build();

        Logger2.debug("MainService", "check html");
        for (AppConfig.UrlCheck g : config.safety_check.html_ck) {
            if (stopCheck) {
                break;
            }
            // checkUrl writes an entry into the map for every URL, passing or not. Only a false
            // return clears the phase flag.
            boolean b = checkUrl(client, g.url, g.md5, htmlError);
            if (!b) htmlResult = false;
        }
        if (!stopCheck) {
            EventBus.getDefault().post(new ItemResultEvent(1, htmlResult));
        }

        Logger2.debug("MainService", "check res");
        for (AppConfig.UrlCheck g : config.safety_check.static_ck) {
            if (stopCheck) {
                break;
            }
            boolean b = checkUrl(client, g.url, g.md5, staticError);
            if (!b) resResult = false;
        }

        if (!stopCheck) {
            EventBus.getDefault().post(new ItemResultEvent(2, resResult));
        }

        String json = new Gson().toJson(fullResult);
        PrefUtils.putString(this, "check_dns_hijack", json);

        long lastShowTime = PrefUtils.getLong(this, "show_check_time", 0L);
        long now = System.currentTimeMillis();
        long diff = now - lastShowTime;
        // The popup needs: no abort, tips not hidden, at least one failed phase, and more than 3
        // days (259,200,000 ms) since the stored "show_check_time". The extras encode each phase
        // as 0 for pass and 1 for fail.
        if (!stopCheck && !hideTips && (!hostResult || !htmlResult || !resResult) && diff > 3*24*60*60*1000) {
            Intent intent = new Intent(this, CheckNetActivity.class);
            intent.putExtra("need_check", false);
            intent.putExtra("hostsResult", hostResult ? 0 : 1);
            intent.putExtra("htmlResult", htmlResult ? 0 : 1);
            intent.putExtra("resResult", resResult ? 0 : 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Returns false only when a downloaded body's MD5 differs from md5, or when a redirect target
     * fails that test. A non-2xx status or a connection error records a message but leaves the
     * result true. Redirects are followed recursively with a null map, so only the first URL gets
     * an entry.
     */
    private boolean checkUrl(OkHttpClient client, String url, String md5, HashMap<String, String> error) {
        boolean b = true;
        String message;
        String headers = null;
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(url)
                .build();
        Call call = client.newCall(request);
        try {
            // The body is written to this temp file first, and the MD5 is computed from the file.
            File temp = FileUtils.getTempFile(this, url);
            Response response = call.execute();
            headers = response.headers().toString();
            if (response.isRedirect()) {
                String location = response.header("Location");
                // A relative Location is resolved against the request URL. If resolve returns
                // null, or there is no Location header, the redirect counts as a pass.
                HttpUrl target = location != null ? response.request().url().resolve(location) : null;
                b = target == null || checkUrl(client, target.toString(), md5, null);
                message = "redirect(" + b + "):" + location;
            } else if (response.isSuccessful()) {
                InputStream is = response.body().byteStream();
                try {
                    FileUtils.writeToFile(is, temp);
                } finally {
                    is.close();
                }
                b = CacheKeyUtil.getFileMd5(temp).equals(md5);
                message = "success:" + response.code();
            } else {
                message = "fail:" + response.code();
            }
            if (response.body() != null) {
                response.body().close();
            }
        } catch (IOException e) {
            message = "connect fail:" + e.getMessage();
            e.printStackTrace();
        }
        if (error != null) {
            // Failed checks get the response headers appended to the message. A connection error
            // leaves b true, so its message is stored without headers.
            error.put(url, !b ? message+","+headers : message);
        }
        return b;
    }

    /**
     * Collects the book ids whose tokens need verification and passes them to
     * TokenUtil.verifyObjectTokens, even if the list is empty. Charged books are included at most
     * once per 24 hours, tracked by "token_check_time". Free books are included whenever their
     * click or tape token would not still be valid 24 hours from now.
     */
    private void checkUpdateToken() {
        Logger2.debug("MainService", "checkUpdateToken");
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Logger2.warn("MainService", "no network");
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        String device = AppUtils.getUserCode(this);
        // Tokens must still be valid at now + 86,400,000 ms, so one expiring in 2 hours triggers
        // an update today.
        long time24hour = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        long checkTime = PrefUtils.getLong(this, "token_check_time", 0L);
        long now = System.currentTimeMillis();
        boolean checkAll = now - checkTime > 24 * 60 * 60 * 1000;
        // The timestamp is written before verification runs, so even if verification fails,
        // charged books wait another 24 hours.
        if (checkAll) {
            PrefUtils.putLong(this, "token_check_time", System.currentTimeMillis());
        }
        List<BookItem> books = BookManager.getInstance().loadActiveBooks(this);
        if (books != null) {
            for (BookItem book : books) {
                String bookid = book.bookid;
                if (book.charge) {
                    if (checkAll) {
                        Logger2.debug("MainService", "update charge token: " + bookid);
                        ids.add(bookid);
                    }
                } else {
                    String click = PrefsUtil.getAccessToken(this, bookid, "click", device);
                    String listen = PrefsUtil.getAccessToken(this, bookid, "tape", device);
                    String clickError = PrefsUtil.getAccessTokenError(this, bookid, "click", device);
                    String listenError = PrefsUtil.getAccessTokenError(this, bookid, "tape", device);
                    boolean update;
                    // Each token kind counts only if no error is stored for it. A stored click
                    // error skips the click check, while an expiring tape token can still set
                    // update.
                    update = TextUtils.isEmpty(clickError) &&!TokenUtil.isTokenValid(bookid, click, time24hour);
                    update |= TextUtils.isEmpty(listenError) &&!TokenUtil.isTokenValid(bookid, listen, time24hour);
                    if (update) {
                        Logger2.debug("MainService", "update token: " + bookid);
                        ids.add(bookid);
                    }
                }

            }
        }
        TokenUtil.verifyObjectTokens(this, ids);
    }

    /**
     * Unlike checkUpdateToken, this sends every active book id with no validity or time check.
     */
    private void refreshToken() {
        Logger2.debug("MainService", "refreshToken");
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Logger2.error("MainService", "no network");
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        List<BookItem> books = BookManager.getInstance().loadActiveBooks(this);
        if (books != null) {
            for (BookItem book : books) {
                String bookid = book.bookid;
                ids.add(bookid);
            }
        }
        TokenUtil.verifyObjectTokens(this, ids);
    }

    /**
     * Merges the ids of active books with the ids the SDK reports as downloaded, without
     * duplicates. It fetches book info for all of them in one call and saves it. Books present in
     * the downloaded list are then marked with status 1.
     */
    private void initDownloadedBooks() {
        //调用sdk，初始化已下载书本，将书本导入到sdk中
        Logger2.debug("MainService", "初始化已下载的书本数据...");
        long s = System.currentTimeMillis();

        List<String> bookids = new ArrayList<>();
        List<BookItem> mybooks = BookManager.getInstance().loadActiveBooks(this);
        if (mybooks != null) {
            for (BookItem item : mybooks) {
                bookids.add(item.bookid);
            }
        }
        List<String> downloadids = BookManager.getInstance().listDownloadedBooks();
        if (downloadids != null) {
            for (String id : downloadids) {
                if (!bookids.contains(id)) {
                    bookids.add(id);
                }
            }
        }
        // If the fetch returns null or an empty list, nothing is saved or marked.
        List<BookItem> books = BookDownloadUtils.fetchBookInfo(this, bookids);
        if (books != null && !books.isEmpty()) {
            BookManager.getInstance().saveBooks(this, books);
            for (BookItem book : books) {
                if (downloadids != null && downloadids.contains(book.bookid)) {
                    BookManager.getInstance().updateBookStatus(this, book, 1);
                }
            }
        }
        Logger2.debug("MainService", "初始化已下载的书本数据完成，耗时（ms）="+(System.currentTimeMillis()-s));
    }

    /**
     * Downloads into filePath plus "_tmp", resuming from that file's current length, then renames
     * it to filePath and opens UpdateDialogActivity. A success returns early, so the error
     * notification below runs only after a non-2xx response or an exception.
     */
    private void downloadUpdate(String url, String filePath) {
        // An indeterminate progress notification is shown before the request so the user sees
        // activity at once.
        showDownloadProgress(this, 0, 0, true);
        File file = new File(filePath);
        File tmpFile = new File(file.getAbsolutePath() + "_tmp");
        long length = 0;
        if (tmpFile.exists()) {
            length = tmpFile.length();
        }
        Request request = new Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(AppUtils.formatUrl(url))
                .header("RANGE", "bytes=" + length + "-")
                .build();
        try {
            Response response = ApiClient.getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                InputStream is = response.body().byteStream();
                RandomAccessFile out = null;
                try {
                    out = new RandomAccessFile(tmpFile, "rw");
                    // A code other than 206 means the server sent the whole file instead of the
                    // range, so the temp file is truncated and written from the start.
                    if (response.code() != 206) {
                        length = 0;
                        out.setLength(0);
                    }
                    out.seek(length);
                    byte[] buffer = new byte[10240];
                    // The total is bytes already on disk plus the length of this response.
                    // Example: 3,000,000 resumed plus 7,000,000 sent gives 10,000,000.
                    long totalLength = length + response.body().contentLength();
                    int len;
                    long lastTime = 0;
                    while ((len = is.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                        length += len;
                        long now = System.currentTimeMillis();
                        // lastTime starts at 0, so the first chunk updates the notification, and
                        // later chunks update it only after more than 2 seconds.
                        if (now - lastTime > 2000) {
                            lastTime = now;
                            showDownloadProgress(this, length, totalLength, false);
                        }
                    }
                } finally {
                    if (out != null) {
                        out.close();
                    }
                    is.close();
                }
                if (file.exists()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
                cancelUpdateNotification(this);
                Intent intent = new Intent(this, UpdateDialogActivity.class);
                intent.putExtra("skip_show_dialog", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            if (response.body() != null) {
                response.body().close();
            }
        } catch (Exception e) {
            // Only the final file is deleted. The temp file is kept, so the next attempt resumes
            // from its length.
            if (file.exists()) {
                file.delete();
            }
            e.printStackTrace();
        }
        showDownloadErrorNotification(this);
    }

    /**
     * Id 12347 is shared by the update progress and error notifications, so cancelling it clears
     * whichever is shown.
     */
    public static void cancelUpdateNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(12347);
    }

    /**
     * Shows a toast on the main thread and replaces the progress notification (same id) with a
     * tappable one that opens UpdateDialogActivity to retry.
     */
    void showDownloadErrorNotification(Context context) {
        showToast(context, "下载出错，请重试");
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jalrorix")
                .setContentTitle(context.getString(R.string.app_name) + "版本更新")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText("下载出错，请点击重试")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setSmallIcon(R.drawable.ic_notification);
        NotificationManagerCompat.from(context).notify(12347, builder.build());
    }

    /**
     * The percentage is computed in long arithmetic: 2,500,000 of 10,000,000 gives 25. A total of
     * 0 leaves it at 0, and indeter controls the bar style. The notification is ongoing so it
     * cannot be swiped away, and each call replaces it in place by id.
     */
    public static void showDownloadProgress(Context context, long current, long total, boolean indeter) {
        String text = AppUtils.formatFileSize(current) + "/" + AppUtils.formatFileSize(total);
        int progress = 0;
        if (total > 0) {
            progress = (int) (current * 100l / total);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jalrorix_low")
                .setContentTitle(context.getString(R.string.app_name) + "版本更新")
                .setAutoCancel(false)
                .setOngoing(true)
                .setProgress(100, progress, indeter)
                .setContentText("正在下载..." + progress + "%(" + text + ")")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setSmallIcon(R.drawable.ic_notification_animate);
        NotificationManagerCompat.from(context)
                .notify(12347, builder.build());
    }

    /**
     * Posts to mainHandler because callers run on the worker thread. It requires onCreate to have
     * run first.
     */
    private void showToast(final Context context, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppUtils.showToast(context, msg);
            }
        });
    }
}
