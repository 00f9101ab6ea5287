/*
 * Handles book download events as queued background work. onHandleWork routes each intent by
 * action to one of two handlers. Each handler reads a state from the intent, updates the stored
 * book and its progress notification, and on completion or failure tells the user with a tip
 * activity, an error dialog or a toast. Progress events from both sources are throttled through
 * two static timestamps that every instance shares. Completion and failure paths call
 * sendDownloadNotify, which posts a JSON report to the server synchronously on the worker thread
 * and then logs an analytics event.
 */
package com.valletix.jalrorix.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valletix.jalrorix.book.BookDownloadTipActivity;
import com.valletix.jalrorix.book.BookErrorDialogActivity;
import com.valletix.jalrorix.book.BookRepairActivity;
import com.valletix.jalrorix.model.DownloadInfo2;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.ServerConfig.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JobService extends JobIntentService {

    /**
     * Time of the last handled progress event from the jxb_event source. It is static so the 2000
     * ms throttle holds across service instances, and it is separate from the other source's
     * timestamp so one source cannot suppress the other.
     */
    private static long lastJxbEventTime = 0L;
    private static long lastBookSdkEventTime = 0L;

    /**
     * Constructed when the service is created on the main thread, so it posts to the main looper;
     * showToast depends on this because onHandleWork runs on a worker thread.
     */
    final Handler mainHandler = new Handler();

    /**
     * Called by MainReceiver; every intent uses the same fixed job id, so all intents join one
     * queue and are handled one at a time in arrival order.
     */
    static void startWork(Context context, Intent work) {
        enqueueWork(context, JobService.class, 1011, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Only these two actions do anything; they are the same strings MainReceiver forwards
        // here, and any other action is ignored.
        String action = intent.getAction();
        Logger2.debug("onHandleWork: " + action);
        if ("com.jalrorix.booksdk.action.jxb_event".equals(action)) {
            handleJxbEvent(intent);
        } else if ("com.jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(action)) {
            handleBookSdkEvent(intent);
        }
    }

    private void handleJxbEvent(Intent intent) {
        // A missing state gives -1, which matches no case, so the event is dropped silently.
        int state = intent.getIntExtra("state", -1);
        Logger2.debug("handleJxbEvent: " + state);
        String bookid;
        String bookname;
        switch (state) {
            case 1:
                bookid = intent.getStringExtra("bookid");
                bookname = intent.getStringExtra("bookname");
                long current = intent.getLongExtra("current", 0L);
                long total = intent.getLongExtra("total", 0L);
                int percent = intent.getIntExtra("percent", 0);
                long now = System.currentTimeMillis();
                // Throttle: with a handled event at t=10000, events at 11500 and 12000 are dropped
                // (12000-10000 is not greater than 2000), while one at 12001 is handled and
                // becomes the new reference; the first event always passes because the field
                // starts at 0.
                if (now - lastJxbEventTime > 2000) {
                    lastJxbEventTime = now;
                    // Only the stored rate changes; when no book is stored under this id, the
                    // progress notification is still shown.
                    BookItem book = BookManager.getInstance().findBook(JobService.this, bookid);
                    if (book != null) {
                        book.rate = percent;
                        BookManager.getInstance().upsertBook(JobService.this, book);
                        BookDownloadUtils.notifyBookStatus(book);
                    }
                    // This source passes a start time of 0 and uses its own notification id,
                    // distinct from the one handleBookSdkEvent uses, so the two sources never
                    // overwrite each other's notification.
                    BookDownloadUtils.showDownloadNotification(JobService.this, 12346, 0, bookname, current, total, percent);
                }
                break;
            // States 2, 3 and 5 only remove this source's progress notification.
            case 2:
                BookDownloadUtils.cancelNotification(JobService.this, 12346);
                break;
            case 3:
                BookDownloadUtils.cancelNotification(JobService.this, 12346);
                break;
            case 4:
                bookid = intent.getStringExtra("bookid");
                bookname = intent.getStringExtra("bookname");
                BookDownloadUtils.cancelNotification(JobService.this, 12346);
                // The tip activity opens only when the app is in the foreground and the repair
                // screen is not; otherwise a toast is shown. FLAG_ACTIVITY_NEW_TASK is needed
                // because the context is a service.
                if (CommonUtils.isAppForeground(getApplicationContext()) && !BookRepairActivity.isInForeground) {
                    Intent i = new Intent(JobService.this, BookDownloadTipActivity.class);
                    i.putExtra("book_name", bookname);
                    i.putExtra("book_id", bookid);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    showToast(bookname + "下载完成");
                }
                // The url is empty, so sendDownloadNotify skips the DNS lookup and sends an empty
                // cdn_ip, together with fixed zero speed and size.
                sendDownloadNotify("", bookid, "0k/s", "0k", "", false);
                break;
            case 5:
                BookDownloadUtils.cancelNotification(JobService.this, 12346);
                break;
            case 6:
                bookid = intent.getStringExtra("bookid");
                bookname = intent.getStringExtra("bookname");
                int errorCode = intent.getIntExtra("errorCode", 0);
                String msg = intent.getStringExtra("message");
                BookDownloadUtils.cancelNotification(JobService.this, 12346);
                // The toast shows the error code and message from the intent; the report then goes
                // out with failed set to true.
                showToast(bookname + "下载失败（" + errorCode + "）\n" + msg);
                sendDownloadNotify("", bookid, "0k/s", "0k", "", true);
                break;
        }
    }

    private void handleBookSdkEvent(Intent intent) {
        DownloadInfo mDownloadInfo = intent.getParcelableExtra("downloadInfo");
        // States follow the inline comments: 2 is progress, 4 is done and 5 is failed; 0 and 1
        // write stored statuses 3 and 2.
        Logger2.debug("handleBookSdkEvent: " + mDownloadInfo.state);
        String bookId = mDownloadInfo.id;
        String bookname = mDownloadInfo.title;
        BookItem book;
        switch (mDownloadInfo.state) {
            // Writes status 3 to the stored book and clears this source's progress notification.
            case 0:
                book = BookManager.getInstance().findBook(JobService.this, bookId);
                BookManager.getInstance().updateBookStatus(JobService.this, book, 3);
                BookDownloadUtils.notifyBookStatus(book);
                BookDownloadUtils.cancelNotification(JobService.this, 12345);
                break;
            case 1:
                book = BookManager.getInstance().findBook(JobService.this, bookId);
                BookManager.getInstance().updateBookStatus(JobService.this, book, 2);
                BookDownloadUtils.notifyBookStatus(book);
                break;
            case 2: // 更新进度
                long now = System.currentTimeMillis();
                // Same 2000 ms throttle as the jxb path, but with its own timestamp; unlike that
                // path it passes the real start time.
                if (now - lastBookSdkEventTime > 2000) {
                    lastBookSdkEventTime = now;
                    BookDownloadUtils.showDownloadNotification(JobService.this, 12345, mDownloadInfo.startTime, bookname,
                            mDownloadInfo.downloadedSize, mDownloadInfo.totalSize, mDownloadInfo.progress);
                    book = BookManager.getInstance().findBook(JobService.this, bookId);
                    if (book != null) {
                        book.rate = mDownloadInfo.progress;
                        BookManager.getInstance().upsertBook(JobService.this, book);
                        BookDownloadUtils.notifyBookStatus(book);
                    }
                }
                break;
            case 4: // 完成
                // Speed is divided by 1024 as a float, so 1536 gives "1.5k/s"; size uses integer
                // division, so 1536 gives "1k".
                float values = mDownloadInfo.speed / (float) (1024);
                String speed = values + "k/s";
                Logger2.debug("speed=" + speed);
                String size = mDownloadInfo.totalSize / 1024 + "k";
                // The book's time text is sent as the report's version field.
                String timetxt = BookManager.getInstance().readTimeText(bookId);
                boolean fail = false;
                // The report is sent before the local status update, and its network call blocks
                // this worker until it returns.
                sendDownloadNotify(mDownloadInfo.url, bookId, speed, size, timetxt, fail);
                // A URL containing "archive" is the differential package named in the failure
                // branch; once it completes, the book's delete list is applied.
                if (mDownloadInfo.url.contains("archive")) {
                    BookManager.getInstance().applyDeleteList(bookId);
                }
                BookDownloadUtils.cancelNotification(JobService.this, 12345);
                // The book is looked up again after applyDeleteList, so the status update and the
                // update check use the record as it is now.
                BookItem latestBook = BookManager.getInstance().findBook(JobService.this, bookId);
                BookManager.getInstance().updateBookStatus(JobService.this, latestBook, 1);
                BookDownloadUtils.notifyBookStatus(latestBook);

                //判断是否有更新
                if (BookDownloadUtils.hasUpdate(latestBook)) {
                    // When hasUpdate is true, a foreground user gets an error dialog with code
                    // 1205 built by buildErrorReport instead of the normal tip; otherwise a toast
                    // is shown.
                    if (CommonUtils.isAppForeground(getApplicationContext()) && !BookRepairActivity.isInForeground) {
                        DownloadInfo2 info = buildErrorReport(bookId, latestBook, speed, 1205, "不是最新书本");
                        Intent i = new Intent(JobService.this, BookErrorDialogActivity.class);
                        i.putExtra("error_message", new Gson().toJson(info));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                        startActivity(i);
                    } else {
                        showToast("您下载的" + latestBook.bookname + "不是最新的");
                    }
                } else {
                    if (CommonUtils.isAppForeground(getApplicationContext()) && !BookRepairActivity.isInForeground) {
                        Intent i = new Intent(JobService.this, BookDownloadTipActivity.class);
                        i.putExtra("book_name", bookname);
                        i.putExtra("book_id", bookId);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        showToast(bookname + "下载完成");
                    }
                }
                break;
            case 5: // 失败
                // A failed archive download is not reported. The stored book is deleted and a full
                // download restarts from its downloadurl, and the case ends there; if no book is
                // stored, nothing happens.
                if (mDownloadInfo.url.contains("archive")) { //差分包下载失败
                    String bookid = bookId;
                    BookItem item = BookManager.getInstance().findBook(this, bookid);
                    if (item != null) {
                        Logger2.error("差分包下载失败，转完整包下载，先删除:" + bookid);
                        BookManager.getInstance().deleteBook(bookid);
                        BookManager.getInstance().startDownload(this, bookid, item.downloadurl, item.bookname);
                    }
                    break;
                }
                // Speed is formatted as on completion, size is fixed at "0k", and the time text is
                // left empty.
                float values2 = mDownloadInfo.speed / (float) (1024);
                String speed2 = values2 + "k/s";
                Logger2.debug("speed=" + speed2);
                String size2 = "0k";
                boolean fail2 = true;
                sendDownloadNotify(mDownloadInfo.url, bookId, speed2, size2, "", fail2);
                BookDownloadUtils.cancelNotification(JobService.this, 12345);
                BookItem item = BookManager.getInstance().findBook(this, bookId);
                // Status 4 is written only when the book is stored; the later dialog also needs
                // the stored book.
                if (item != null) {
                    BookManager.getInstance().updateBookStatus(this, item, 4);
                    BookDownloadUtils.notifyBookStatus(item);
                }
                // The dialog needs a network, a foreground app (without the repair-screen check
                // used elsewhere), an error code other than -1 and a stored book. Every other
                // combination falls back to a toast that shows the code.
                if ((NetworkUtils.isNetworkAvailable(JobService.this)) && CommonUtils.isAppForeground(JobService.this)) {
                    if (mDownloadInfo.errorCode != -1 && item != null) {
                        DownloadInfo2 info = buildErrorReport(bookId, item, speed2, mDownloadInfo.errorCode, mDownloadInfo.errorMsg);
                        Intent i = new Intent(JobService.this, BookErrorDialogActivity.class);
                        i.putExtra("error_message", new Gson().toJson(info));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } else {
                        showToast(bookname + "下载失败（" + mDownloadInfo.errorCode + "）");
                    }
                } else {
                    showToast(bookname + "下载失败（" + mDownloadInfo.errorCode + "）");
                }
                break;
            default:
                // Any other state, including 3, only clears this source's progress notification.
                BookDownloadUtils.cancelNotification(JobService.this, 12345);
        }
    }

    /**
     * Builds a JSON map of book id, resolved CDN IP, url, speed, size, version and failed flag,
     * then POSTs it to /api/app/download_notify when connected. It then logs a download_finish
     * analytics event, also for failures. An exception from any step, including URL parsing or
     * DNS, is printed and skips everything after it, the analytics event included.
     */
    private void sendDownloadNotify(String url, String bookid, String speed, String size, String version,
                                    boolean failed) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("book_id", bookid);
            if (!TextUtils.isEmpty(url)) {
                URL u = new URL(url);
                // Resolves the download host to an IP address; this DNS lookup blocks the worker
                // thread.
                InetAddress address = InetAddress.getByName(u.getHost());
                params.put("cdn_ip", address.getHostAddress());
            } else {
                params.put("cdn_ip", "");
            }
            params.put("downloadurl", url);
            params.put("speed", speed);
            params.put("size", size);
            if (TextUtils.isEmpty(version)) {
                params.put("version", "");
            } else {
                params.put("version", version);
            }
            params.put("failed", failed);
            // Without a connection the POST is skipped, but the analytics event below still fires.
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                String string = new Gson().toJson(params);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), string);
                String notifyUrl = com.valletix.jalrorix.utils.AppUtils.getHttpBaseUrl(getApplicationContext()) + "/api/app/download_notify";
                Request request = new Request.Builder()
                        .url(notifyUrl)
                        .post(body)
                        .build();
                // execute blocks until the response arrives; this runs on the JobIntentService
                // worker thread, not the UI thread.
                Response response = ApiClient.getOkHttpClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    Logger2.debug("response:" + response.body().string());
                }
                // Closing the body hands the connection back to the OkHttp client.
                if (response.body() != null) {
                    response.body().close();
                }
            }
            HashMap<String, String> eventValue = new HashMap<>();
            eventValue.put("book_id", bookid);
            MobclickAgent.onEvent(JobService.this, "download_finish", eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payload that the error dialog receives as Gson JSON. mBook must be non-null
     * because its name, icon and url are read. Checksum and file size are set only when the book's
     * file exists; otherwise they keep their defaults.
     */
    @NonNull
    private DownloadInfo2 buildErrorReport(String id, BookItem mBook, String speed,
                                           int errorcode, String errormsg) {
        DownloadInfo2 info = new DownloadInfo2();
        info.uploadtype = "downloadbookfailed";
        info.bookid = id;
        info.bookname = mBook.bookname;
        info.speed = speed;
        info.icon = mBook.icon;
        info.url = mBook.downloadurl;
        info.errorcode = errorcode;
        info.errormsg = errormsg;
        info.timetxt = BookManager.getInstance().readTimeText(id);
        File file = BookManager.getInstance().getAllFile(id);
        if (file.exists()) {
            info.checksum = CacheKeyUtil.checksum(file);
            info.filesize = file.length();
        }
        return info;
    }

    /**
     * Toasts must be created on the main looper, so the call is posted to mainHandler instead of
     * running on the worker thread.
     */
    void showToast(final CharSequence text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(JobService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.debug("All work complete");
    }
}
