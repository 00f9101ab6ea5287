/*
 * Checks the extras and looks the book up through BookManager. It then either finishes with a
 * toast or cancels all downloads, deletes the book and downloads it again from the given url.
 * Progress reaches the screen through a local broadcast receiver, which ignores events for other
 * book ids and maps states 2, 4 and 5 to progress, success and failure on FreshDownloadView. After
 * success, the test button opens the book and closes this screen. The static isVisible flag tells
 * whether an instance is between onStart and onStop.
 */
package com.valletix.jalrorix.ui;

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
import com.valletix.jalrorix.view.FreshDownloadView;

import jalrorix.booksdk.downloader.DownloadInfo;

/**
 * Reached through the route /jalrorix/bookRepair. It expects BOOK_ID and DOWNLOAD_URL extras,
 * restarts that book's download and shows its progress from download broadcasts.
 */
@Route(path = "/jalrorix/bookRepair")
public class BookRepairActivity extends com.jalrorix.commonlib.activity.BaseActivity2 {

    @BindView(R.id.downloadView)
    FreshDownloadView downloadView;
    @BindView(R.id.testButton)
    TextView testButton;
    @BindView(R.id.downloadTip)
    TextView downloadTip;
    private String bookId;
    private jalrorix.booksdk.bean.BookItem bookInfo;
    /**
     * Events whose state is not 2, 4 or 5 change nothing.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(intent.getAction())) {
                DownloadInfo info = (DownloadInfo) intent.getParcelableExtra("downloadInfo");
                if (info.id.equals(bookId)) {
                    switch (info.state) {
                        case 2://下载中
                            // A reported 100 is shown as 99, so the full state appears only
                            // through state 4. For example, 100 becomes 99 and 57 stays 57.
                            int progress = info.progress == 100 ? 99 : info.progress;
                            downloadView.updateProgress(progress);
                            break;
                        case 4://下载完成
                            downloadView.showSuccess();
                            downloadTip.setText("修复完成");
                            testButton.setVisibility(View.VISIBLE);
                            break;
                        case 5://下载失败
                            downloadView.showError();
                            downloadTip.setText("自动修复失败");
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void setThemeColor() {
        super.setThemeColor();
        // The status bar and toolbar share the theme color, the toolbar content is white, and
        // darkStatusIcon is turned off.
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
        filter.addAction("jalrorix.booksdk.action.DOWNLOAD_EVENT");
        // The receiver is registered before the extras are checked, so even an early finish has
        // one registered. onDestroy unregisters it in every case, which keeps registration and
        // unregistration paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
        String url = getIntent().getStringExtra("DOWNLOAD_URL");
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(url)) {
            toast("修复链接失效,请咨询客服");
            finish();
            return;
        }
        // A null result means the book is not known on this device, and nothing is deleted or
        // downloaded.
        bookInfo = jalrorix.booksdk.BookManager.getInstance().findBook(this, bookId);
        if (bookInfo == null) {
            toast("您未在本机上使用过该课本,请在课本点读中下载该课本后使用");
            finish();
            return;
        }
        // The repair is skipped only when isBookReady returns true and hasUpdate returns false. If
        // hasUpdate returns true, the repair runs even when isBookReady passes.
        if (com.valletix.jalrorix.utils.BookDownloadUtils.isBookReady(this, bookInfo) && !com.valletix.jalrorix.utils.BookDownloadUtils.hasUpdate(bookInfo)) {
            toast("你的课本已经是最新的,无需修复");
            finish();
            return;
        }
        setTitle(bookInfo.bookname);
        // Calls cancelAllDownloads() and then deleteBook(bookId) before starting the download, the same order
        // BookErrorDialogActivity uses before a retry.
        jalrorix.booksdk.BookManager.getInstance().cancelAllDownloads();
        jalrorix.booksdk.BookManager.getInstance().deleteBook(bookId);
        jalrorix.booksdk.BookManager.getInstance().startDownload(this, bookId, url, bookInfo.bookname);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
    }

    @OnClick(R.id.testButton)
    public void onClick() {
        // openBook2 receives the bookInfo found in onCreate, and the activity finishes right
        // after.
        com.valletix.jalrorix.utils.BookDownloadUtils.openBook2(this, bookInfo);
        finish();
    }

    /**
     * The flag is static and so shared by all instances. If one instance stops while another is
     * still started, it reads false.
     */
    public static boolean isVisible;

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }
}
