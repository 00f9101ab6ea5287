/*
 * Adds a download progress dialog for one book, identified by the "bookId" extra, on top of the
 * tabbed web screen. A receiver is registered in onCreate and unregistered in onDestroy. It
 * listens for two book-SDK actions, drops events for other books, and shows, updates or dismisses
 * a single LoadingDialog. The dialog's pause button opens or updates the book through
 * BookDownloadUtils. Its background button sets cancelled, which makes the receiver ignore all
 * events until startActivityByName clears it. A tip picked at random on creation is shown as the
 * dialog status.
 */
package com.valletix.jalrorix.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.valletix.jalrorix.R;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.view.TextProgress;
import com.valletix.jalrorix.utils.BookDownloadUtils;
import com.othershe.nicedialog.BaseNiceDialog;

import java.util.Random;

import jalrorix.booksdk.BookManager;
import jalrorix.booksdk.bean.BookItem;
import jalrorix.booksdk.downloader.DownloadInfo;

@Route(path = "/jalrorix/openBookWebView")
public class BookWebActivity extends BaseWebViewActivity {
    private String bookId;
    private LoadingDialog loadingDialog;
    private boolean cancelled;
    private int tipIndex;
    private static final String[] tips = {
            "试试点读下方的口语评测，同步教材免费使用，给孩子精准的口语打分！",
            "页面最下方有与当前教材配套的精品课程，5分钟解决一个知识点，帮助孩子迅速提分！",
            "小书包是一个宝库，微课堂、免费学习工具、课外精品内容...应有尽有！",
    };

    private BookItem bookInfo;

