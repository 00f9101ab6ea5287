/*
 * Full-screen share dialog for a screenshot image. onCreate reads the image path and share texts
 * from the intent extras, shows the image with a blurred copy behind it, and fills a grid with six
 * share targets. Tapping a target stores its id in shareTarget, and dispatchShare routes it to the
 * WeChat, QQ, Qzone, Weibo or in-app IM path. Results come back in three ways: a local broadcast
 * for WeChat and Weibo, the QQ listener fed from onActivityResult, and the IM login callback. Most
 * of these end in finishWithResult, and closing without a result leaves the RESULT_CANCELED set in
 * onCreate.
 */
package com.valletix.jalrorix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valletix.jalrorix.R;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.timchat.presentation.presenter.ImLoginPresenter;
import com.tencent.qcloud.timchat.presentation.viewfeatures.LoginView;
import com.tencent.qcloud.timchat.timevent.ImLoginStatusEvent;
import com.tencent.qcloud.timchat.timevent.ImMessage;
import com.tencent.qcloud.timchat.ui.ChooseConversationActivity;
import com.tencent.qcloud.timchat.utils.TimUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：WxScreenShareDialogActivity<p>
 * 功能描述：截图分享对话框activity，可分享到微信、QQ、QQ空间、微博和IM好友<p>
 */
@Route(path = "/jalrorix/showWxShare")
public class WxScreenShareDialogActivity extends AppCompatActivity {

    @BindView(R.id.blurImg)
    ImageView blurImg;
    @BindView(R.id.previewImg)
    ImageView previewImg;
    @BindView(R.id.grid)
    GridView gridView;
    /**
     * Created in onCreate, once the activity has its context.
     */
    private IWXAPI wxApi;
    /**
     * Share texts and URLs come from the intent extras read in onCreate; the Weibo path forwards
     * the webpage URL and the content.
     */
    private String shareWebpageUrl;
    private String shareTitle;
    private String shareTitleFriend;
    private String shareContent;
    private String shareImageUrl;
    /**
     * Null when the shareImageFile extra is absent or empty. The WeChat, Weibo and IM paths check
     * for this case; in the QQ and Qzone paths a null file throws inside the try and ends in a
     * failed result.
     */
    private File shareImageFile;
    /**
     * Id of the tapped grid item: 0 timeline, 1 WeChat friend, 2 QQ, 3 Qzone, 4 Weibo, 6 IM.
     * Result handlers read it to name the share type, so it must be set before dispatchShare runs.
     */
    private int shareTarget;
    private List<ShareItem> shareItems;
    /**
     * Receives WeChat and Weibo outcomes as local broadcasts; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter only admits these two actions, so action is never null here.
            if (action.equals("jalrorix.action.wx_msg_result")) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) {
                    showToast("分享成功");
                }
                // Target 0 reports wx_timeline, and any other target, including 1, reports
                // wx_friend.
                finishWithResult(success, shareTarget == 0 ? "wx_timeline" : "wx_friend");
            } else if (action.equals("jalrorix.action.wb_msg_result")) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) {
                    showToast("分享成功");
                }
                finishWithResult(success, "weibo");
            }
        }
    };
    private Tencent tencentApi;
    /**
     * Receives QQ and Qzone outcomes; target 2 is reported as qq and every other target as qzone.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showToast("分享成功");
            finishWithResult(true, shareTarget == 2 ? "qq" : "qzone");
        }

        @Override
        public void onError(UiError uiError) {
            showToast(uiError.errorMessage);
            finishWithResult(false, shareTarget == 2 ? "qq" : "qzone");
        }

        @Override
        public void onCancel() {
            finishWithResult(false, shareTarget == 2 ? "qq" : "qzone");
        }
    };

    private void showToast(String content) {
        AppUtils.toast(this, content);
    }

    /**
     * Every result is sent as RESULT_OK, so callers tell outcomes apart by the success and type
     * extras. Calling overridePendingTransition(0, 0) after finish suppresses the close animation.
     */
    private void finishWithResult(boolean success, String type) {
        Intent data = new Intent();
        data.putExtra("success", success);
        data.putExtra("type", type);
        setResult(Activity.RESULT_OK, data);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Ends without setting a result, so the caller sees the RESULT_CANCELED set in onCreate.
     */
    @OnClick(R.id.btn_cancel)
    public void cancel() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel, so it closes with no animation and no result.
        cancel();
    }

