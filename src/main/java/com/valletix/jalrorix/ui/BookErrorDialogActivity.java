/*
 * Turns a download error passed as an EaseErrorMessage into a non-cancelable dialog, and finishes
 * the activity when the extra is missing. Error code 1205 offers a retry the first time it happens
 * for a book and customer service after that. A per-book preference flag, set by the retry button,
 * makes that choice. Any other code gets a generic error dialog. Every negative button just
 * finishes. The customer-service buttons finish when a(message) returns true and otherwise rebuild
 * the dialog through showErrorDialog, so the activity stays open until that call returns true or
 * the user ignores the error.
 */
package com.valletix.jalrorix.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.easemob.easeui.model.EaseErrorMessage;
import com.valletix.jalrorix.a.b.a_2;
import com.jalrorix.util.PrefUtils;

public class BookErrorDialogActivity extends a_2 {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        final EaseErrorMessage message = (EaseErrorMessage) getIntent().getSerializableExtra("error_message");
        // A missing extra ends the activity before any dialog is built; only the status-bar setup
        // has run by then.
        if (message == null) {
            finish();
            return;
        }
        showErrorDialog(message);
    }

    private void showErrorDialog(final EaseErrorMessage message) {
        // Only code 1205 gets the two-step handling. For example, errorcode 0, the default of an
        // unset int field, goes to the generic branch below.
        if (message.errorcode == 1205) {
            // This is true once the retry button has been pressed for this bookid, which sends
            // later 1205 errors for that book to customer service instead of another retry.
            if (isRetryRequested(message.bookid)) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您下载的" + message.bookname + "不是最新的")
                        .setCancelable(false)
                        .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Re-showing calls showErrorDialog again, which reads the flag
                                // again. The flag is still true, so the same customer-service
                                // dialog comes back.
                                if (a(message)) {
                                    finish();
                                } else {
                                    showErrorDialog(message);
                                }
                            }
                        })
                        .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您下载的" + message.bookname + "不是最新的")
                        .setCancelable(false)
                        .setPositiveButton("再试一次", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // deleteBook(bookid) runs first, then a new download starts with
                                // "?bookrepair=new" appended to the url. The flag is set last, so
                                // a second 1205 for this book offers customer service rather than
                                // another retry.
                                jalrorix.booksdk.BookManager.getInstance().deleteBook(message.bookid);
                                jalrorix.booksdk.BookManager.getInstance().startDownload(BookErrorDialogActivity.this, message.bookid, message.url + "?bookrepair=new", message.bookname);
                                PrefUtils.putBoolean(getApplicationContext(), "book_download_try_again" + message.bookid, true);
                                finish();
                            }
                        })
                        .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            // Used for every code other than 1205. Its contact button behaves like the one in the
            // flagged 1205 dialog.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(message.bookname + "下载出错")
                    .setCancelable(false)
                    .setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (a(message)) {
                                finish();
                            } else {
                                showErrorDialog(message);
                            }
                        }
                    })
                    .setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * The key is built by string concatenation, so a null bookid reads the key ending in "null".
     * An unset flag reads as false. This class only ever writes true under this key.
     */
    private boolean isRetryRequested(String bookid) {
        return PrefUtils.getBoolean(getApplicationContext(), "book_download_try_again" + bookid, false);
    }
}
