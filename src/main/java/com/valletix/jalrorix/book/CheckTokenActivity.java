/*
 * Decides how to open a locally stored book for click-reading or tape listening, checks its access
 * token when needed, and then hands off to the matching opener. onCreate finds the book by the
 * workId extra, reads the launch flags and branches on book.sdk_id. Waiyan ids go to
 * checkProductAndOpen. Empty or renjiao ids are checked for local status, clock use and a cached
 * token. When the token is invalid, a refresh runs asynchronously and calls launchBook from its
 * callback. Failures show a dialog whose button runs closeWithEvent. authDisposable links the
 * pending check in onCreate to its cancellation in onDestroy.
 */
package com.valletix.jalrorix.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.valletix.jalrorix.event.RefreshEvent2;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.valletix.jalrorix.utils.TokenUtil;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.jalrorix.tools.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;

import org.greenrobot.eventbus.EventBus;

/**
 * 在打开教材前（点读或听课），判断是否需要更新教材授权
 */
public class CheckTokenActivity extends BaseActivity {

    /**
     * Set only from workId in onCreate. If it is null, onCreate stops at an error dialog, so
     * launchBook and checkProductAndOpen can assume it is set.
     */
    private BookItem book;
    /**
     * Chooses click-reading over tape in launchBook, and also chooses the token usage key, "click"
     * or "tape".
     */
    private boolean clickRead;
    /**
     * When true, the token check is skipped and the book opens directly.
     */
    private boolean experience;
    private boolean evaluation;
    private boolean clock;
    /**
     * Holds the token-check subscription so that onDestroy can cancel callbacks that would
     * otherwise arrive after the activity is gone.
     */
    private Disposable authDisposable;
    private String mode;
    private String section;
    private String productType;
    private boolean simple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat only, the status bar is made translucent. On Lollipop and later, the layout
        // extends under a transparent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        String workId = intent.getStringExtra("workId");
        // Lookup errors are only printed, which leaves book null so that the check below handles
        // them.
        try {
            book = BookManager.getInstance().findBook(this, workId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns before any other extra is read, so the fields below keep their defaults on this
        // path.
        if (book == null) {
            String message = "无法打开书本，未找到本地数据，请重试";
            showErrorDialog(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithEvent();
                }
            });
            return;
        }
        clickRead = intent.getBooleanExtra("clickRead", false);
        experience = intent.getBooleanExtra("experience", false);
        evaluation = intent.getBooleanExtra("evaluation", false);
        mode = intent.getStringExtra("mode");
        section = intent.getStringExtra("section");
        productType = intent.getStringExtra("product_type");
        simple = intent.getBooleanExtra("simple", false);
        clock = intent.getBooleanExtra("clock", false);
        boolean isLocal = false;
        // isLocal is computed only for empty or renjiao sdk ids, and only status 2 counts as
        // local. Any other non-waiyan id leaves it false.
        if (BookDownloadUtils.isEmptySdkId(book.sdk_id) || BookDownloadUtils.isRenjiaoSdk(book.sdk_id)) {
            int status = BookDownloadUtils.getLocalStatus(book);
            isLocal = status == 2;
        } else if (BookDownloadUtils.isWaiyanSdk(book.sdk_id)) {
            checkProductAndOpen();
            return;
        }
        // A clock launch of a book that is not local stops at an error dialog.
        if (clock && !isLocal) {
            String message = "检测书本未下载，定时闹钟无法播放，请下载书本后重试";
            showErrorDialog(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithEvent();
                }
            });
            return;
        }
        // The token is checked only for a local book outside experience mode. For example,
        // experience=true with isLocal=true goes straight to launchBook.
        if (!experience && isLocal) {
            String usage = clickRead ? "click" : "tape";
            String accessToken = TokenUtil.getCachedToken(this, book.bookid, usage);
            long t = System.currentTimeMillis();
            // A valid cached token falls through to the launchBook call at the end of onCreate.
            if (!TokenUtil.isTokenValid(book.bookid, accessToken, t)) {
                Logger2.debug("update access token: " + book.bookid);
                showProgress("正在检查授权信息...");
                ArrayList<String> list = new ArrayList<>();
                list.add(book.bookid);
                // The request runs on the io scheduler and delivers results on the main thread,
                // because the callbacks show dialogs and start activities.
                authDisposable = TokenUtil.requestTokenCheck(this, list)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean refreshed) throws Exception {
                                // After a refresh, the token is read again from PrefsUtil under
                                // the current user code and checked again. A still-invalid token
                                // shows the stored error text, or the default expiry message when
                                // that text is empty.
                                if (refreshed) {
                                    String userId = AppUtils.getUserCode(CheckTokenActivity.this);
                                    String usage = clickRead ? "click" : "tape";
                                    String accessToken = PrefsUtil.getAccessToken(CheckTokenActivity.this, book.bookid, usage, userId);
                                    long t = System.currentTimeMillis();
                                    if (!TokenUtil.isTokenValid(book.bookid, accessToken, t)) {
                                        String error = PrefsUtil.getAccessTokenError(CheckTokenActivity.this, book.bookid, usage, userId);
                                        String message = TextUtils.isEmpty(error) ? "授权已过期" : error;
                                        showErrorDialog(message, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                closeWithEvent();
                                            }
                                        });
                                    } else {
                                        launchBook();
                                    }
                                } else {
                                    String message = "检测授权信息失败";
                                    showErrorDialog(message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            closeWithEvent();
                                        }
                                    });
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // An error ends the stream without running the completion action, so
                            // the progress indicator has to be hidden here.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                hideProgress();
                                String message = "检测授权信息失败，请重试";
                                showErrorDialog(message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeWithEvent();
                                    }
                                });
                            }
                        }, new Action() {
                            // Hides the progress indicator when the stream completes normally.
                            @Override
                            public void run() throws Exception {
                                hideProgress();
                            }
                        });
                // Returning here keeps the launchBook call below from running before the check
                // finishes. On success the callback launches the book instead.
                return;
            }
        }
        launchBook();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending token check so that its callbacks cannot show dialogs on a destroyed
        // activity.
        if (authDisposable != null && !authDisposable.isDisposed())
            authDisposable.dispose();
    }

    private void launchBook() {
        // Empty sdk ids open by book.bookid, while renjiao ids open by book.publish_bookid. Any
        // other id launches nothing and just finishes.
        if (BookDownloadUtils.isEmptySdkId(book.sdk_id)) {
            if (clickRead) {
                BookManager.getInstance().openBook(this, book.bookid, experience, evaluation, true);
            } else {
                BookManager.getInstance().openTapeBook(this, mode, section, book.bookid, experience, clock);
            }
        } else if (BookDownloadUtils.isRenjiaoSdk(book.sdk_id)) {
            if (clickRead) {
                Intent intent = new Intent(this, RenjiaoSplashActivity.class);
                intent.putExtra("publish_bookid", book.publish_bookid);
                intent.putExtra("experience", experience);
                intent.putExtra("evaluation", evaluation);
                startActivity(intent);
            } else {
                BookManager.getInstance().openTapeBook(this, mode, section, book.publish_bookid, experience, clock);
            }
        }
        // Finishes in every case, so this activity does not remain beneath the opened book.
        finish();
    }

    /**
     * Opens a waiyan book through openByType, and requires both a product type and a logged-in
     * user first.
     */
    private void checkProductAndOpen() {
        if (TextUtils.isEmpty(productType)) {
            toast("无效的产品类型");
            finish();
            return;
        }
        // When the user is not logged in, the login screen opens and this activity closes, so the
        // book does not open after login without a new launch.
        if (!AppUtils.isLoggedIn(this)) {
            IntentUtil.openLogin();
            finish();
            return;
        }
        showProgress("正在打开...");
        BookDownloadUtils.syncUser(this);
        BookDownloadUtils.openByType(this, book.publish_bookid, productType, simple, new ModuleListener() {
            @Override
            public void onActivity(WeakReference<Activity> weakReference, boolean opened) {
                Logger2.debug("onActivity: " + opened);
                // The reference may already be cleared. While the module is open, analytics
                // tracking for the activity is paused, and it resumes when the module reports that
                // it has closed.
                Activity activity = weakReference.get();
                if (activity != null) {
                    if (opened) {
                        MobclickAgent.onPause(activity);
                    } else {
                        MobclickAgent.onResume(activity);
                    }
                }
            }

            @Override
            public void onSuccess() {
                // Success finishes without posting RefreshEvent2, unlike the error dialogs.
                hideProgress();
                finish();
            }

            @Override
            public void onError(int code, String message) {
                Logger2.error("onError: " + code + ", " + message);
                hideProgress();
                // Code 9007 shows a two-button prompt instead of the error dialog. Both of its
                // buttons finish without posting RefreshEvent2, and the first one calls
                // cancelDownload for book.bookid before finishing.
                if (code != 9007) {
                    showErrorDialog("无法打开（" + code + "）" + message, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeWithEvent();
                        }
                    });
                } else {
                    showDialog("提示", "本产品需要下载后使用", "下载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookDownloadUtils.cancelDownload(CheckTokenActivity.this, book.bookid, false);
                            finish();
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts RefreshEvent2 on the default EventBus before finishing. Only the error-dialog buttons
     * call this, so that listeners can refresh after a failed open.
     */
    private void closeWithEvent() {
        EventBus.getDefault().post(new RefreshEvent2());
        finish();
    }

}
