/*
 * Decides how to open, download, refresh, update and delete books, and which of two back ends
 * handles each one: the local book store through BookManager, or the Flippedjxb SDK. A book with
 * an empty sdk_id or "renjiaosdk" uses BookManager's integer local state, and "waiyansdk" uses the
 * SDK's FileState for the id publish_bookid + "_A". Entry points such as openBookById,
 * openOrUpdateBook and cancelDownload read that state first, then open the book page, ask about
 * network use, start or stop a download, or offer a patch. Download progress is reported through
 * BookManager status updates, broadcasts and EventBus messages. Each SDK call is preceded by
 * syncUser so the SDK user matches the stored phone.
 */
package com.valletix.jalrorix.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.api.ApiFactory;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.ui.SysConfigTask;
import com.galveren.flippedjxb.sdk.Help.FlippedConstans;
import com.galveren.flippedjxb.sdk.Listener.DeleteSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.DownloadSingleFileListener;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FlippedjxbFile;
import com.galveren.ienglish.Listener.IFlipped;
import com.galveren.ienglish.Listener.IUser;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.commonlib.activity.BaseActivity2;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.tools.IntentUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.ServerConfig.ApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookCatalog;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.bean.BookModifyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 书本相关工具类
 */
public class BookDownloadUtils {

    /**
     * 打开书本，并刷新本地书本数据
     */
    public static void openBook2(BaseActivity2 activity, BookItem book) {
        openBookWithOptions(activity, book, false, true);
    }

    /**
     * 打开书本页面
     *
     * @param activity
     * @param book
     * @param directOpenPoint true直接打开书本（需已下载），false进入书本页面
     * @param isRefresh       是否刷新本地书本数据
     */
    public static void openBookWithOptions(BaseActivity2 activity, BookItem book, boolean directOpenPoint, boolean isRefresh) {
        // A tape_click of -1 means the server gave no value, so it is derived from clickread: true
        // gives 2, false gives 0.
        int tapeClick = book.tape_click;
        if (tapeClick == -1)
            tapeClick = book.clickread ? 2 : 0;
        // download and status are sent to the book page as query values; they stay 1 and 0 unless
        // a branch below finds the book on the device.
        int download = 1;
        int status = 0;
        // Local state is mapped to page status: 2 → status 1 with download 0, 1 → 2, 4 → 3, 6 → 4;
        // any other value keeps status 0. For example, localStatus 4 gives download=1&status=3.
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            int localStatus = getLocalStatus(book);
            download = 1;
            if (localStatus == 2) {
                status = 1;
                download = 0;
            } else if (localStatus == 1) {
                status = 2;
            } else if (localStatus == 4) {
                status = 3;
            } else if (localStatus == 6) {
                status = 4;
            }
        } else if (isWaiyanSdk(book.sdk_id)) {
            // For SDK books only UNZIPSUCCESS counts as ready (status 1, download 0, and the
            // stored status is set to 1); DOWNLOADLOADING maps to status 2.
            FileState fileState = getFileState(activity, book.publish_bookid);
            download = 1;
            if (fileState == FileState.UNZIPSUCCESS) {
                download = 0;
                status = 1;
                BookManager.getInstance().updateBookStatus(activity, book, 1);
            } else if (fileState == FileState.DOWNLOADLOADING) {
                status = 2;
            }
            // A direct open needs a logged-in user and a ready book; otherwise it toasts or opens
            // login and returns before any page is opened or any refresh is started. Non-SDK books
            // skip this check.
            if (directOpenPoint) {
                if (AppUtils.isLogin(activity)) {
                    if (status != 1) {
                        activity.toast("请下载后打开");
                        return;
                    }
                } else {
                    IntentUtil.openLogin();
                    return;
                }
            }

        }
        // Only bookname is URI-encoded; the other values are added as they are.
        String url = com.valletix.jalrorix.utils.AppUtils.getBaseUrl(activity) + "/book?bookid=" + book.bookid + "&bookname=" + Uri.encode(book.bookname) +
                "&tapeclick=" + tapeClick + "&download=" + download + "&status=" + status + "&modifytime=" +
                book.modifytime + "&app_limit_version=" + book.app_limit_version + "&ignore_query=yes";
        if (directOpenPoint) {
            IntentUtil.openBookDirectly(url, book.bookid);
        } else {
            IntentUtil.openBookPage(url, book.bookid);
        }

