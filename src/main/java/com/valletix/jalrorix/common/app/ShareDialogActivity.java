/*
 * Shows a grid of share targets and sends the given link or image to WeChat, QQ, Qzone or Weibo,
 * or to an in-app diary screen. onCreate reads the share data from the launching intent. If
 * share_type is given it shares to WeChat at once; otherwise it fills the grid with link items or
 * image items. A tap stores the item's type in shareType and dispatches through doShare or
 * doShareImage. Outcomes arrive through the local broadcast receiver (WeChat, Weibo), the Tencent
 * IUiListener (QQ, Qzone) or direct failure paths, and these report through done(). Every one of
 * them reads shareType to label the result.
 */
package com.valletix.jalrorix.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valletix.jalrorix.R;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Utils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.jalrorix.util.Logger2;

import java.io.File;
import java.util.ArrayList;

public class ShareDialogActivity extends AppCompatActivity {

    /**
     * Local broadcast actions, each carrying a boolean "result" extra, that localReceiver turns
     * into a finished activity result.
     */
    public static final String ACTION_WX_MSG_RESULT = "jalrorix.action.wx_msg_result";
    public static final String ACTION_WB_MSG_RESULT = "jalrorix.action.wb_msg_result";
    /**
     * Created when the activity instance is constructed and used by both WeChat send paths.
     */
    private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    /**
     * The share payload fields are filled from the launching intent's extras in onCreate; any of
     * them is null when its extra is absent.
     */
    private String share_webpageUrl;
    private String share_title;
    private String share_titleFriend;
    private String share_content;
    private String share_imgUrl;
    /**
     * Bound by ButterKnife.bind in onCreate and cleared by the binder's unbind; hidden when the
     * activity shares straight to WeChat.
     */
    @Bind(R.id.content)
    View contentView;
    @Bind(R.id.grid)
    GridView gridView;
    /**
     * Items shown in the grid; the click position indexes into this same array, so it must stay
     * the one given to the adapter.
     */
    private ShareItem[] items;
    private Tencent mTencent;
    /**
     * Selected target: 0 WeChat timeline, 1 WeChat friend, 2 QQ, 3 Qzone, 4 Weibo, 5 diary.
     * Callbacks read it after the share returns to label the result, so it must stay set until
     * done() runs.
     */
    private int shareType;
    /**
     * Local image from the "shareImageFile" extra; null when that extra is empty or absent.
     */
    private File shareImageFile;

    /**
     * Turns a WeChat or Weibo result broadcast into done(); a missing "result" extra counts as
     * failure. The WeChat label tests only shareType == 0, so 1 reports "wx_friend".
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_WX_MSG_RESULT)) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) toast("分享成功");
                done(success, shareType == 0 ? "wx_timeline" : "wx_friend");
            } else if (action.equals(ACTION_WB_MSG_RESULT)) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) toast("分享成功");
                done(success, "weibo");
            }
        }
    };

    private void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns RESULT_OK with "success" and "type" extras even when success is false, so the caller
     * must read the success extra, not the result code. overridePendingTransition(0, 0) after
     * finish suppresses the exit animation.
     */
    private void done(boolean success, String type) {
        Intent intent = new Intent();
        intent.putExtra("success", success);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Leaves in place the RESULT_CANCELED set in onCreate, so the caller sees a cancel with no
     * extras.
     */
    @OnClick({R.id.btn_cancel, R.id.layout})
    public void cancel() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Back goes through cancel, so it also closes without animation.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Gets QQ and Qzone outcomes via Tencent.onActivityResultData. shareType 2 is labelled "qq"
     * and any other value "qzone", including the image-mode Qzone share that goes through
     * shareToQQ. A cancel reports failure without a toast.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            toast("分享成功");
            done(true, shareType == 2 ? "qq" : "qzone");
        }

        @Override
        public void onError(UiError uiError) {
            toast(uiError.errorMessage);
            done(false, shareType == 2 ? "qq" : "qzone");
        }

