/*
 * Decides whether a book may be opened, then opens it. onCreate reads the book item and the
 * reading options from the launching intent and checks whether the book is downloaded. Only a
 * downloaded book outside experience mode needs a valid access token before openBook runs. When
 * the cached token is invalid, AuthUtil.checkTokens refreshes it behind a progress dialog; the
 * stored token is then read again and either the book opens or an error dialog appears. openBook
 * hands off to BookSdk or Flippedjxb by the item's sdk_id, and every error dialog here finishes
 * the activity and posts a RefreshEvent2.
 */
package com.valletix.jalrorix.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.auth.AuthUtil;
import com.jalrorix.util.CommonUtils;
import com.jalrorix.util.PrefUtils;
import com.valletix.jalrorix.event.RefreshEvent2;
import com.galveren.ienglish.entrance.Flippedjxb;
import com.galveren.flippedjxb.sdk.Listener.OpenBookListener;
import com.galveren.flippedjxb.sdk.data.FileState;

import java.util.ArrayList;

import com.jalrorix.util.Logger2;
import jalrorix.booksdk.BookSdk;
import jalrorix.booksdk.bean.BookList;

import org.greenrobot.eventbus.EventBus;

public class CheckTokenActivity extends AppCompatActivity {

    /**
     * Parcelable book from the "item" extra; its sdk_id picks the branch in both onCreate and
     * openBook, and its fields are read without a null check, so callers must always supply it.
     */
    private BookList.Item item;
    /**
     * True selects click-read mode and the "click" auth type; false selects tape mode and the
     * "tape" auth type.
     */
    private boolean clickRead;
    /**
     * When true, the download and token checks are skipped and the flag is passed on to the SDK
     * open call.
     */
    private boolean experience;
    /**
     * Passed on only in click-read mode.
     */
    private boolean evaluation;
    /**
     * mode and section are passed on only to openTape and stay null when the intent lacks these
     * extras.
     */
    private String mode;
    private String section;
    /**
     * Holds the dialog most recently shown, so that hideProgress can dismiss it; each showProgress
     * call creates a new one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // KitKat only offers the translucent status flag, while Lollipop and later lay the content
        // out behind a transparent status bar; older releases keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        item = intent.getParcelableExtra("item");
        clickRead = intent.getBooleanExtra("clickRead", false);
        experience = intent.getBooleanExtra("experience", false);
        evaluation = intent.getBooleanExtra("evaluation", false);
        mode = intent.getStringExtra("mode");
        section = intent.getStringExtra("section");

        // Download state comes from a different source per SDK. Jalrorix books use bookid, Renjiao
        // books use publish_bookid, and Waiyan books use Flippedjxb. Only state 2 or UNZIPSUCCESS
        // counts as downloaded, and an unrecognised sdk_id leaves this false.
        boolean downloaded = false;
        if (BookMainActivity.isJalrorixBook(item.sdk_id)) {
            downloaded = BookSdk.getInstance().getDownloadState(item.bookid) == 2;
        } else if (BookMainActivity.isRenjiaoBook(item.sdk_id)) {
            downloaded = BookSdk.getInstance().getDownloadState(item.publish_bookid) == 2;
        } else if (BookMainActivity.isWaiyanBook(item.sdk_id)) {
            Flippedjxb.setUserID(PrefUtils.getString(this, "user_phone", ""));
            downloaded = Flippedjxb.getBookState(this, item.publish_bookid) == FileState.UNZIPSUCCESS;
        }

        // Experience mode and books not yet downloaded go straight to openBook; for example,
        // experience=true opens even a downloaded book whose token has expired.
        if (experience || !downloaded) {
            openBook();
            return;
        }
        // Tokens are kept per book id and auth type, so clickRead=false reads the "tape" token for
        // item.bookid.
        String authType = clickRead ? "click" : "tape";
        String token = AuthUtil.getToken(CheckTokenActivity.this, item.bookid, authType);
        long currentTime = System.currentTimeMillis();
        boolean isTokenValid = AuthUtil.isTokenValid(item.bookid, token, currentTime);
        if (!isTokenValid) {
            Logger2.info("update access token: " + item.bookid);
            // The refresh is asynchronous, so a non-cancelable dialog covers the wait until one of
            // the callbacks hides it.
            showProgress("正在检查授权信息...");
            ArrayList<String> bookidList = new ArrayList<>();
            bookidList.add(item.bookid);
            // checkTokens takes a list of ids; here it holds only this book's id.
            AuthUtil.checkTokens(CheckTokenActivity.this, bookidList, new AuthUtil.AuthCallback() {
                @Override
                public void onSuccess() {
                    // The result is posted to the main thread because it touches dialogs and may
                    // start the reader.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            String deviceId = CommonUtils.getDeviceId(CheckTokenActivity.this);
                            String authType = clickRead ? "click" : "tape";
                            // After a refresh, the token is read back from PrefUtils, keyed by
                            // book id, auth type and device id, and checked against the current
                            // time in the same way as before.
                            String authtoken = PrefUtils.getAuthToken(CheckTokenActivity.this, item.bookid, authType, deviceId);
                            long currentTime = System.currentTimeMillis();
                            boolean isTokenValid = AuthUtil.isTokenValid(item.bookid, authtoken, currentTime);
                            if (isTokenValid) {
                                openBook();
                            } else {
                                // A refresh may store an error message for the book; when none is
                                // stored, a generic expiry message is shown instead.
                                String errMsg = PrefUtils.getAuthError(CheckTokenActivity.this, item.bookid, authType, deviceId);
                                if (TextUtils.isEmpty(errMsg)) errMsg = "授权已过期";
                                showErrorDialog(errMsg, true);
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // A failed check shows its own message and, like every error dialog
                            // here, closes the activity on OK.
                            showErrorDialog("检测授权信息失败", true);
                        }
                    });
                }
            });
        } else {
            openBook();
        }
    }

    /**
     * Jalrorix and Renjiao books open synchronously and this activity finishes at once. Waiyan
     * books open asynchronously behind a progress dialog and finish only on success. An
     * unrecognised sdk_id does nothing and leaves this activity open.
     */
    private void openBook() {
        if (BookMainActivity.isJalrorixBook(item.sdk_id)) {
            if (clickRead) {
                // Click-read gets the whole item with the experience and evaluation flags; tape
                // gets mode, section and the item.
                BookSdk.getInstance().openClickRead(CheckTokenActivity.this, null, item, experience,
                        evaluation, true);
            } else {
                BookSdk.getInstance().openTape(CheckTokenActivity.this, mode, section, null, item,
                        experience);
            }
            finish();
        } else if (BookMainActivity.isRenjiaoBook(item.sdk_id)) {
            if (clickRead) {
                // This branch identifies the book only by publish_bookid, and passes null in place
                // of the item to openTape.
                BookSdk.getInstance().openClickReadByPublishId(CheckTokenActivity.this, item.publish_bookid, experience,
                        evaluation);
            } else {
                BookSdk.getInstance().openTape(CheckTokenActivity.this, mode, section, item.publish_bookid, null, experience);
            }
            finish();
        } else if (BookMainActivity.isWaiyanBook(item.sdk_id)) {
            showProgress("正在打开...");
            // The user id comes from the stored phone preference before each open, the same way as
            // in the download-state check in onCreate.
            Flippedjxb.setUserID(PrefUtils.getString(this, "user_phone", ""));
            Flippedjxb.openBook(this, item.publish_bookid, new OpenBookListener() {

                @Override
                public void onSuccess() {
                    hideProgress();
                    finish();
                }

                @Override
                public void onError(int i, String s) {
                    Logger2.error("onError: " + i + ", " + s);
                    hideProgress();
                    String errorMsg;
                    // Three error codes map to fixed messages; any other code is shown inside the
                    // generic message, so code 500 ends the text with "（500）".
                    switch (i) {
                        case 105:
                            errorMsg = "请登录后再打开";
                            break;
                        case 306:
                            errorMsg = "无法绑定更多设备";
                            break;
                        case 9002:
                            errorMsg = "本书需要下载后使用";
                            break;
                        default:
                            errorMsg = "无法打开（" + i + "）";
                            break;
                    }
                    showErrorDialog(errorMsg, true);
                }
            });
        }
    }

    void showProgress(String msg) {
        // Skipped while finishing, so no dialog is attached to a closing window.
        if (!isFinishing()) {
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    void hideProgress() {
        if (!isFinishing()) {
            // The reference is cleared after dismissing, so a second call, or a call when no
            // dialog is showing, does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * The dialog is non-cancelable, so the button is the only way out. With finishOnOk, the
     * activity closes and a RefreshEvent2 is posted to subscribers; every caller here passes
     * true.
     */
    void showErrorDialog(String msg, final boolean finishOnOk) {
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishOnOk) {
                                // finish runs before the event is posted; subscribers get
                                // RefreshEvent2 whatever caused the error.
                                finish();
                                EventBus.getDefault().post(new RefreshEvent2());
                            }
                        }
                    })
                    .create();
            dialog.show();
        }
    }
}
