/*
 * Repairs one local book by deleting its files and downloading it again. onCreate registers a
 * receiver for download events, then checks the book id and URL extras, checks that the book
 * manager knows the book, and checks that the book is not ready or has an update. If any check
 * fails, it shows a message and finishes. Otherwise it cancels all downloads, deletes the book and
 * starts a new download. The events for that book id drive the progress view, the result text and
 * a test button that opens the book.
 */
package com.valletix.jalrorix.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.valletix.jalrorix.view.FreshDownloadView;
import com.jalrorix.commonlib.activity.BaseActivity2;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

@Route(path = "/jalrorix/bookRepair")
public class BookRepairActivity extends BaseActivity2 {

    @BindView(R.id.downloadView)
    FreshDownloadView downloadView;
    @BindView(R.id.downloadTip)
    TextView downloadTip;
    @BindView(R.id.testButton)
    TextView testButton;

    /**
     * Set only after the lookup in onCreate succeeds; the test button opens it.
     */
    private BookItem book;
    /**
     * Id from the BOOK_ID extra; download events for any other id are ignored.
     */
    private String bookId;
    /**
     * Registered in onCreate before the extras are checked and unregistered in onDestroy, so the
     * registration is undone even when onCreate finishes early.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(intent.getAction())) {
                DownloadInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
                if (downloadInfo.id.equals(bookId)) {
                    // 2: in progress, 4: finished, 5: failed
                    switch (downloadInfo.state) {
                        case 2:
                            int progress = downloadInfo.progress;
                            // stay below 100 until the finished event arrives
                            if (downloadInfo.progress == 100) {
                                progress = 99;
                            }
                            downloadView.updateProgress(progress);
                            break;
                        case 4:
                            downloadView.showSuccess();
                            downloadTip.setText("修复完成");
                            // The test button appears only after the finished event.
                            testButton.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            downloadView.showError();
                            downloadTip.setText("自动修复失败");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };


    @Override
    protected void setThemeColor() {
        super.setThemeColor();
        statusbarColor = toolbarColor = ContextCompat.getColor(this, R.color.theme_color);
        toolbarContentColor = ContextCompat.getColor(this, R.color.white);
        darkStatusIcon = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_repair);
        ButterKnife.bind(this);
        bookId = getIntent().getStringExtra("BOOK_ID");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        String downloadUrl = getIntent().getStringExtra("DOWNLOAD_URL");
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(downloadUrl)) {
            toast("修复链接失效,请咨询客服");
            finish();
            return;
        }
        book = BookManager.getInstance().findBook(this, bookId);
        if (book == null) {
            toast("您未在本机上使用过该课本,请在课本点读中下载该课本后使用");
            finish();
            return;
        }
        // A ready book with no update needs no repair, so the repair continues only when one of
        // these checks fails.
        if (BookDownloadUtils.isBookReady(this, book) && !BookDownloadUtils.hasUpdate(book)) {
            toast("你的课本已经是最新的,无需修复");
            finish();
            return;
        }
        setTitle(book.bookname);
        BookManager.getInstance().cancelAllDownloads();//先终止所有的下载
        BookManager.getInstance().deleteBook(bookId);//删除本地相关已下载的文件
        //重新下载
        BookManager.getInstance().startDownload(this, bookId, downloadUrl, book.bookname);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    /**
     * Opens the repaired book and closes this screen.
     */
    @OnClick(R.id.testButton)
    public void onClick() {
        BookDownloadUtils.openBook2(this, book);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInForeground = false;
    }

    /**
     * Static, so all instances share it and other code can read it without a reference to the
     * activity; it is true between onStart and onStop.
     */
    public static boolean isInForeground = false;
}
