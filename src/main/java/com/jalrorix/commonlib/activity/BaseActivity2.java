/*
 * Gives every screen built on it one set of bar colours, one reusable progress dialog, a separate
 * 0–100 progress dialog, alert dialogs and a share hand-off. onCreate fills the colour fields
 * through setThemeColor, applies the status-icon style and registers with EventBus. onDestroy
 * unregisters and closes both progress dialogs. Dialog helpers return early on a finishing screen
 * and adapt View.OnClickListener callbacks to dialog buttons through clicks, passing a null view.
 * Sharing keeps one pending callback and opens the share route with REQUEST_SHARE;
 * onActivityResult hands the outcome to that callback once and then clears it.
 */
package com.jalrorix.commonlib.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.commonlib.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The plainest base of the app's screens: theme colours of the status bar and toolbar, toasts, progress and
 * message dialogs, EventBus registration for the screens that subscribe, and sharing (the share screen answers
 * through onActivityResult to the callback given with the call).
 */
public abstract class BaseActivity2 extends AppCompatActivity {
    /**
     * Filled by setThemeColor with a resolved colour value, not a resource id.
     */
    protected int themeColor;
    /**
     * Applied to the window by setTintManagerStatus(true) on API 21 and later.
     */
    protected int statusbarColor;
    /**
     * The toolbar background and toolbar text colours are only filled here; screens read them for
     * their own toolbars.
     */
    protected int toolbarColor;
    protected int toolbarContentColor;
    /**
     * Last value given to setDarkStatusIcon; onCreate applies whatever it holds, which is false
     * unless a subclass sets it before that.
     */
    protected boolean darkStatusIcon;
    /**
     * Shared by showProgress, showCancelableProgress and updateProgress. It is created lazily,
     * reused while it shows and set back to null by hideProgress.
     */
    protected ProgressDialog progressDialog;
    /**
     * Kept apart from progressDialog, so a horizontal progress bar and a plain loading dialog can
     * be open together. Each show replaces the previous one.
     */
    private ProgressDialog determinateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters for overrides: an override of setThemeColor may change darkStatusIcon,
        // which the next line applies.
        setThemeColor();
        setDarkStatusIcon(darkStatusIcon);
        // Every screen that declares @Subscribe methods is registered here; the others have nothing to receive.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus refuses a second registration of the same object, hence the isRegistered
            // check. A class with no @Subscribe methods makes register throw EventBusException,
            // which is swallowed here.
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException noSubscriberMethods) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs for every screen, registered or not. Both progress dialogs are then closed so
        // neither outlives the destroyed window.
        EventBus.getDefault().unregister(this);
        hideProgress();
        hideDeterminateProgress();
    }

    /**
     * Sets the colours; subclasses that paint their bars differently override this and call super first.
     */
    protected void setThemeColor() {
        themeColor = ContextCompat.getColor(this, R.color.theme_color);
        statusbarColor = ContextCompat.getColor(this, R.color.bases_statusbar_color);
        toolbarColor = ContextCompat.getColor(this, R.color.bases_toolbar_color);
        toolbarContentColor = ContextCompat.getColor(this, R.color.bases_toolbar_content_color);
    }

    /**
     * Dark icons on a light status bar (API 23 and later), light icons otherwise.
     */
    public void setDarkStatusIcon(boolean dark) {
        // Stored even below API 23, where the flag does not exist and the icons keep the system
        // look.
        darkStatusIcon = dark;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes. For example, flags holding LAYOUT_STABLE with
            // dark true keep LAYOUT_STABLE and gain the light bit; dark false clears just that
            // bit.
            flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    public boolean isDarkStatusIcon() {
        return darkStatusIcon;
    }

    /**
     * With tint the status bar takes statusbarColor; without it the content is laid out under a transparent bar.
     */
    protected void setTintManagerStatus(boolean tint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (tint) {
                getWindow().setStatusBarColor(statusbarColor);
            } else {
                // Every visibility bit is dropped except the light-status-bar bit, which is kept
                // so setDarkStatusIcon's choice survives. LAYOUT_FULLSCREEN and LAYOUT_STABLE then
                // let the content draw beneath the transparent bar.
                getWindow().getDecorView().setSystemUiVisibility((getWindow().getDecorView().getSystemUiVisibility()
                        & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !tint) {
            // API 19 and 20 have no status bar colour, so the untinted case falls back to the
            // translucent-status flag. Asking for a tint there changes nothing.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public boolean isLandscape() {
        // Reads the requested orientation, not the current one. Only the fixed LANDSCAPE and
        // REVERSE_LANDSCAPE values give true, so a sensor or unspecified orientation reports false
        // even when the device is turned.
        int o = getRequestedOrientation();
        return o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    public void toast(String msg) {
        // The application context keeps the toast from referencing this activity. Gravity.CENTER
        // with zero offsets puts it mid-screen.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showSnackBar(String msg) {
        // android.R.id.content is the root of every activity's content, so each screen has an
        // anchor without a layout id of its own.
        View anchor = findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(anchor, msg, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgress(String message) {
        if (!isFinishing()) {
            // One dialog: a call while it shows only changes its message, and hideProgress closes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            }
            progressDialog.setMessage(message);
            // Reset on every call, since showCancelableProgress may have made the reused dialog
            // cancelable.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * A progress dialog that back dismisses; the listener hears the cancel.
     */
    public void showCancelableProgress(String message, DialogInterface.OnCancelListener listener) {
        // showProgress makes the dialog non-cancelable first, so this order matters. On a
        // finishing screen the field may still be null, hence the check. The listener stays on the
        // reused dialog until hideProgress drops it.
        showProgress(message);
        if (progressDialog != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(listener);
        }
    }

    /** The progress dialog shown last, or null once hidden. */
    public ProgressDialog getLoadingDialog() {
        return progressDialog;
    }

    public void updateProgress(String message) {
        // Only changes the text; it never shows a dialog that is not already there.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared so updateProgress does nothing after hiding.
            progressDialog = null;
        }
    }

    /**
     * Closes the loading dialog once a hand-off is done; screens that only wait for it finish here too.
     */
    protected void dismissLoading() {
        hideProgress();
    }

    public void showDeterminateProgress(String title, String message) {
        // No cancel text means no button, so the dialog stays until hideDeterminateProgress.
        showDeterminateProgress(title, message, null, null);
    }

    /**
     * A horizontal progress dialog from 0 to 100; with a cancel text it has a button that runs the listener and
     * closes the dialog.
     */
    public void showDeterminateProgress(String title, String message, String cancelText, final View.OnClickListener listener) {
        if (isFinishing()) {
            return;
        }
        // Any earlier determinate dialog is closed first, so at most one is tracked.
        hideDeterminateProgress();
        determinateDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        determinateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        determinateDialog.setTitle(title);
        determinateDialog.setMessage(message);
        // Progress is measured against a maximum of 100, so updateDeterminateProgress(msg, 45)
        // fills 45 of 100.
        determinateDialog.setMax(100);
        determinateDialog.setCancelable(false);
        if (cancelText != null) {
            determinateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // The listener gets a null view because the click comes from a dialog
                        // button, not a View.
                        listener.onClick(null);
                    }
                    // The button click already closes the dialog; this call also clears the field
                    // so later updates do nothing.
                    hideDeterminateProgress();
                }
            });
        }
        determinateDialog.show();
    }

    public void updateDeterminateProgress(String message, int progress) {
        // Ignored before a dialog is shown and after it is hidden.
        if (determinateDialog != null) {
            determinateDialog.setMessage(message);
            determinateDialog.setProgress(progress);
        }
    }

    public void hideDeterminateProgress() {
        if (determinateDialog != null) {
            if (determinateDialog.isShowing()) {
                determinateDialog.dismiss();
            }
            // Cleared even when the dialog no longer shows, for example after the cancel button
            // closed it.
            determinateDialog = null;
        }
    }

    public void showErrorDialog(String message, final boolean finish) {
        if (!isFinishing()) {
            // Not cancelable, so the button is the only way out. It finishes the screen when
            // finish is true.
            new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finish) {
                                finish();
                            }
                        }
                    }).create().show();
        }
    }

    public void showErrorDialog(String message, final View.OnClickListener listener) {
        if (!isFinishing()) {
            // A null listener leaves the button only closing the dialog; the title is the same
            // fixed heading as in the other overload.
            new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.done, clicks(listener)).create().show();
        }
    }

    public void showTipsDialog(String title, String message) {
        showDialog(title, message);
    }

    public void showDialog(String title, String message) {
        // Cancelable, and the button has no listener, so every way out only closes it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.done, null).create().show();
    }

    public Object showDialog(String title, String message, String ok, View.OnClickListener okListener) {
        return showDialog(title, message, ok, okListener, null, null);
    }

    public Object showDialog(String title, String message, String ok, View.OnClickListener okListener,
                             String cancel, View.OnClickListener cancelListener) {
        // No neutral button.
        return showDialog(title, message, ok, okListener, null, null, cancel, cancelListener);
    }

    /**
     * A dialog of up to three buttons (positive, neutral, negative); a null text leaves that button out, a null
     * listener just closes the dialog.
     */
    public Object showDialog(String title, String message, String ok, View.OnClickListener okListener,
                             String neutral, View.OnClickListener neutralListener,
                             String cancel, View.OnClickListener cancelListener) {
        // Returns null and shows nothing on a finishing screen; otherwise returns the shown
        // AlertDialog, typed as Object.
        if (isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message);
        // For example, ok "Yes", cancel "No" and neutral null give two buttons.
        if (ok != null) {
            builder.setPositiveButton(ok, clicks(okListener));
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, clicks(neutralListener));
        }
        if (cancel != null) {
            builder.setNegativeButton(cancel, clicks(cancelListener));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static DialogInterface.OnClickListener clicks(final View.OnClickListener listener) {
        // Adapts a View listener to a dialog button and passes it a null view. A null listener
        // stays null, and AlertDialog still closes on the tap.
        return listener == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(null);
            }
        };
    }

    /**
     * Differs from the scanner request code in BaseActivity, so each class's onActivityResult
     * picks out only its own result.
     */
    protected static final int REQUEST_SHARE = 0x5c02;

    /**
     * The one pending share. A new showShare replaces it, and onActivityResult clears it before
     * calling it.
     */
    private ShareCallback shareCallback;

    /**
     * The result of a share; callers implement it under either name.
     */
    public interface ShareCallback {
        /**
         * Called by onActivityResult. By default it forwards to onResult, so an implementer
         * overrides either one; overriding neither sends the result nowhere.
         */
        default void onShareResult(boolean success, String type) {
            onResult(success, type);
        }

        default void onResult(boolean success, String type) {
        }
    }

    public void showShareImage(File imageFile) {
        // Shares an image file only and passes no callback, so any pending share callback is
        // replaced by null.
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
        // Stored before navigation so the result that comes back can find it.
        shareCallback = callback;
        // Navigating with REQUEST_SHARE starts the route for a result, which brings its answer
        // back to onActivityResult.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the share result is handled before a subclass such as BaseActivity
        // checks its own request codes after calling super.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            ShareCallback callback = shareCallback;
            // Cleared before the call, so each share reports at most once, even if the callback
            // starts another share.
            shareCallback = null;
            if (callback != null) {
                // Success needs RESULT_OK, data and a true success extra. A cancelled share, or
                // RESULT_OK without the extra, reports false.
                boolean ok = resultCode == RESULT_OK && data != null && data.getBooleanExtra("success", false);
                // The type is read whenever data exists, so a failed share may still name its
                // type; without data it is null.
                callback.onShareResult(ok, data == null ? null : data.getStringExtra("type"));
            }
        }
    }
}
