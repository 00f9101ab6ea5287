/*
 * Shows the update described by the cached app config and runs it from prompt to install.
 * showUpdateInfo finishes the activity when no update is pending; otherwise the buttons either
 * defer with a 30-minute alarm, open the app market or call startUpdate. startUpdate installs an
 * APK already in Downloads or downloads it first, in the background for optional updates and under
 * a progress dialog for forced ones. A patch download is MD5-checked and applied on an IO thread
 * before install, and a retry dialog can fall back to the full package. Cancel paths go through
 * closeDialog, which posts an exit event for forced updates.
 */
package com.valletix.jalrorix.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.model.AppConfig;
import com.valletix.jalrorix.receiver.MainService;
import com.valletix.jalrorix.utils.PatchUtils;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;
import com.jalrorix.commonlib.activity.BaseActivity;
import com.valletix.jalrorix.common.event.ExitEvent;

import io.reactivex.Observable;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class UpdateDialogActivity extends BaseActivity {
    @BindView(R.id.update_layout)
    View layout;
    @BindView(R.id.update_log)
    TextView logView;
    @BindView(R.id.update_btn)
    TextView btn;
    @BindView(R.id.update_btn2)
    TextView btn2;
    @BindView(R.id.download_tips)
    TextView tips;
    /**
     * Set by showUpdateInfo, which finishes the activity when it or its update_info is null; the
     * other methods read update_info without a null check.
     */
    private AppConfig versionInfo;

    /**
     * 安装增量更新
     */
    private boolean useDiffUpdate = true;
    /**
     * Holds the foreground download started by downloadWithProgress so closeDialog can cancel it;
     * it stays null when the download runs in MainService.
     */
    private AsyncTask downloadTask;

    /**
     * A forced update cannot be deferred: the button then acts as exit through closeDialog.
     * Otherwise a reminder alarm is scheduled 30 minutes out before closing.
     */
    @OnClick(R.id.update_btn)
    public void updateLatter() {
        layout.setVisibility(View.GONE);
        if (versionInfo.update_info.force_update) {
            closeDialog();
        } else {
            scheduleAlarm();
            closeDialog();
        }
    }

    @OnClick(R.id.update_btn2)
    public void updateNow() {
        layout.setVisibility(View.GONE);
        startUpdate();
    }

    @OnClick(R.id.update_btn3)
    public void openMarket() {
        //强制更新也支持跳转到应用市场下载
        AppUtils.openAppMarket(this);
        // Finishes directly instead of through closeDialog, so no ExitEvent is posted even for a
        // forced update.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KitKat only offers a translucent status bar; from Lollipop on, content is laid out under
        // the status bar and the bar itself is made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // When this extra is set, the prompt is skipped and the update starts right after binding.
        boolean skipShowDialog = getIntent().getBooleanExtra("skip_show_dialog",false);
        setContentView(R.layout.activity_update_dialog);
        ButterKnife.bind(this);
        showUpdateInfo();
        // showUpdateInfo may already have called finish when no update is pending, so the
        // immediate start is skipped in that case.
        if (skipShowDialog && !isFinishing()) {
            updateNow();
        }
        // Opening this screen clears any pending reminder alarm and the update notification,
        // whether or not the update is started.
        cancelAlarm();
        MainService.cancelUpdateNotification(this);
    }

    private void showUpdateInfo() {
        versionInfo = SysConfigTask.getCachedConfig(this);
        if (versionInfo == null || versionInfo.update_info == null || !versionInfo.update_info.has_update) {
            finish();
            return;
        }
        String html = "<b>版本：</b>" + versionInfo.update_info.version + "<br>" +
                "<b>大小：</b>" + AppUtils.formatSize(getDownloadSize()) + "<br>" +
                "<b>更新日志：</b><br>" + versionInfo.update_info.log;
        // A file for the current download URL means an earlier download completed, so the tip is
        // shown and the second button offers installing without using data.
        File file = getApkFile(getDownloadUrl());
        if (file.exists()) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
        logView.setText(Html.fromHtml(html));
        btn.setText(versionInfo.update_info.force_update ? "退出" : "稍后提醒");
        btn2.setText(file.exists() ? "免流量安装" : "立刻更新");
    }

    private void cancelAlarm() {
        // Uses the same action, request code 0 and broadcast type as scheduleAlarm, so the
        // PendingIntent matches and this cancel removes the alarm set there.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.valletix.jalrorix.ACTION_SHOW_UPDATE"), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private void scheduleAlarm() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent("com.valletix.jalrorix.ACTION_SHOW_UPDATE"), PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 30 * 60 = 1800 seconds, so the reminder fires half an hour from now. RTC does not wake
        // the device, so a sleeping device receives it later.
        calendar.add(Calendar.SECOND, 30 * 60);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
    }

    private long getDownloadSize() {
        if (isDiffUpdate()) {
            return versionInfo.update_info.diff_size;
        } else {
            return versionInfo.update_info.size;
        }
    }

    private String getDownloadUrl() {
        if (isDiffUpdate()) {
            return versionInfo.update_info.diff_url;
        } else {
            return versionInfo.update_info.url;
        }
    }

    /**
     * useDiffUpdate starts true and only turns false through the retry dialog's full-update
     * choice. After that, the size, URL and cached file name all switch to the full package for
     * the rest of this activity.
     */
    private boolean isDiffUpdate() {
        return useDiffUpdate && !TextUtils.isEmpty(versionInfo.update_info.diff_url);
    }

    private void installUpdate() {
        // For a patch update this is the downloaded patch file, not a full APK.
        final File apkFile = getApkFile(getDownloadUrl());
        if (isDiffUpdate()) {
            // Hashing and patching run on the RxJava IO scheduler, and the result is observed on
            // the Android main thread, where installing and showing dialogs take place.
            Observable.fromCallable(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    // The config's MD5 is checked against the downloaded patch before it is
                    // applied. A mismatch yields null, and a null result or any exception ends in
                    // showRetryDialog.
                    if (verifyMd5(apkFile, versionInfo.update_info.md5)) {
                        return patchApk(apkFile);
                    }
                    return null;
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableObserver<File>() {

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            showRetryDialog();
                        }

                        @Override
                        public void onNext(File apkFile) {
                            if (apkFile != null) {
                                AppUtils.installApk(UpdateDialogActivity.this, apkFile);
                                finish();
                            } else {
                                showRetryDialog();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // A full package goes straight to the installer without checksum or patch steps.
            AppUtils.installApk(this, apkFile);
            finish();
        }
    }

    private void showRetryDialog() {
        // Retry deletes the cached patch, so startUpdate downloads it again instead of reusing the
        // same file. Full update turns patching off, so startUpdate switches to the full URL and
        // its own cached file.
        showDialog("提示", "增量更新失败，是否重试？", "重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //增量更新失败，重试
                getApkFile(getDownloadUrl()).delete();
                startUpdate();
            }
        }, "完整更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //增量更新失败，对新包进行完整下载
                useDiffUpdate = false;
                startUpdate();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    private File patchApk(File oldFile) {
        File newFile = null;
        String oldApk = oldFile.getAbsolutePath();
        // The patched APK is written beside the patch and named after the target version, e.g.
        // jalrorix_new_2.1.apk for version 2.1.
        newFile = new File(oldFile.getParentFile(), "jalrorix_new_" + versionInfo.update_info.version + ".apk");
        String newApk = newFile.getAbsolutePath();
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(getPackageName(), 0);
            if (appinfo != null) {
                // The arguments are the installed APK's path, the output path, and the patch path
                // held in oldApk. Only a return of 1 with the output file present counts as
                // success.
                int ret = PatchUtils.applyPatch(appinfo.sourceDir, newApk, oldApk);
                if (ret == 1 && newFile.exists()) {
                    return newFile;
                }
            }
        } catch (Exception e) {
            // Any failure, including the package lookup, is logged and reported as null, which
            // leads the caller to the retry dialog.
            e.printStackTrace();
        }
        return null;
    }

    private boolean verifyMd5(File file, String md5) {
        String fileMd5 = CacheKeyUtil.fileMd5(file);
        Logger2.debug("md5: " + md5 + ", fileMd5:" + fileMd5);
        // String.equals is case-sensitive, so the config's MD5 must use the same hex letter case
        // as CacheKeyUtil.fileMd5.
        return fileMd5.equals(md5);
    }

    private void startUpdate() {
        // Checks run in order. A cached file is installed with no network needed; no network
        // offers a retry; mobile data asks for confirmation; Wi-Fi downloads at once.
        File file = getApkFile(getDownloadUrl());
        if (file.exists()) {
            //WIFI下载完的apk文件本地存在，直接弹出安装框
            installUpdate();
        } else if (!NetworkUtils.isNetworkConnected(this)) {
            //无网络提示重试
            showDialog("提示",
                    "当前无网络，请检查网络连接！", "重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpdate();
                        }
                    }, "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDialog();
                        }
                    });
        } else if (!NetworkUtils.isWifi(this)) {
            //非WIFI网络弹出提示差用户是否下载
            showDialog("提示",
                    "当前非WIFI网络，下载将消耗流量，请确认是否继续下载？", "下载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDownload();
                        }
                    }, "退出", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDialog();
                        }
                    });
        } else {
            //WIFI情况直接下载
            startDownload();
        }
    }

    private void closeDialog() {
        // Stops a foreground download that is still running before the activity goes away.
        if (downloadTask != null  && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        // Closing a forced update also posts an ExitEvent on the default EventBus.
        if (versionInfo.update_info.force_update) {
            EventBus.getDefault().post(new ExitEvent());
        }
        finish();
    }

    private void startDownload() {
        // Forced updates stay on this screen behind a progress dialog; optional ones hand off to
        // MainService and close the screen.
        if (versionInfo.update_info.force_update) {
            downloadWithProgress();
        } else {
            downloadInBackground();
        }
    }

    /**
     * Public, static and keyed only by URL. The name comes from the URL's MD5, so each URL maps to
     * one fixed file in the public Downloads folder, and the patch and full URLs map to different
     * files.
     */
    public static File getApkFile(String url) {
        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!externalDir.exists()) {
            externalDir.mkdirs();
        }
        return new File(externalDir, "jalrorix" + CacheKeyUtil.md5(url) + ".apk");
    }

    private void downloadInBackground() {
        File file = getApkFile(getDownloadUrl());
        String apkPath = file.getAbsolutePath();
        // Passes MainService the same path that getApkFile builds, which showUpdateInfo and
        // startUpdate check for a finished download.
        MainService.startBgDownload(this, getDownloadUrl(), apkPath);
        finish();
    }

    private void downloadWithProgress() {
        showDownloadProgress();
        File file = getApkFile(getDownloadUrl());
        String apkPath = file.getAbsolutePath();
        // The returned AsyncTask is kept so closeDialog, including from the progress dialog's
        // cancel button, can cancel it.
        downloadTask = com.valletix.jalrorix.utils.AppUtils.downloadFile(getApplicationContext(), getDownloadUrl(), apkPath, new com.valletix.jalrorix.utils.AppUtils.DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long size, long total) {
                // Callbacks skip UI work once the activity is finishing, for example after the
                // download was cancelled.
                if (!isFinishing()) {
                    updateProgress(size, total);
                }
            }

            @Override
            public void onResult(boolean success) {
                if (!isFinishing()) {
                    hideProgress();
                    if (success) {
                        // Success goes on to installUpdate, which first verifies and applies a
                        // patch before installing.
                        installUpdate();
                    } else {
                        showDialog("提示",
                                "下载安装包出错，请重试", "重试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startUpdate();
                                    }
                                }, "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeDialog();
                                    }
                                });
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showDownloadProgress() {
        showDeterminateProgress("下载新版本", "正在下载...", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    private void updateProgress(long size, long total) {
        // The percent is computed in long before the int cast: 512 of 2048 bytes gives 51200 /
        // 2048 = 25. A total of 0 leaves it at 0.
        int percent = 0;
        if (total != 0) {
            percent = (int) (size * 100 / total);
        }
        // Values outside 0 to 100, such as when size exceeds total, are ignored and leave the last
        // shown progress in place.
        if (percent < 0 || percent > 100) {

        } else {
            updateDeterminateProgress("正在下载..."
                    + percent + "%(" + AppUtils.formatSize(size) + "/" + AppUtils.formatSize(total) + ")", percent);
        }
    }

    public void hideProgress() {
        hideDeterminateProgress();
    }

    /**
     * The empty override means the back key does nothing, so the user leaves only through the
     * buttons and dialogs.
     */
    @Override
    public void onBackPressed() {

    }
}