    @Override
    public void startActivityByName(String name) {
        super.startActivityByName(name);
        // Clearing cancelled here turns progress display back on after the user sent a download to
        // the background.
        cancelled = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        bookId = data.getStringExtra("bookId");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrorix.booksdk.action.jxb_event");
        intentFilter.addAction("com.jalrorix.booksdk.action.DOWNLOAD_EVENT");
        registerReceiver(downloadReceiver, intentFilter);
        // Picked once, so the same tip is shown for this activity's lifetime. With three tips the
        // index is 0, 1 or 2.
        tipIndex = new Random().nextInt(tips.length);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // cancelled is set by the background button.
            if (cancelled) return;
            String action = intent.getAction();
            if ("com.jalrorix.booksdk.action.jxb_event".equals(action)) {
                int state = intent.getIntExtra("state", -1);
                String bookId = intent.getStringExtra("bookid");
                // This action carries the book id under "bookid", and events for any other book
                // are ignored.
                if (!BookWebActivity.this.bookId.equals(bookId)) return;
                Logger2.debug("handleJxbEvent: " + state);
                // States 2 and 6 dismiss the dialog and state 1 shows progress. Any other state is
                // ignored.
                switch (state) {
                    case 2:
                    case 6:
                        dismissLoadingDialog();
                        break;
                    case 1: {
                        long current = intent.getLongExtra("current", 0);
                        long total = intent.getLongExtra("total", 0);
                        showLoadingDialog();
                        // ready is false until convertView has bound the dialog's views. Until
                        // then the setters would touch null fields, so the update is skipped and a
                        // later event fills it in.
                        if (loadingDialog.ready) {
                            loadingDialog.setTitle("正在下载");
                            loadingDialog.setPauseButton("暂停下载", pauseClickListener);
                            loadingDialog.setBackgroundButton("后台下载", backgroundClickListener);
                            loadingDialog.setStatus(tips[tipIndex]);
                            loadingDialog.setProgress(current, total);
                        }
                        break;
                    }
                }
            } else if ("com.jalrorix.booksdk.action.DOWNLOAD_EVENT".equals(action)) {
                // This action carries a DownloadInfo parcel, and its id is compared with this
                // activity's book.
                DownloadInfo downloadInfo = intent.getParcelableExtra("downloadInfo");
                String bookId = downloadInfo.id;
                if (BookWebActivity.this.bookId.equals(bookId)) {
                    if (downloadInfo.state == 2) {
                        showLoadingDialog();
                        if (loadingDialog.ready) {
                            loadingDialog.setTitle("正在下载");
                            loadingDialog.setPauseButton("暂停下载", pauseClickListener);
                            loadingDialog.setBackgroundButton("后台下载", backgroundClickListener);
                            loadingDialog.setStatus(tips[tipIndex]);
                            loadingDialog.setProgress(downloadInfo.downloadedSize, downloadInfo.totalSize);
                        }
                    } else if (downloadInfo.state == 0) {
                        // A state-0 event only relabels a dialog that already exists and is ready.
                        // Unlike state 2, it never creates one.
                        if (loadingDialog != null && loadingDialog.ready) {
                            loadingDialog.setTitle("暂停中");
                            loadingDialog.setPauseButton("继续下载", pauseClickListener);
                        }
                    } else if (downloadInfo.state == 5 || downloadInfo.state == 4) {
                        dismissLoadingDialog();
                    }
                }
            }
        }
    };

    /**
     * The dialog stays referenced until dismissLoadingDialog clears it, so repeated progress events
     * never stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            // Touching outside does not cancel the dialog. show() goes through the support
            // fragment manager.
            loadingDialog = (LoadingDialog) LoadingDialog.newInstance()
                    .setOutCancel(false)
                    .setWidth(290)
                    .setAnimStyle(R.style.DialogEnterExitAnimation)
                    .show(getSupportFragmentManager());
        }
    }

    private void dismissLoadingDialog() {
        // While the activity is finishing the dialog is left alone and its reference is kept.
        // Otherwise dismissAllowingStateLoss avoids the exception a plain dismiss throws after
        // state is saved. Clearing the field lets the next progress event create a fresh dialog.
        if (isFinishing()) return;
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only hides the dialog and mutes further events. The download itself is not touched
            // here.
            cancelled = true;
            dismissLoadingDialog();
        }
    };

    private View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The book is looked up on the first tap and cached for later taps. This same listener
            // serves both the pause label and the resume label.
            if (bookInfo == null) {
                bookInfo = BookManager.getInstance().findBook(BookWebActivity.this, bookId);
            }
            BookDownloadUtils.openOrUpdateBook(BookWebActivity.this, false, bookInfo);
        }
    };

    /**
     * The setters assume convertView has run, since the view fields stay null until then. Callers
     * check ready for that reason.
     */
    public static class LoadingDialog extends BaseNiceDialog {

        private TextView titleView, sizeView, statusView, pauseButton, backgroundButton;
        private TextProgress progressBar;
        private long current, total;
        private boolean ready;

        public static LoadingDialog newInstance() {
            return new LoadingDialog();
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setPauseButton(String title, View.OnClickListener listener) {
            pauseButton.setText(title);
            pauseButton.setOnClickListener(listener);
        }

        public void setBackgroundButton(String title, View.OnClickListener listener) {
            backgroundButton.setText(title);
            backgroundButton.setOnClickListener(listener);
        }

        public void setStatus(String status) {
            statusView.setText(status);
        }

        public void setProgress(long current, long total) {
            this.current = current;
            this.total = total;
            sizeView.setText(AppUtils.formatSize(current) + "/" + AppUtils.formatSize(total));
            // The percentage uses float math. For example, current 512 and total 2048 give
            // 512*100f/2048 = 25. A total of 0 or less shows 0 instead of dividing by zero.
            progressBar.setProgress(total > 0 ? (int) (current * 100f / total) : 0);
        }

        @Override
        public void convertView(com.othershe.nicedialog.ViewHolder holder, BaseNiceDialog dialog) {
            titleView = holder.getView(R.id.text1);
            sizeView = holder.getView(R.id.text2);
            statusView = holder.getView(R.id.text3);
            pauseButton = holder.getView(R.id.btn1);
            backgroundButton = holder.getView(R.id.btn2);
            progressBar = holder.getView(R.id.textProgress);
            ready = true;
        }

        @Override
        public int intLayoutId() {
            // convertView looks up text1, text2, text3, btn1, btn2 and textProgress in this
            // layout.
            return R.layout.book_downloading_dialog;
        }
    }
}
