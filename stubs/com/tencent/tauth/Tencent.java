// Stand-in for Tencent of the QQ open SDK (com.tencent.tauth, not served by any registry). A share service is not
// rebuilt: a share is handed to the QQ app with a plain send intent (a local picture as a copy lent through the
// app's FileProvider) when QQ is installed, and is reported as an error when it is not.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Tencent {
    /** Request code of a share started here; its result comes back through onActivityResultData. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int ERROR_NOT_INSTALLED = -6;
    private static final int ERROR_NO_IMAGE = -1;

    private final Context context;

    private Tencent(Context context) {
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL), REQUEST_QQ_SHARE, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL);
        share(activity, params, images == null || images.isEmpty() ? null : images.get(0), REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, Bundle params, String imageUrl, int requestCode, final IUiListener listener) {
        if (!isQQInstalled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
                }
            });
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE);
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{QQShare.SHARE_TO_QQ_TITLE, QQShare.SHARE_TO_QQ_SUMMARY, QQShare.SHARE_TO_QQ_TARGET_URL, QQShare.SHARE_TO_QQ_IMAGE_URL}) {
            String value = params.get(key) instanceof String ? params.getString(key) : null;
            if (!TextUtils.isEmpty(value)) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        String localImage = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (!TextUtils.isEmpty(localImage)) {
            // Android 7 and later pass no file:// to another app: QQ reads a copy the app's FileProvider lends
            File copy = new File(new File(activity.getCacheDir(), "qq"), new File(localImage).getName());
            copy.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(localImage); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                listener.onError(new UiError(ERROR_NO_IMAGE, "cannot read the picture", e.toString()));
                return;
            }
            intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", copy));
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ cannot share", e.toString()));
        }
    }

    private boolean isQQInstalled() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the result of a share started here to the listener; returns false for other requests. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onComplete(data == null ? null : data.getExtras());
            } else {
                listener.onCancel();
            }
        }
        return true;
    }
}