        @Override
        public void onCancel() {
            done(false, shareType == 2 ? "qq" : "qzone");
        }
    };

    /**
     * Link-mode targets. Each item's shareType is the value doShare switches on, so these numbers
     * must match its cases.
     */
    private ShareItem[] getShareItems() {
        return new ShareItem[]{
                new ShareItem(0, R.string.share_timeline, R.drawable.ic_share_friend),
                new ShareItem(1, R.string.share_friend, R.drawable.ic_share_weixin),
                new ShareItem(2, R.string.share_qq, R.drawable.ic_share_qq),
                new ShareItem(3, R.string.share_qzone, R.drawable.ic_share_qzone),
                new ShareItem(4, R.string.share_weibo, R.drawable.ic_share_weibo),
                new ShareItem(5, R.string.share_czq, R.drawable.ic_share_czq),
        };
    }

    /**
     * Image-mode targets: the link list without the diary entry (5), matching the cases
     * doShareImage handles.
     */
    private ShareItem[] getShareImageItems() {
        return new ShareItem[]{
                new ShareItem(0, R.string.share_timeline, R.drawable.ic_share_friend),
                new ShareItem(1, R.string.share_friend, R.drawable.ic_share_weixin),
                new ShareItem(2, R.string.share_qq, R.drawable.ic_share_qq),
                new ShareItem(3, R.string.share_qzone, R.drawable.ic_share_qzone),
                new ShareItem(4, R.string.share_weibo, R.drawable.ic_share_weibo),
        };
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat only the translucent status flag is used. From Lollipop on, the layout extends
        // under a status bar made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Default result, so any exit that does not go through done() reports a cancel.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_share_view);
        ButterKnife.bind(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WX_MSG_RESULT);
        filter.addAction(ACTION_WB_MSG_RESULT);
        // Registered before any share can start and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filter);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        Intent intent = getIntent();

        boolean isImage = intent.getBooleanExtra("shareImage", false);
        String imageFilePath = intent.getStringExtra("shareImageFile");
        // An empty or absent path leaves shareImageFile null. The link share methods then use
        // share_imgUrl, and the image share methods report failure.
        if (!TextUtils.isEmpty(imageFilePath)) shareImageFile = new File(imageFilePath);

        share_imgUrl = intent.getStringExtra("share_imgUrl");
        share_webpageUrl = intent.getStringExtra("share_webpageUrl");
        share_title = intent.getStringExtra("share_title");
        share_titleFriend = intent.getStringExtra("share_titleFriend");
        share_content = intent.getStringExtra("share_content");

        String share_type = intent.getStringExtra("share_type");
        // A non-empty share_type skips the grid: "sharefriend" selects WeChat friend (1) and any
        // other value the timeline (0). The content panel is then hidden.
        if (!TextUtils.isEmpty(share_type)) {
            shareType = share_type.equals("sharefriend") ? 1 : 0;
            shareWX();
            contentView.setVisibility(View.GONE);
        } else if (!isImage) {
            items = getShareItems();
            gridView.setAdapter(new ShareItemAdapter(this, items));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes items, the same array the adapter shows, then the link
                    // dispatcher runs.
                    shareType = items[i].shareType;
                    doShare();
                }
            });
        } else {
            items = getShareImageItems();
            gridView.setAdapter(new ShareItemAdapter(this, items));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Same as the link grid, but it dispatches to the image-mode share methods.
                    shareType = items[i].shareType;
                    doShareImage();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    /**
     * Passes QQ and Qzone results to the Tencent SDK, which calls back into listener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    /**
     * Opens the diary share screen with the payload and an upload URL built from the app's base
     * URL. It then reports success and finishes at once, before that screen returns anything.
     */
    private void shareCZQ() {
        String baseUrl = Utils.getBaseUrl(getApplicationContext());
        String uploadUrl = baseUrl + "/diary/diary_nc?redirect=/diary/diary_me";

        Intent intent = new Intent(this, ShareCZQActivity.class);
        intent.putExtra("uploadUrl", uploadUrl);
        intent.putExtra("url_image", share_imgUrl);
        intent.putExtra("url_link", share_webpageUrl);
        intent.putExtra("share_title", share_title);
        intent.putExtra("share_friend", share_titleFriend);
        intent.putExtra("share_content", share_content);
        intent.putExtra("share_from", "jalrorix");

        startActivity(intent);
        done(true, "diary");
    }

    /**
     * Sends the link to WeChat with a thumbnail taken, in order, from the existing local image
     * file, the image URL loaded by Glide, or the launcher icon when loading fails. If WeChat is
     * not installed, it shows a toast and cancels.
     */
    private void shareWX() {
        if (!Utils.isAppInstalled(this, "com.tencent.mm")) {
            toast("未安装微信客户端");
            cancel();
            return;
        }
        if(shareImageFile!=null && shareImageFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
            shareWX(bitmap);
        }else{
            String imgUrl = Utils.normalizeUrl(share_imgUrl);
            // Glide's memory cache is skipped for this load. The delivered bitmap is recycled by
            // shareWX(Bitmap) once the thumbnail is made.
            Glide.with(this).load(imgUrl).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> animation) {
                    shareWX(bmp);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // A failed load still shares the link, using the app icon as the thumbnail.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    shareWX(bmp);
                }
            });
        }
    }

    private void shareWX(Bitmap bitmap){
        // A recycled bitmap cannot be scaled, so the share is dropped with no result, and the
        // dialog stays open.
        if (bitmap.isRecycled()) return;
        boolean isMoments = shareType == 0;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = share_webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The timeline uses the friend-title extra and a chat session uses the plain title.
        msg.title = isMoments ? share_titleFriend : share_title;
        msg.description = share_content;

        // The thumbnail is always 100 by 100, whatever the source's aspect ratio. The source is
        // recycled right after, so it must not be used again.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type plus the current milliseconds, e.g. "webpage" followed by 1700000000000 gives
        // "webpage1700000000000".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // shareType 0 posts to the timeline; every other value sends to a chat session.
        req.scene = isMoments ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        msgApi.sendReq(req);
    }

    /**
     * Image mode: the decoded file itself is the payload, with a 100 by 100 thumbnail. A null or
     * undecodable file ends in done(false).
     */
    private void shareWXImage() {
        if (!Utils.isAppInstalled(this, "com.tencent.mm")) {
            toast("未安装微信客户端");
            cancel();
            return;
        }
        // decodeFile returns null for a missing or unreadable file, and the next check turns that
        // into a failure.
        Bitmap bmp = shareImageFile == null ? null : BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
        if (bmp == null) {
            toast("分享失败");
            done(false, shareType == 0 ? "wx_timeline" : "wx_friend");
            return;
        }
        boolean isMoments = shareType == 0;

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isMoments ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        msgApi.sendReq(req);
    }

    /**
     * The millisecond suffix tells consecutive requests apart; a null type yields the timestamp
     * alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * QQ link share. If shareImageFile is set, its path is sent as a local image in place of the
     * image URL.
     */
    private void shareQQ() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, share_title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, share_content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Utils.normalizeUrl(share_webpageUrl));
        if(shareImageFile!=null){
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImageFile.getAbsolutePath());
        }else{
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, Utils.normalizeUrl(share_imgUrl));
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
        mTencent.shareToQQ(this, params, listener);
    }

    /**
     * Copies the image to the root of external storage under its own name and shares that copy as
     * an image only, with the QZONE_ITEM_HIDE flag. Any exception, including one from a null
     * shareImageFile, reports failure as "qq".
     */
    private void shareQQImage(){
        Bundle params = new Bundle();
        try {
            FileUtils.copyFile(shareImageFile, Environment.getExternalStorageDirectory(), shareImageFile.getName());
            File file = new File(Environment.getExternalStorageDirectory(), shareImageFile.getName());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            mTencent.shareToQQ(this, params, listener);
        } catch (Exception e) {
            e.printStackTrace();
            toast("分享失败");
            done(false, "qq");
        }
    }

    /**
     * Qzone image-and-text share. The image list holds one entry: the local path, or else the
     * normalized image URL.
     */
    private void shareQzone(){
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, share_title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, share_content);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, Utils.normalizeUrl(share_webpageUrl));
        ArrayList<String> imgList = new ArrayList<>();
        if(shareImageFile!=null){
            imgList.add(shareImageFile.getAbsolutePath());
        }else{
            imgList.add(Utils.normalizeUrl(share_imgUrl));
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imgList);
        mTencent.shareToQzone(this, params, listener);
    }

    /**
     * The same copy-and-share as shareQQImage, sent through shareToQQ but with the QZONE_AUTO_OPEN
     * flag. The listener labels the outcome "qzone" because shareType is 3.
     */
    private void shareQzoneImage(){
        Bundle params = new Bundle();
        try {
            FileUtils.copyFile(shareImageFile, Environment.getExternalStorageDirectory(), shareImageFile.getName());
            File file = new File(Environment.getExternalStorageDirectory(), shareImageFile.getName());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, file.getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            mTencent.shareToQQ(this, params, listener);
        } catch (Exception e) {
            e.printStackTrace();
            toast("分享失败");
            done(false, "qzone");
        }
    }

    /**
     * Opens WBShareActivity with the link and content. The image path is the existing local file,
     * or the URL image saved at quality 85 into external storage under
     * CacheKeyUtil.keyOf(share_imgUrl). If loading fails, the image path is left out. This method
     * never calls done(), so the dialog stays until a result broadcast or a cancel.
     */
    private void shareWeibo() {
        if (shareImageFile != null && shareImageFile.exists()) {
            Intent intent1 = new Intent(ShareDialogActivity.this, WBShareActivity.class);
            intent1.putExtra("imageFilePath", shareImageFile.getAbsolutePath());
            intent1.putExtra("webpageUrl", share_webpageUrl);
            intent1.putExtra("content", share_content);
            startActivity(intent1);
        } else {
            Glide.with(this).load(Utils.normalizeUrl(share_imgUrl)).asBitmap().skipMemoryCache(true).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    File file = new File(Environment.getExternalStorageDirectory(), CacheKeyUtil.keyOf(share_imgUrl));
                    FileUtils.saveBitmap(bitmap, 85, file);
                    Intent intent = new Intent(ShareDialogActivity.this, WBShareActivity.class);
                    intent.putExtra("imageFilePath", file.getAbsolutePath());
                    intent.putExtra("webpageUrl", share_webpageUrl);
                    intent.putExtra("content", share_content);
                    startActivity(intent);
                }

                @Override
                public void onLoadFailed(Exception exception, Drawable drawable) {
                    Intent intent = new Intent(ShareDialogActivity.this, WBShareActivity.class);
                    intent.putExtra("webpageUrl", share_webpageUrl);
                    intent.putExtra("content", share_content);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Dispatches link-mode shares on shareType; an unknown value is only logged and the dialog
     * stays open.
     */
    private void doShare(){
        switch (shareType){
            case 0: //朋友圈
            case 1: //微信好友
                shareWX();
                break;
            case 2: //QQ好友
                shareQQ();
                break;
            case 3: //QQ空间
                shareQzone();
                break;
            case 4: //微博
                shareWeibo();
                break;
            case 5:
                shareCZQ();
                break;
            default:
                Logger2.d("not supported share: " + shareType);
        }
    }

    /**
     * Image-mode dispatch with no diary case, so 5 only logs. Weibo uses the link-mode method,
     * which already prefers an existing local file.
     */
    private void doShareImage() {
        switch (shareType) {
            case 0: //朋友圈
            case 1: //微信好友
                shareWXImage();
                break;
            case 2: //QQ好友
                shareQQImage();
                break;
            case 3: //QQ空间
                shareQzoneImage();
                break;
            case 4: //微博
                shareWeibo();
                break;
            default:
                Logger2.d("not supported share: " + shareType);
        }
    }

    /**
     * Grid entry: shareType is the dispatch value, and titleRes and iconRes are resource ids shown
     * by the adapter.
     */
    public static class ShareItem {
        public int shareType;
        public int titleRes;
        public int iconRes;

        public ShareItem(int shareType, int titleRes, int iconRes) {
            this.shareType = shareType;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Adapter over a fixed ShareItem array. Item ids are positions and getItem returns null, so
     * click handling indexes the array directly.
     */
    static class ShareItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ShareItem[] items;

        ShareItemAdapter(Context context, ShareItem[] items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid supplies one; the child views are looked up again
            // on every call, with no holder.
            if (convertView == null) convertView = inflater.inflate(R.layout.layout_share_item, parent, false);

            ShareItem item = items[i];

            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            title.setText(item.titleRes);
            icon.setImageResource(item.iconRes);
            return convertView;
        }
    }
}
