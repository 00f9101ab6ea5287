/*
 * Shares text and an optional image to the Weibo client through the Weibo share SDK and reports
 * the outcome to the rest of the app as a local broadcast with action
 * jalrorix.action.wb_msg_result and a boolean "result" extra. A fresh start sends the share
 * request at once, while a restored instance or a new intent passes the incoming intent to the
 * SDK, which calls onResponse. A tap on the content view finishes without any broadcast.
 */
package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.jalrorix.util.AppUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博分享
 */

public class WBShareActivity extends Activity implements IWeiboHandler.Response {

    private String imagePath;
    private String webpageUrl;
    private String content;
    private IWeiboShareAPI weiboApi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("imageFilePath");
        webpageUrl = intent.getStringExtra("webpageUrl");
        content = intent.getStringExtra("content");

        // The app must be registered before any request is sent or any response handled.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
        // A restored instance only processes the returned intent, so the share is not sent a
        // second time.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        } else {
            shareToWeibo();
        }
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        boolean result = false;
        // Only error code 0 counts as success; a null response or any other code reports false.
        if (baseResp != null) {
            switch (baseResp.errCode) {
                case 0:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        }
        Intent intent = new Intent("jalrorix.action.wb_msg_result");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void shareToWeibo() {
        // Without a usable client the failure is broadcast and shown as a toast before finishing,
        // so listeners still get a result.
        if (!weiboApi.isWeiboAppInstalled() || !weiboApi.isWeiboAppSupportAPI()) {
            Intent intent = new Intent("jalrorix.action.wb_msg_result");
            intent.putExtra("result", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            showToast("未安装微博客户端或微博客户端不支持");
            finish();
            return;
        }

        WeiboMultiMessage weibomessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(content)) {
            TextObject txtObject = new TextObject();
            // The URL is appended straight after the text with no separator, and it is dropped
            // entirely when there is no text.
            txtObject.text = content + (TextUtils.isEmpty(webpageUrl) ? "" : webpageUrl);
            weibomessage.textObject = txtObject;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            // The image is decoded from the file path and given a fresh GUID as its identifier.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            ImageObject imageObject = new ImageObject();
            imageObject.identify = Utility.generateGUID();
            imageObject.setImageObject(bitmap);
            weibomessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in ms serves as the transaction id of the request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weibomessage;
        weiboApi.sendRequest(this, request);
    }

    private void showToast(String msg) {
        AppUtils.toast(getApplicationContext(), msg);
    }
}