    /**
     * The ids are what dispatchShare switches on, and the grid shows items in this order. Id 5 is
     * skipped, so the last item sits at position 5 but has id 6.
     */
    private List<ShareItem> createShareItems() {
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(0, R.string.share_timeline, R.drawable.ic_share_friend));
        items.add(new ShareItem(1, R.string.share_friend, R.drawable.ic_share_weixin));
        items.add(new ShareItem(2, R.string.share_qq, R.drawable.ic_share_qq));
        items.add(new ShareItem(3, R.string.share_qzone, R.drawable.ic_share_qzone));
        items.add(new ShareItem(4, R.string.share_weibo, R.drawable.ic_share_weibo));
        items.add(new ShareItem(6, R.string.share_im_friend, R.drawable.share_im_friend));
        return items;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // On KitKat the status bar is made translucent; from Lollipop on, the layout extends under
        // a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Default result, kept when the user cancels or leaves before any share completes.
        setResult(Activity.RESULT_CANCELED);
        Intent intent = getIntent();
        setContentView(R.layout.activity_share_view);
        // ButterKnife.bind below sets its own debounced listener on this same button, replacing
        // this one; both call cancel.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        ButterKnife.bind(this);
        IntentFilter shareResultFilter = new IntentFilter();
        shareResultFilter.addAction("jalrorix.action.wx_msg_result");
        shareResultFilter.addAction("jalrorix.action.wb_msg_result");
        // Only local broadcasts reach this receiver, so the WeChat and Weibo result screens must
        // post through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).registerReceiver(shareResultReceiver, shareResultFilter);
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Path of the image to share; an absent or empty extra leaves shareImageFile null.
        String shareFile = intent.getStringExtra("shareImageFile");
        if (!TextUtils.isEmpty(shareFile)) {
            shareImageFile = new File(shareFile);
        }
        shareImageUrl = intent.getStringExtra("share_imgUrl");
        shareWebpageUrl = intent.getStringExtra("share_webpageUrl");
        shareTitle = intent.getStringExtra("share_title");
        shareTitleFriend = intent.getStringExtra("share_titleFriend");
        shareContent = intent.getStringExtra("share_content");
        // Loads the same path as a bitmap and skips both caches, so a file rewritten under the
        // same path is read afresh. On success the preview shows it and a blurred copy fills the
        // background; on failure the default cover is shown.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(shareFile)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .error(R.drawable.default_cover))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        previewImg.setImageBitmap(resource);
                        Bitmap bluredImg = ImageUtils.blur(resource, 4,
                                4, 0x80333333);
                        blurImg.setImageBitmap(bluredImg);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        previewImg.setImageDrawable(errorDrawable);
                        // The blurred background is drawn only when the error drawable is a
                        // BitmapDrawable holding a bitmap; otherwise only the preview is set.
                        if (!(errorDrawable instanceof BitmapDrawable)) {
                            return;
                        }
                        BitmapDrawable drawable = (BitmapDrawable) errorDrawable;
                        if (drawable.getBitmap() == null) {
                            return;
                        }
                        Bitmap bluredImg = ImageUtils.blur(drawable.getBitmap(), 4,
                                4, 0x80333333);
                        blurImg.setImageBitmap(bluredImg);
                    }
                });
        shareItems = createShareItems();
        gridView.setAdapter(new ShareAdapter(this, shareItems));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up by position because the ids skip 5, so position 5 gives id 6.
                shareTarget = shareItems.get(position).id;
                dispatchShare();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareResultReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands QQ share results to the QQ SDK, which reports them to qqShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    private void shareToWechat() {
        // Without the WeChat client installed, the dialog closes through cancel with no result.
        if (!AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            showToast("未安装微信客户端");
            cancel();
            return;
        }
        // Decodes the whole file into memory; a null file or an unreadable image ends in a failed
        // result.
        Bitmap bitmap = shareImageFile == null ? null : BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
        if (bitmap == null) {
            showToast("分享失败");
            finishWithResult(false, shareTarget == 0 ? "wx_timeline" : "wx_friend");
            return;
        }
        // Target 0 posts to the timeline scene; target 1, or any other value that reaches here,
        // posts to a chat session.
        int shareScene = shareTarget == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled to 100 by 100 whatever the aspect ratio, and this happens before
        // the source bitmap is recycled, since a recycled bitmap can't be drawn from.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = generateTransaction("img");
        req.message = msg;
        req.scene = shareScene;
        wxApi.sendReq(req);
    }

    private String generateTransaction(String type) {
        // A null type yields the bare millisecond timestamp; otherwise the type is prefixed, so
        // "img" and a time of 123456 give img123456.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void shareImageToQQ() {
        Bundle params = new Bundle();
        try {
            // Copies the image under the same name into the root of external storage, and QQ is
            // given the path of that copy. If the copy or the call throws, the stack trace is
            // printed and the dialog closes with a failed result.
            FileUtils.copyFile(shareImageFile, Environment.getExternalStorageDirectory(), shareImageFile.getName());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, new File(Environment.getExternalStorageDirectory(),
                    shareImageFile.getName()).getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // Hides the Qzone option in the QQ share sheet, which is how this differs from
            // shareImageToQZone.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            tencentApi.shareToQQ(this, params, qqShareListener);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("分享失败");
            finishWithResult(false, "qq");
        }
    }

    private void shareImageToQZone() {
        Bundle params = new Bundle();
        try {
            // Copies the file to the storage root like the QQ path, so a null shareImageFile or a
            // failed copy lands in the catch and closes with a failed qzone result.
            FileUtils.copyFile(shareImageFile, Environment.getExternalStorageDirectory(), shareImageFile.getName());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, new File(Environment.getExternalStorageDirectory(),
                    shareImageFile.getName()).getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // The only difference from the QQ request is this flag, which opens Qzone directly;
            // qqShareListener reports the result as qzone because shareTarget is 3.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            tencentApi.shareToQQ(this, params, qqShareListener);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("分享失败");
            finishWithResult(false, "qzone");
        }
    }

    private void shareToWeibo() {
        // With no usable local file, the image is fetched from shareImageUrl and first saved to
        // external storage under a name from CacheKeyUtil.
        if (shareImageFile == null || !shareImageFile.exists()) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(AppUtils.formatUrl(shareImageUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            File f = new File(Environment.getExternalStorageDirectory(), CacheKeyUtil.getCacheKey(shareImageUrl));
                            // Saved before WBShareActivity starts, so the path it receives points
                            // to a file already written.
                            ImageUtils.saveBitmap(resource, 85, f);
                            Intent intent = new Intent(WxScreenShareDialogActivity.this, WBShareActivity.class);
                            intent.putExtra("imageFilePath", f.getAbsolutePath());
                            intent.putExtra("webpageUrl", shareWebpageUrl);
                            intent.putExtra("content", shareContent);
                            startActivity(intent);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // If the download fails, the Weibo screen still opens, with the text
                            // and link but no image path.
                            Intent intent = new Intent(WxScreenShareDialogActivity.this, WBShareActivity.class);
                            intent.putExtra("webpageUrl", shareWebpageUrl);
                            intent.putExtra("content", shareContent);
                            startActivity(intent);
                        }
                    });
        } else {
            Intent intent = new Intent(this, WBShareActivity.class);
            intent.putExtra("imageFilePath", shareImageFile.getAbsolutePath());
            intent.putExtra("webpageUrl", shareWebpageUrl);
            intent.putExtra("content", shareContent);
            // The dialog stays open after launching the Weibo screen and closes when the
            // wb_msg_result broadcast arrives.
            startActivity(intent);
        }
    }

    private void shareToIm() {
        // IM sharing needs a local file; without one it fails before any login attempt.
        if (shareImageFile == null) {
            showToast("分享失败");
            finishWithResult(false, "im");
            return;
        }
        // A loading dialog shows while logging in to the IM server and is dismissed in the
        // callback whatever the outcome.
        final DialogUtil.LoadingDialog loginDialog = DialogUtil.showLoadingDialog(this, "正在登录通讯服务器", false, null);
        ImLoginPresenter presenter = new ImLoginPresenter();
        LoginView loginView = new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent eventObject) {
                loginDialog.dismissAllowingStateLoss();
                // Status 200 means the login succeeded. The file path is wrapped as an image
                // message and handed to the conversation picker, and success is reported as soon
                // as the picker opens, not when a message is sent.
                if (eventObject.statusCode == 200) {
                    ImMessage message = new ImMessage();
                    message.imgUrl = shareImageFile.getAbsolutePath();
                    message.shareImg = true;
                    message.messageType = ImMessage.Type.IMAGE;
                    Intent intent = new Intent(WxScreenShareDialogActivity.this, ChooseConversationActivity.class);
                    intent.putExtra("action_type", 222);
                    intent.putExtra("trans_message", message);
                    startActivity(intent);
                    finishWithResult(true, "im");
                } else {
                    // On any other status only a toast shows, and the dialog stays open.
                    showToast("登录失败");
                }
            }
        };
        presenter.login(this, TimUtils.getImUser(this), loginView);
    }

    private void dispatchShare() {
        // Ids 0 and 1 share one WeChat path and differ only in scene. Id 6 needs a logged-in app
        // user; when checkLogin returns false, nothing happens here.
        switch (shareTarget) {
            case 1:
            case 0:
                shareToWechat();
                break;
            case 2:
                shareImageToQQ();
                break;
            case 3:
                shareImageToQZone();
                break;
            case 4:
                shareToWeibo();
                break;
            case 6:
                if (com.valletix.jalrorix.utils.AppUtils.checkLogin(this)) {
                    shareToIm();
                }
                break;
            default:
                // Unknown ids are only logged, and the dialog stays open.
                Logger2.error("not supported share: " + shareTarget);
        }
    }

    /**
     * One grid entry: id is what dispatchShare switches on, while titleRes and iconRes are string
     * and drawable resource ids.
     */
    public static class ShareItem {
        public int id;
        public int titleRes;
        public int iconRes;

        public ShareItem(int id, int titleRes, int iconRes) {
            this.id = id;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Grid adapter over the share items; it reuses views through convertView.
     */
    class ShareAdapter extends BaseAdapter {

        List<ShareItem> items;
        LayoutInflater inflater;

        ShareAdapter(Context context, List<ShareItem> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null rather than the item, so the click listener reads shareItems by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled view; every call then rebinds the title and
            // icon, so a reused view never keeps an old item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_share_item, parent, false);
            }
            ShareItem item = items.get(position);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            title.setText(item.titleRes);
            icon.setImageResource(item.iconRes);
            return convertView;
        }
    }
}