        // The observer ignores every event because loadBookInfoRx saves the fetched books itself;
        // the call runs on the io scheduler so the blocking request in fetchBookInfo stays off the
        // main thread.
        if (isRefresh) {
            // 刷新本地书本内容
            loadBookInfoRx(activity, book.bookid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.observers.DisposableObserver<List<BookItem>>() {
                        @Override
                        public void onNext(List<BookItem> result) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }


    /**
     * Performs a blocking HTTP POST, so it must not run on the main thread. Returns null for no
     * ids, no network, a failed response or any exception; otherwise it returns the server's
     * parsed list.
     */
    public static List<BookItem> fetchBookInfo(Context context, List<String> bookIds) {
        Logger2.debug("getBookInfo");
        if (bookIds == null || bookIds.isEmpty()) {
            Logger2.warn("no bookIds");
            return null;
        }
        List<BookModifyInfo> infoList = new ArrayList<>();
        for (String bookId : bookIds) {
            BookModifyInfo info = new BookModifyInfo();
            info.bookid = bookId;
            // Each id is sent with modifytime "0", so for example ["b1"] is posted as
            // [{"bookid":"b1","modifytime":"0"}].
            info.modifytime = "0";
            infoList.add(info);
        }
        if (infoList.isEmpty()) {
            Logger2.warn("no download book");
            return null;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            Logger2.warn("no network");
            return null;
        }
        Gson gson = new Gson();
        String value = gson.toJson(infoList);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, value);
        Request request = new Request.Builder()
                .url(com.valletix.jalrorix.utils.AppUtils.getBaseUrl(context) + "/api/app/book_update_time")
                .post(body)
                .build();
        try {
            Response response = ApiClient.getOkHttpClient().newCall(request)
                    .execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                Logger2.debug("check book update result: " + result);
                return gson.fromJson(result, new TypeToken<List<BookItem>>() {
                }.getType());
            } else {
                // The body is closed only on a non-successful response; on success it is consumed
                // by string().
                if (response.body() != null) {
                    response.body().close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps fetchBookInfo for one id and saves a non-empty result to BookManager before emitting
     * it. Under RxJava 2, a null result from fromCallable reaches subscribers as an error instead
     * of onNext, which is how openBookById gets its load-failure branch.
     */
    public static Observable<List<BookItem>> loadBookInfoRx(final Context context, final String bookId) {
        return Observable.fromCallable(new Callable<List<BookItem>>() {
            @Override
            public List<BookItem> call() throws Exception {
                ArrayList<String> bookIds = new ArrayList<>();
                bookIds.add(bookId);
                List<BookItem> result = fetchBookInfo(context, bookIds);
                if (result != null && !result.isEmpty()) {
                    BookManager.getInstance().saveBooks(context, result);
                }
                return result;
            }
        });
    }

    /**
     * Flattens the catalog into one list, keeping the order of sections, then groups, then items.
     */
    public static Observable<List<BookItem>> loadBookList(Context context, String sdkId) {
        return ApiFactory.createDefaultService(context).getBookCatalog(sdkId).toObservable()
                .map(new Function<BookCatalog, List<BookItem>>() {
                    @Override
                    public List<BookItem> apply(@NonNull BookCatalog bookCatalog) throws Exception {
                        List<BookItem> result = new ArrayList<>();
                        // A null catalog or null sections give an empty list. Sections with a null
                        // group list, and groups with a null item list, are skipped.
                        if (bookCatalog != null && bookCatalog.sections != null) {
                            for (BookCatalog.CatalogSection catalogSection : bookCatalog.sections) {
                                if (catalogSection.section != null) {
                                    for (BookCatalog.CatalogGroup catalogGroup : catalogSection.section) {
                                        if (catalogGroup != null && catalogGroup.item != null) {
                                            result.addAll(catalogGroup.item);
                                        }
                                    }
                                }
                            }
                        }
                        return result;
                    }
                });
    }


    /**
     * This check comes first in every branch chain below, because isRenjiaoSdk and isWaiyanSdk
     * call equals on the id.
     */
    public static boolean isEmptySdkId(String sdkId) {
        return TextUtils.isEmpty(sdkId);
    }

    public static boolean isRenjiaoSdk(String sdkId) {
        return sdkId.equals("renjiaosdk");
    }

    public static boolean isWaiyanSdk(String sdkId) {
        return sdkId.equals("waiyansdk");
    }

    /**
     * Books of the waiyan sdk are downloaded and opened for a logged-in user only.
     */
    public static boolean needLogin(String sdkId) {
        return !isEmptySdkId(sdkId) && isWaiyanSdk(sdkId);
    }

    /**
     * Posts an ongoing, non-cancelable progress notification on channel "jalrorix_low" with the
     * bar out of 100. The time is shown only when when is not 0. Reusing the same id replaces the
     * previous notification, and cancelNotification with that id removes it.
     */
    public static void showDownloadNotification(Context context, int id, long when, String title, long dlBytes, long totalBytes, int progress) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(context, "jalrorix_low")
                .setContentTitle(title + "下载中")
                .setContentText(AppUtils.formatFileSize(dlBytes) + "/" + AppUtils.formatFileSize(totalBytes) + "(" + progress + "%)")
                .setProgress(100, progress, false)
                .setAutoCancel(false)
                .setOngoing(true)
                .setWhen(when)
                .setShowWhen(when != 0)
                .setColor(ContextCompat.getColor(context, R.color.theme_color))
                .setSmallIcon(R.drawable.ic_notification_animate)
                .build();
        notificationManager.notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Books without an sdk_id are stored under bookid; others are stored under publish_bookid.
     */
    public static int getLocalStatus(BookItem book) {
        String id = isEmptySdkId(book.sdk_id) ? book.bookid : book.publish_bookid;
        return BookManager.getInstance().getBookState(id);
    }

    public static FileState getFileState(Context context, String id) {
        // The SDK user is set from preferences first, so the state is read for the stored user or
        // for a logged-out SDK.
        syncUser(context);
        return Flippedjxb.getBookState(context, id + "_A");
    }

    /**
     * Maps a module letter to the SDK call that opens that module, using the id bookid + "_" +
     * letter. Only "A" uses useSimpleView; any letter not listed does nothing and the listener is
     * never called.
     */
    public static void openByType(Context context, String bookid, String id, boolean useSimpleView, ModuleListener listener) {
        switch (id) {
            case "A": {
                FlippedConstans.OPENBOOK_TYPE type = useSimpleView ?
                        FlippedConstans.OPENBOOK_TYPE.SIMPLE : FlippedConstans.OPENBOOK_TYPE.FULL;
                Flippedjxb.getService(IFlipped.class).openBook(context, bookid + "_A", type, listener);
                break;
            }
            case "B":
                Flippedjxb.getService(IFlipped.class).openTape(context, bookid + "_B", null, null, listener);
                break;
            case "C":
                Flippedjxb.getService(IFlipped.class).openVideo(context, bookid + "_C", null, null, listener);
                break;
            case "E":
                Flippedjxb.getService(IFlipped.class).openSpeechByTest(context, bookid + "_E", null, null, listener);
                break;
            case "D":
                Flippedjxb.getService(IFlipped.class).openSpeechByPractice(context, bookid + "_D", null, null, listener);
                break;
            case "F":
                Flippedjxb.getService(IFlipped.class).openSpeechByTalk(context, bookid + "_F", null, null, listener);
                break;
        }
    }

    /**
     * Does nothing when the book is not stored locally. Both back ends verify the book's token
     * first. Local books then report the payment through sendPaySuccess with temp; SDK books
     * re-sync the user and book info on the main looper 2000 ms later.
     */
    public static void syncBook(final Context context, String sdkId, final String bookid, String temp, final String id) {
        final BookItem book = BookManager.getInstance().findBook(context, bookid);
        if (book == null) return;
        if (isEmptySdkId(sdkId) || isRenjiaoSdk(sdkId)) {
            List<String> bookIds = new ArrayList<>();
            bookIds.add(book.bookid);
            TokenUtil.verifyObjectTokens(context, bookIds);
            BookManager.getInstance().sendPaySuccess(context, bookid, temp);
        } else if (isWaiyanSdk(sdkId)) {
            // 刷新当前用户
            List<String> bookIds = new ArrayList<>();
            bookIds.add(book.bookid);
            TokenUtil.verifyObjectTokens(context, bookIds);
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncUser(context);
                    if (AppUtils.isLogin(context)) {
                        // The SDK book info is synced only if the user is still logged in after
                        // syncUser, for the module id passed in, e.g. bookid "123" with id "A"
                        // syncs "123_A".
                        Flippedjxb.syncBookInfo(context, bookid + "_" + id);
                    }
                }
            }, 2000);
        }
    }

    public static void syncUser(Context context) {
        // An empty stored phone logs the SDK out; otherwise the phone becomes the SDK user id.
        String user_phone = PrefUtils.getString(context, "user_phone", "");
        if (TextUtils.isEmpty(user_phone)) {
            Flippedjxb.getService(IUser.class).loginOut();
        } else {
            Flippedjxb.setUserID(user_phone);
        }
    }

    /**
     * Builds a notify_book command and posts it on EventBus with the book's status and rate as
     * they are when called. For this reason callers invoke it after updateBookStatus. Example
     * message: {"command":"notify_book","msg":[{"status":2,"bookid":"b1","rate":0}]}.
     */
    public static void notifyBookStatus(BookItem book) {
        Logger2.warn("notifyBook: " + book.bookid + ", status=" + book.status + ", rate=" + book.rate);
        String json = "{\"command\":\"notify_book\",\"msg\":[{\"status\":" + book.status + ",\"bookid\":\""
                + book.bookid + "\",\"rate\":" + book.rate + "}]}";
        EventBus.getDefault().post(new MessageEvent("", json, "notify_book"));
    }

    /**
     * Uses the same readiness tests as openBookWithOptions: local state 2, or UNZIPSUCCESS for SDK
     * books. Other sdk ids are never ready.
     */
    public static boolean isBookReady(Context context, BookItem book) {
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            int localStatus = getLocalStatus(book);
            if (localStatus == 2) {
                return true;
            }
        } else if (isWaiyanSdk(book.sdk_id)) {
            FileState fileState = getFileState(context, book.publish_bookid);
            if (fileState == FileState.UNZIPSUCCESS) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInProgress(BookItem book) {
        // Statuses 1 to 4 count; 0, negative values and values above 4 do not.
        return book.status >= 1 && book.status <= 4;
    }

    /**
     * A book is the user's own when it is ordered or has a copy on this device; such books are
     * left out of the suggestions.
     */
    public static boolean isOwned(Context context, BookItem book) {
        return book.isOrdered || isInProgress(book);
    }

    /**
     * A stored time of 0 means nothing is recorded for the book, which never counts as an update.
     * Otherwise the stored time must be less than the server's time, e.g. 100 stored against "200"
     * returns true.
     */
    public static boolean hasUpdate(BookItem book) {
        long modifyTime = BookManager.getInstance().getBookDuration(book.bookid);
        return modifyTime != 0 && modifyTime < AppUtils.parseLong(book.modifytime);
    }

    /**
     * Local books are deleted on whatever scheduler the caller subscribes on; SDK books go through
     * deleteFlippedFiles. For any other sdk id the method returns null, so callers must check
     * before subscribing.
     */
    public static Observable<Boolean> deleteBook(Context context, final BookItem book) {
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            return Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return BookManager.getInstance().deleteBook(book.bookid);
                }
            });
        } else if (isWaiyanSdk(book.sdk_id)) {
            return deleteFlippedFiles(context, book);
        }
        return null;
    }

    /**
     * Removes the SDK download record and then deletes the files. onError is logged but still
     * emits true, so subscribers receive the same result in both cases.
     */
    private static Observable<Boolean> deleteFlippedFiles(final Context context, final BookItem book) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> emitter) throws Exception {
                syncUser(context);
                FlippedjxbFile file = new FlippedjxbFile(book.publish_bookid + "_A");
                file.removeDownload(context);
                file.deleteFile(context, 2, new DeleteSingleFileListener() {
                    @Override
                    public void onSuccess() {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger2.error("onError:" + message);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    public static void addBook(Context context, BookItem book) {
        Logger2.debug("添加书本: " + book);
        // The book is saved and then marked with status 3, the status autoUpdate passes to
        // startDownload when on Wi-Fi.
        BookManager.getInstance().saveBook(context, book);
        BookManager.getInstance().updateBookStatus(context, book, 3);
    }

    /**
     * Toggles a book's download, despite the name. Tokens are verified for the id before the
     * lookup, so this happens even when the book is not stored. A ready book is left alone, a
     * running download is stopped only when isCancel is true, and other states start a download
     * through checkNetworkAndDownload.
     */
    public static void cancelDownload(BaseActivity context, String id, boolean isCancel) {
        Logger2.debug("request access token: " + id);
        BookItem book = BookManager.getInstance().findBook(context, id);
        List<String> bookId = new ArrayList<>();
        bookId.add(id);
        TokenUtil.verifyObjectTokens(context, bookId);
        if (book == null) return;
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            int localStatus = getLocalStatus(book);
            if (localStatus == 2) {
                return;
            } else if (localStatus == 1) {
                if (isCancel) {
                    BookManager.getInstance().cancelDownload(id);
                }
            } else if (localStatus != 3) {
                checkNetworkAndDownload(context, book);
            }
        } else if (isWaiyanSdk(book.sdk_id)) {
            FileState fileState = getFileState(context, book.publish_bookid);
            if (fileState == FileState.UNZIPSUCCESS) {
                return;
            } else if (fileState == FileState.DOWNLOADLOADING) {
                if (isCancel) {
                    new FlippedjxbFile(book.publish_bookid + "_A").stopDownload(context);
                }
            } else if (fileState == FileState.PAUSEDOWNLOAD
                    || fileState == FileState.UNDOWNLOAD
                    || fileState == FileState.DOWNLOADERROR) {
                // Restarting an SDK download requires login; without it the login screen opens
                // instead.
                if (AppUtils.isLogin(context)) {
                    checkNetworkAndDownload(context, book);
                } else {
                    IntentUtil.openLogin();
                }
            }
        }
    }

    /**
     * Without a network only an error dialog is shown. On mobile data the download starts only if
     * the user confirms. On Wi-Fi it starts at once.
     */
    public static void checkNetworkAndDownload(final BaseActivity activity, final BookItem book) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showDialog("友情提示", "无法下载，请检查网络连接！", "确定", null);
        } else if (!NetworkUtils.isWifi(activity)) {
            activity.showDialog("友情提示", "您当前使用的是移动网络数据，继续操作将要消耗流量，是否继续？", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(activity, book);
                }
            }, "取消", null);
        } else {
            startDownload(activity, book);
        }
    }

    /**
     * Runs over the active books and skips SDK books. On Wi-Fi, a book with status 1 and a newer
     * server time gets a patch, and a book with status 3 gets a full download.
     */
    public static void autoUpdate(Context context) {
        Logger2.warn("autoUpdate");
        List<BookItem> activeBooks = BookManager.getInstance().loadActiveBooks(context);
        if (activeBooks == null) return;
        for (BookItem book : activeBooks) {
            if (!isWaiyanSdk(book.sdk_id)) {
                if (NetworkUtils.isWifi(context)) {
                    if (book.status == 1 && hasUpdate(book)) {
                        downloadPatch(context, book);
                    } else if (book.status == 3) {
                        startDownload(context, book);
                    }
                } else {
                    // The Wi-Fi test is repeated for each non-SDK book, and the first failure
                    // returns from the method, so no later book in the list is handled.
                    return;
                }
            }
        }
    }

    /**
     * 下载书本增量包，不支持增量下载时删除后重新下载
     */
    private static void downloadPatch(final Context context, BookItem book) {
        boolean hasConfig = false;
        AppConfig appConfig = SysConfigTask.getCachedConfig(context);
        // Patch downloads need support_diff_download in the cached config. Without a cached
        // config, or with the flag off, the local copy is deleted and the full package downloaded
        // again.
        if (appConfig != null && appConfig.support_diff_download) {
            hasConfig = true;
        }
        if (!hasConfig) {
            Logger2.error("delete book first:" + book.bookid);
            BookManager.getInstance().deleteBook(book.bookid);
            BookManager.getInstance().startDownload(context, book.bookid, book.downloadurl, book.bookname);
            return;
        }
        // A download URL that cannot be parsed ends the call with no download and no status
        // change.
        HttpUrl url = HttpUrl.parse(book.downloadurl);
        if (url == null) return;
        StringBuilder sb = new StringBuilder();
        sb.append("archive");
        for (String segment : url.pathSegments()) {
            sb.append('/').append(segment);
        }
        String bookState = BookManager.getInstance().readTimeText(book.bookid);
        String newTimeText = book.modifytime;
        sb.append('.').append(bookState).append('.').append(newTimeText).append(".zip");
        HttpUrl httpUrl = new HttpUrl.Builder().scheme(url.scheme()).host(url.host()).addPathSegments(sb.toString()).build();
        Logger2.info("archive download: " + httpUrl.toString());
        BookManager.getInstance().startDownload(context, book.bookid, httpUrl.toString(), book.bookname);
    }

    /**
     * isChecked is supplied by the caller and decides whether the update dialog is shown for a
     * ready local book. Unlike openBookInternal, hasUpdate is not consulted here.
     */
    public static void openOrUpdateBook(BaseActivity activity, boolean isChecked, BookItem book) {
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            int localStatus = getLocalStatus(book);
            if (localStatus == 2) {
                // The stored status is set to 1 before opening, so later checks such as autoUpdate
                // see the book as present.
                BookManager.getInstance().updateBookStatus(activity, book, 1);
                if (isChecked) {
                    activity.showDialog("提示", "检测到本书有更新，请确认是否下载？", "立刻下载", v -> downloadPatch(activity, book), "下次再说", v -> openBookWithOptions(activity, book, false, true));
                } else {
                    openBookWithOptions(activity, book, false, true);
                }
            } else if (localStatus == 1) {
                // Tapping a book whose local download is running cancels it without asking.
                BookManager.getInstance().cancelDownload(book.bookid);
            } else if (localStatus != 3) {
                checkNetworkAndDownload(activity, book);
            }
        } else if (isWaiyanSdk(book.sdk_id)) {
            FileState fileState = getFileState(activity, book.publish_bookid);
            if (fileState == FileState.UNZIPSUCCESS) {
                BookManager.getInstance().updateBookStatus(activity, book, 1);
                boolean not_go_book = false;
                AppConfig appConfig = SysConfigTask.getCachedConfig(activity);
                // not_go_book maps an sdk_id to whether the book should be opened directly instead
                // of through the book page; an id absent from the map leaves it false.
                if (appConfig != null && appConfig.not_go_book != null && appConfig.not_go_book.containsKey(book.sdk_id)) {
                    not_go_book = appConfig.not_go_book.get(book.sdk_id);
                }
                openBookWithOptions(activity, book, not_go_book, true);
            } else if (fileState == FileState.DOWNLOADLOADING) {
                // A running SDK download is stopped, which the SDK listener reports through
                // onPause.
                new FlippedjxbFile(book.publish_bookid + "_A").stopDownload(activity);
            } else if (fileState == FileState.PAUSEDOWNLOAD
                    || fileState == FileState.UNDOWNLOAD
                    || fileState == FileState.DOWNLOADERROR) {
                if (AppUtils.isLogin(activity)) {
                    checkNetworkAndDownload(activity, book);
                } else {
                    IntentUtil.openLogin();
                }
            }
        }
    }


    /**
     * Opens a stored book with refresh on. Otherwise it fetches the book first, then opens it with
     * refresh off, because loadBookInfoRx has just saved the fetched data.
     */
    public static void openBookById(final BaseActivity activity, final String bookId) {
        BookItem book = BookManager.getInstance().findBook(activity, bookId);
        if (book != null) {
            openBookInternal(activity, book, true);
        } else if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.showProgress("正在加载数据...");
            BookDownloadUtils.loadBookInfoRx(activity, bookId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.observers.DisposableObserver<List<BookItem>>() {
                        @Override
                        public void onNext(List<BookItem> result) {
                            // Results arriving after the activity has begun finishing are dropped,
                            // so no dialog or toast is shown on a closing activity.
                            if (!activity.isFinishing()) {
                                activity.hideProgress();
                                // Only the first returned book is opened. A null or empty result
                                // would already have arrived as an error from fromCallable, so the
                                // toast here covers an empty list or a null first element.
                                if (result != null && !result.isEmpty() && result.get(0) != null) {
                                    openBookInternal(activity, result.get(0), false);
                                } else {
                                    activity.toast("打开失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!activity.isFinishing()) {
                                activity.hideProgress();
                                activity.toast("加载数据失败");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            activity.toast("无网络，请检查网络连接");
        }
    }

    /**
     * Local books are opened in every state; a ready one is first marked status 1 and, if
     * hasUpdate is true, the user chooses between patching and opening. SDK books open directly or
     * through the page according to not_go_book.
     */
    private static void openBookInternal(final BaseActivity context, final BookItem book, final boolean isRefresh) {
        // item is a final copy used by the dialog lambdas; book is already final and both refer to
        // the same object.
        final BookItem item = book;
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            int localStatus = getLocalStatus(book);
            if (localStatus == 2) {
                BookManager.getInstance().updateBookStatus(context, book, 1);
                if (hasUpdate(book)) {
                    context.showDialog("提示", "检测到书本有更新，请确认是否下载？", "立刻下载", v -> downloadPatch(context, item), "下次再说", v -> openBookWithOptions(context, item, false, isRefresh));
                } else {
                    openBookWithOptions(context, book, false, isRefresh);
                }
            } else {
                openBookWithOptions(context, book, false, isRefresh);
            }
        } else if (isWaiyanSdk(book.sdk_id)) {
            boolean not_go_book = false;
            AppConfig appConfig = SysConfigTask.getCachedConfig(context);
            if (appConfig != null && appConfig.not_go_book != null && appConfig.not_go_book.containsKey(book.sdk_id)) {
                not_go_book = appConfig.not_go_book.get(book.sdk_id);
            }
            openBookWithOptions(context, book, not_go_book, isRefresh);
        }
    }


    private static void startDownload(Context context, BookItem book) {
        if (isEmptySdkId(book.sdk_id) || isRenjiaoSdk(book.sdk_id)) {
            int statue = getLocalStatus(book);
            // Local states 1, 2, 3 and 5 leave the download alone, so a repeated call does not
            // start a second one.
            if (statue == 1 || statue == 5 || statue == 3) {
                return;
            }
            if (statue == 2) {
                return;
            }
            // The status is set to 2 before the download starts, so a call arriving meanwhile sees
            // the book as busy.
            BookManager.getInstance().updateBookStatus(context, book, 2);
            Logger2.info("start download: " + book.bookid);
            // The toast is shown only when the context is an activity; autoUpdate may pass a plain
            // Context.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).toast(book.bookname + "开始下载");
            }
            BookManager.getInstance().startDownload(context, book.bookid, book.downloadurl, book.bookname);
        } else if (isWaiyanSdk(book.sdk_id)) {
            FileState fileState = getFileState(context, book.publish_bookid);
            // SDK states that are downloading, waiting, unzipping or already unzipped are left
            // alone; every other FileState starts a download.
            if (fileState == FileState.DOWNLOADLOADING
                    || fileState == FileState.WAITINGDOWNLOAD
                    || fileState == FileState.UNZIPLOADING) {
                return;
            } else if (fileState == FileState.UNZIPSUCCESS) return;
            if (context instanceof BaseActivity)
                ((BaseActivity) context).toast(book.bookname + "开始下载");
            BookManager.getInstance().updateBookStatus(context, book, 2);
            // The status message is posted before the download is started, so listeners see status
            // 2 before any progress broadcast.
            notifyBookStatus(book);
            downloadBookFiles(context, book);
        }
    }

    /**
     * Drives an SDK download and reports each phase twice: as a "jxb_event" broadcast with a state
     * code and as a BookManager status. Broadcast states are 0 start, 1 progress, 2 downloaded, 3
     * unzipping, 4 unzipped, 5 paused and 6 error. Stored statuses are 4 on error, 1 after unzip
     * and 3 on pause.
     */
    private static void downloadBookFiles(Context context, final BookItem book) {
        syncUser(context);
        final FlippedjxbFile file = new FlippedjxbFile(book.publish_bookid + "_A");
        Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
        intent.putExtra("bookid", book.bookid);
        intent.putExtra("state", 0);
        AppUtils.sendBroadcast(context, intent);
        file.downloadFile(context, true, new DownloadSingleFileListener() {
            @Override
            public void onMessage(String message) {
                Logger2.debug("jxb---onMessage:" + message);
            }

            @Override
            public void onError(int errorCode, String message) {
                Logger2.error("jxb---error:" + errorCode + ", message=" + message);
                Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
                intent.putExtra("bookid", book.bookid);
                intent.putExtra("bookname", book.bookname);
                intent.putExtra("state", 6);
                intent.putExtra("errorCode", errorCode);
                intent.putExtra("message", message);
                AppUtils.sendBroadcast(context, intent);
                // The stored status 4 falls inside isInProgress, so a failed book still counts as
                // owned.
                BookManager.getInstance().updateBookStatus(context, book, 4);
                notifyBookStatus(book);
            }

            @Override
            public void onDownloadStart() {
                Logger2.error("jxb---onDownloadStart");
            }

            @Override
            public void onDownloadSuccess() {
                Logger2.error("jxb---onDownloadSuccess");
                Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
                intent.putExtra("bookid", book.bookid);
                intent.putExtra("state", 2);
                AppUtils.sendBroadcast(context, intent);
            }

            @Override
            public void onDownloadProgress(long currentSize, long totalSize, String speed) {
                Logger2.error("jxb---onDownloadProgress:" + currentSize + "," + totalSize + "," + speed);
                // The percent is computed in long arithmetic and then cast. For example, 512 of
                // 2048 bytes gives 25, and a totalSize of 0 gives 0 instead of dividing by zero.
                int percent = totalSize != 0 ? (int) (currentSize * 100 / totalSize) : 0;
                Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
                intent.putExtra("bookid", book.bookid);
                intent.putExtra("bookname", book.bookname);
                intent.putExtra("state", 1);
                intent.putExtra("percent", percent);
                intent.putExtra("current", currentSize);
                intent.putExtra("total", totalSize);
                AppUtils.sendBroadcast(context, intent);
            }

            @Override
            public void onUnzipStart() {
                Logger2.error("jxb---onUnzipStart");
            }

            @Override
            public void onUnzipProgress() {
                Logger2.error("jxb---onUnzipProgress");
                Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
                intent.putExtra("bookid", book.bookid);
                intent.putExtra("bookname", book.bookname);
                intent.putExtra("state", 3);
                AppUtils.sendBroadcast(context, intent);
            }

            @Override
            public void onUnzipSuccess() {
                Logger2.error("jxb---onUnzipSuccess");
                Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
                intent.putExtra("bookid", book.bookid);
                intent.putExtra("bookname", book.bookname);
                intent.putExtra("state", 4);
                AppUtils.sendBroadcast(context, intent);
                // Only a successful unzip marks the book as status 1; finishing the download alone
                // sends state 2 without any status change.
                BookManager.getInstance().updateBookStatus(context, book, 1);
                notifyBookStatus(book);
            }

            @Override
            public void onPause() {
                Logger2.error("jxb---onPause");
                Intent intent = new Intent("com.jalrorix.booksdk.action.jxb_event");
                intent.putExtra("bookid", book.bookid);
                intent.putExtra("bookname", book.bookname);
                intent.putExtra("state", 5);
                AppUtils.sendBroadcast(context, intent);
                // A paused SDK download is stored as status 3. For non-SDK books autoUpdate
                // restarts that status, but it skips SDK books.
                BookManager.getInstance().updateBookStatus(context, book, 3);
                notifyBookStatus(book);
            }
        });
    }
}
