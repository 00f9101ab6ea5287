/*
 * Shares text and an optional image from its launch extras through the Weibo client, then reports
 * the outcome by local broadcast. On a fresh start onCreate registers the API and sends the
 * request. When the activity is recreated, or when the client returns with a new intent, the
 * response is handed to onResponse instead. onResponse turns the error code into a boolean,
 * broadcasts it and finishes. If no compatible client is installed, false is broadcast straight
 * away.
 */
package com.valletix.jalrorix.common.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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
 * Sends one share request to the Weibo client. It reports the outcome through a local broadcast
 * "jalrorix.action.wb_msg_result" with a boolean "result", then closes.
 */
public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    private static final String TAG = "WBShareActivity";
    private IWeiboShareAPI mWeiboShareAPI = null;
    private String imageFilePath;
    private String webpageUrl;
    private String content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imageFilePath = intent.getStringExtra("imageFilePath");
        webpageUrl = intent.getStringExtra("webpageUrl");
        content = intent.getStringExtra("content");

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // Registration happens before either sending or handling a response, since both paths use
        // the same API object.
        mWeiboShareAPI.registerApp();
        // A saved state means the activity was recreated while the share was in progress, so the
        // returned intent is handled instead of sending a second request.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        } else {
            shareWeibo();
        }
        // A tap anywhere on the content closes the activity without broadcasting a result.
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
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        boolean result = false;
        if (baseResp != null) {
            // Error code 0 yields true; a null response or any other code yields false. A
            // broadcast is sent either way before finishing.
            switch (baseResp.errCode) {
                // 0: share succeeded
                case 0:
                    result = true;
                    break;
                default:
                    break;
            }
        }
        Intent intent = new Intent("jalrorix.action.wb_msg_result");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private void shareWeibo() {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            WeiboMultiMessage multiMessage = new WeiboMultiMessage();
            if (!TextUtils.isEmpty(content)) {
                multiMessage.textObject = new TextObject();
                // The URL is appended straight after the text with no separator, so "abc" plus "u"
                // gives "abcu". With empty content, no text object is created and the URL is not
                // sent.
                multiMessage.textObject.text = content + (TextUtils.isEmpty(webpageUrl)?"":webpageUrl);
            }
            if (!TextUtils.isEmpty(imageFilePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
                multiMessage.imageObject = new ImageObject();
                multiMessage.imageObject.identify = Utility.generateGUID();
                multiMessage.imageObject.setImageObject(bitmap);
            }
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction string for the request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = multiMessage;
            mWeiboShareAPI.sendRequest( WBShareActivity.this,request) ;
        } else {
            // Listeners get a false result even when no request was sent, so they are not left
            // waiting.
            Intent intent = new Intent("jalrorix.action.wb_msg_result");
            intent.putExtra("result", false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            toast("未安装微博客户端或微博客户端不支持");
            finish();
        }
    }

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
