package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.R;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.IntentUtil;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * Base of the screens that scan codes, share, open pages and reach customer service. Scanner and share
 * screens answer through onActivityResult to the callback given with the call.
 */
public abstract class BaseActivity extends BaseActivity2 {
    protected static final int REQUEST_SCANNER = 0x5c01;
    protected static final int REQUEST_SHARE = 0x5c02;

    private ScannerCallback scannerCallback;
    private ShareCallback shareCallback;
    private OkHttpClient okHttpClient;

    public interface ScannerCallback {
        void onScannerResult(String result, String format);
    }

    /**
     * The same callback under the names that the book and page screens use.
     */
    public interface ScannerListener extends ScannerCallback {
    }

    public interface ScannerResultListener extends ScannerCallback {
    }

    /**
     * The result of a share; callers implement it under either name.
     */
    public interface ShareCallback {
        default void onShareResult(boolean success, String type) {
            onResult(success, type);
        }

        default void onResult(boolean success, String type) {
        }
    }

    public void onStartScanner(ScannerCallback callback) {
        scannerCallback = callback;
        startActivityForResult(new Intent(this, ScannerActivity.class), REQUEST_SCANNER);
    }

    public void showShareImage(File imageFile) {
        showShare(null, true, imageFile, null, null, null, null, null, false, null, null);
    }

    public void showShare(String shareType, String imgUrl, String webpageUrl, String title, String titleFriend,
                          String content, ShareCallback callback) {
        showShare(shareType, false, null, imgUrl, webpageUrl, title, titleFriend, content, false, null, callback);
    }

    /**
     * Opens the share screen; a known share type shares at once, otherwise the user picks the target.
     */
    public void showShare(String shareType, boolean shareImage, File shareImageFile, String imgUrl, String webpageUrl,
                          String title, String titleFriend, String content, boolean liveShare, String classShare,
                          ShareCallback callback) {
        shareCallback = callback;
        ARouter.getInstance().build("/jalrorix/showShare")
                .withString("share_type", shareType)
                .withBoolean("shareImage", shareImage)
                .withString("shareImageFile", shareImageFile == null ? null : shareImageFile.getAbsolutePath())
                .withString("share_imgUrl", imgUrl)
                .withString("share_webpageUrl", webpageUrl)
                .withString("share_title", title)
                .withString("share_titleFriend", titleFriend)
                .withString("share_content", content)
                .withBoolean("live_share", liveShare)
                .withString("class_share", classShare)
                .navigation(this, REQUEST_SHARE);
    }

    /**
     * A notice with a head image (drawable id or URL), title, text and content image, and up to three buttons;
     * see {@link DialogUtil#showImageDialog}.
     */
    public void showImageDialog(FragmentActivity activity, Object headImage, String title, String content,
                                String contentImage, DialogUtil.DialogAction action1, DialogUtil.DialogAction action2,
                                DialogUtil.DialogAction action3, View.OnClickListener onClose) {
        if (activity != null && !activity.isFinishing()) {
            DialogUtil.showImageDialog(activity, headImage, title, content, contentImage, action1, action2, action3, onClose);
        }
    }

    public void showBigImageDialog(FragmentActivity activity, String imageUrl, DialogUtil.DialogAction action) {
        if (activity != null && !activity.isFinishing()) {
            DialogUtil.showBigImageDialog(activity, imageUrl, action);
        }
    }

    /** Back from the screen's page; screens that must tell someone first override this. */
    public void handleBack() {
        finish();
    }

    public void openView(String url) {
        IntentUtil.openUrl(url);
    }

    public void login() {
        IntentUtil.openLogin();
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Opens customer service with an error to report: the service screen gathers a device report first.
     */
    public void connectKefu(String errorMessage, boolean upload, String logInfo) {
        connectKefu(null, null, upload ? errorMessage : null, false, logInfo);
    }

    public void connectKefu(OrderMessageEntity order, String robotMessage, String errorMessage,
                            boolean directTransferKefu, String logInfo) {
        ARouter.getInstance().build("/jalrorix/connectKefu")
                .withSerializable("kefu_order", order)
                .withString("robot_message", robotMessage)
                .withString("error_message", errorMessage)
                .withBoolean("directTransferKefu", directTransferKefu)
                .withString("logInfo", logInfo)
                .navigation(this);
    }

    public void startKefu(String scene, String phone, OrderMessageEntity order, String robotMessage,
                          String orderUrl, String errorMessage) {
        startKefuChat(scene, phone, order, robotMessage, orderUrl, errorMessage, false, null);
    }

    /**
     * Starts the customer-service chat with what the chat page reads from its arguments.
     */
    public void startKefuChat(String scene, String phone, OrderMessageEntity order, String robotMessage,
                              String orderUrl, String errorMessage, boolean transferKefu, String logInfo) {
        Intent intent = new Intent().setClassName(this, "com.easemob.easeui.ui.ChatActivity")
                .putExtra("userId", getString(R.string.bases_kefu_im_number))
                .putExtra("kefu_group", scene)
                .putExtra("kefu_phonenum", TextUtils.isEmpty(phone) ? "" : phone)
                .putExtra("kefu_order", order)
                .putExtra("kefu_robotmessage", robotMessage)
                .putExtra("kefu_orderurl", orderUrl)
                .putExtra("kefu_errormessage", errorMessage)
                .putExtra("kefu_transferkefu", transferKefu)
                .putExtra("kefu_showlog", logInfo);
        startActivity(intent);
        dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCANNER) {
            ScannerCallback callback = scannerCallback;
            scannerCallback = null;
            if (callback != null && resultCode == RESULT_OK && data != null) {
                callback.onScannerResult(data.getStringExtra("result"), data.getStringExtra("result_format"));
            }
        } else if (requestCode == REQUEST_SHARE) {
            ShareCallback callback = shareCallback;
            shareCallback = null;
            if (callback != null) {
                boolean ok = resultCode == RESULT_OK && data != null && data.getBooleanExtra("success", false);
                callback.onShareResult(ok, data == null ? null : data.getStringExtra("type"));
            }
        }
    }
}
