/*
 * Turns a JSON download-error record from the intent into a failure dialog for one book and closes
 * itself once the user picks an action. A per-book preference flag records that a retry has been
 * started. Before the flag is set the dialog offers only a retry button; after it is set, a second
 * button for contacting support is added. Retrying deletes the book and starts a fresh download,
 * and contacting support needs a stored user auth value, otherwise starting login and showing the
 * dialog again.
 */
package com.valletix.jalrorix.book;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.base.AbsPayActivity;
import com.valletix.jalrorix.model.DownloadInfo2;
import com.valletix.jalrorix.utils.PrefsUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.othershe.nicedialog.BaseNiceDialog;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.view.BookDialogs;

public class BookErrorDialogActivity extends AbsPayActivity {

    private DownloadInfo2 errorInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        String message = getIntent().getStringExtra("error_message");
        // Gson returns null for a missing extra, and the activity then closes at once; malformed
        // JSON throws instead of returning null.
        errorInfo = new Gson().fromJson(message, DownloadInfo2.class);
        if (errorInfo == null) {
            finish();
            return;
        }
        showDownloadErrorDialog();
    }

    /**
     * Any dismissal of the loading indicator through this class also closes the activity.
     */
    @Override
    protected void dismissLoading() {
        super.dismissLoading();
        finish();
    }

    private void showDownloadErrorDialog() {
        // after a failed retry, the dialog also offers customer support
        if (hasRetried(errorInfo.bookid)) {
            // Only this branch passes the second label and listener pair; the final listener, used
            // in both branches, just finishes the activity.
            BookDialogs.showDownloadDialog(this,
                    R.drawable.book_download_fail,
                    (errorInfo.errorcode == 1205 ? "" : "") + errorInfo.bookname,
                    "重新下载",
                    new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            retryDownload();
                            dialog.dismissAllowingStateLoss();
                        }
                    },
                    "联系客服",
                    new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            contactSupport();
                            dialog.dismissAllowingStateLoss();
                        }
                    },
                    new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            finish();
                        }
                    });
        } else {
            // Passing null for the second label and listener leaves the retry action as the only
            // button, as on a book's first failure.
            BookDialogs.showDownloadDialog(this,
                    R.drawable.book_download_fail,
                    (errorInfo.errorcode == 1205 ? "" : "") + errorInfo.bookname,
                    "重新下载",
                    new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            retryDownload();
                            dialog.dismissAllowingStateLoss();
                        }
                    },
                    null,
                    null,
                    new BookDialogs.ButtonClickListener() {
                        @Override
                        public void onClick(BaseNiceDialog dialog) {
                            finish();
                        }
                    });
        }
    }

    private void retryDownload() {
        // The old copy is deleted first so the new download starts from nothing; the url gets the
        // bookrepair=new query appended.
        BookManager.getInstance().deleteBook(errorInfo.bookid);
        BookManager.getInstance().startDownload(this, errorInfo.bookid, errorInfo.url + "?bookrepair=new", errorInfo.bookname);
        // Set on every retry and read by hasRetried. Nothing in this class clears it, so later
        // failures of the same book keep showing the support button.
        PrefUtils.putBoolean(getApplicationContext(), "book_download_try_again" + errorInfo.bookid, true);
        finish();
    }

    private void contactSupport() {
        // An empty or missing auth value for the current base url counts as logged out.
        String uid = PrefsUtil.getUserAuth(this, AppUtils.getBaseUrl(this));
        if (!TextUtils.isEmpty(uid)) {
            // Sends the whole error record, serialized back to JSON, with the support request.
            connectKefu(new Gson().toJson(errorInfo), true, null);
            finish();
        } else {
            login();
            // The dialog is shown again right after login starts so it is waiting when the user
            // returns; the retry flag is still set, so both buttons remain.
            showDownloadErrorDialog();
        }
    }

    private boolean hasRetried(String bookid) {
        // Defaults to false, so a book with no stored flag counts as not yet retried.
        return PrefUtils.getBoolean(getApplicationContext(), "book_download_try_again" + bookid, false);
    }
}
