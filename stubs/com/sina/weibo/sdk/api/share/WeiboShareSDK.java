// Stand-in for WeiboShareSDK of the old Weibo share SDK (com.sina.weibo.sdk, not served by any registry). A share
// service is not rebuilt: a share is handed to the Weibo app with a plain send intent (its text, and its picture as
// a file lent through the app's FileProvider) when it is installed, and refused when it is not.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;

import com.sina.weibo.sdk.api.ImageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class WeiboShareSDK {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    /** Extras of the intent that brings a share result back to the sharing activity. */
    static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!isWeiboAppInstalled() || !(request instanceof SendMultiMessageToWeiboRequest)) {
                    return false;
                }
                SendMultiMessageToWeiboRequest share = (SendMultiMessageToWeiboRequest) request;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
                if (share.multiMessage != null && share.multiMessage.textObject != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, share.multiMessage.textObject.text);
                }
                if (share.multiMessage != null && share.multiMessage.imageObject != null
                        && share.multiMessage.imageObject.imageData != null) {
                    // the picture goes as a JPEG file the app's FileProvider lends to Weibo
                    ImageObject image = share.multiMessage.imageObject;
                    File file = new File(new File(activity.getCacheDir(), "weibo"), image.identify + ".jpg");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(image.imageData);
                    } catch (IOException e) {
                        return false;
                    }
                    intent.setType("image/jpeg").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                }
                intent.putExtra(EXTRA_TRANSACTION, request.transaction);
                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
