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
import com.jalrorix.util.ServerConfig;

import okhttp3.OkHttpClient;

/**
 * Base of the screens that scan codes, open pages and reach customer service. The scanner screen answers
 * through onActivityResult to the callback given with the call.
 */
public abstract class BaseActivity extends BaseActivity2 {
    protected static final int REQUEST_SCANNER = 0x5c01;

    private ScannerCallback scannerCallback;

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

    public void onStartScanner(ScannerCallback callback) {
        scannerCallback = callback;
        startActivityForResult(new Intent(this, ScannerActivity.class), REQUEST_SCANNER);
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

    /** The app's client, which carries the signed-in user's session to the server. */
    public OkHttpClient getOkHttpClient() {
        return ServerConfig.ApiClient.getOkHttpClient();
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
        }
    }
}
