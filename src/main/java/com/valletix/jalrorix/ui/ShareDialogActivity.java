/*
 * Presents a share sheet as an activity, sends a link or an image to WeChat, QQ, Qzone, Weibo, a
 * diary or class page, or an IM conversation, and reports the outcome to the caller. onCreate
 * reads every share parameter from the launching intent and takes one of three paths. A recognised
 * share_type string shares at once and hides the content view. Otherwise a grid appears: the link
 * set goes through dispatchShare, or, when shareImage is set, a preview of the local image is
 * shown with a smaller set that goes through dispatchSelectedShare. The chosen target code is kept
 * in the shareType field, which later callbacks read to label the result. Results come back
 * through a local broadcast for WeChat and Weibo, through onActivityResult and qqShareListener for
 * QQ and Qzone, and directly for the diary and IM paths, and they are returned through
 * finishWithResult.
 */
package com.valletix.jalrorix.ui;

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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.web.ShareCZQActivity;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.Logger2;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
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
 * Registered with ARouter under this path, so the activity can be opened by route string as well
 * as by class.
 */
@Route(path = "/jalrorix/showShare")
public class ShareDialogActivity extends AppCompatActivity {

    @Nullable
    @BindView(R.id.content)
    View contentView;
    @BindView(R.id.grid)
    GridView gridView;

    /**
     * Created in onCreate and used by both WeChat send paths, sendWxWebpage and shareImageToWx.
     */
    private IWXAPI wxApi;

    /**
     * Target code: 0 WeChat timeline, 1 WeChat chat, 2 QQ, 3 Qzone, 4 Weibo, 5 diary, 6 IM, 7
     * class zone. It is set in onCreate or on each grid click, and the asynchronous result
     * callbacks read it later to choose the type label they report.
     */
    private int shareType;
    private String shareImgUrl;
    private String shareWebpageUrl;
    private String shareTitle;
    private String shareTitleFriend;
    private String shareContent;
    /**
     * Used as the page url by shareDiary only when liveShare is true.
     */
    private String classShare;
    private File shareImageFile;//分享图片文件，网络图片转为文件传进来，不传，直接用shareImgUrl
    private Tencent tencentApi;
    /**
     * Backs the grid; a click position is used as an index into this list, so the list must be the
     * one handed to the adapter.
     */
    private List<ShareItem> shareItems;
    /**
     * Static so the static nested ShareAdapter can read it to pick its item layout. Each onCreate
     * overwrites it, so it holds the value of the most recently created instance.
     */
    static boolean liveShare;
    private boolean canShareCzq; //是否可分享给成长圈
    @BindView(R.id.previewImg)
    ImageView previewImg;
    @BindView(R.id.blurImg)
    ImageView blurImg;

    /**
     * Listens on LocalBroadcastManager for the WeChat and Weibo outcomes. It is registered in
     * onCreate and unregistered in onDestroy. A success shows a toast, and either outcome finishes
     * the dialog.
     */
    private BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions added to the filter in onCreate reach this receiver. The WeChat
            // label is wx_timeline for code 0 and wx_friend for any other code.
            if (action.equals("jalrorix.action.wx_msg_result")) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) {
                    showToast("分享成功");
                }
                finishWithResult(success, shareType == 0? "wx_timeline":"wx_friend");
            } else if (action.equals("jalrorix.action.wb_msg_result")) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) {
                    showToast("分享成功");
                }
                finishWithResult(success, "weibo");
            }
        }
    };

    private void showToast(String text) {
        com.jalrorix.util.AppUtils.toast(this, text);
    }

    /**
     * Always sets RESULT_OK, so the caller has to read the success extra to tell a failed share
     * from a successful one. A plain cancel keeps the RESULT_CANCELED set in onCreate instead.
     */
    private void finishWithResult(boolean success, String type) {
        Intent data = new Intent();
        data.putExtra("success", success);
        data.putExtra("type", type);
        setResult(RESULT_OK, data);
        finish();
        // Suppresses the exit animation; it has to follow finish to apply to this transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes without touching the result, so the caller receives the RESULT_CANCELED set in
     * onCreate.
     */
    @OnClick(R.id.btn_cancel)
    public void cancel() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Routes back presses through cancel so they also skip the exit animation and return no data.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Item ids are the codes dispatchShare switches on, not grid positions. In the normal set,
     * code 5 is left out when canShareCzq is false, which shifts the positions of later items.
     * Live mode offers only codes 0, 1 and 7.
     */
    private List<ShareItem> buildShareItems() {
        List<ShareItem> items = new ArrayList<>();
        if (!liveShare) {
            items.add(new ShareItem(0, R.string.share_timeline, R.drawable.ic_share_friend));
            items.add(new ShareItem(1, R.string.share_friend, R.drawable.ic_share_weixin));
            items.add(new ShareItem(2, R.string.share_qq, R.drawable.ic_share_qq));
            items.add(new ShareItem(3, R.string.share_qzone, R.drawable.ic_share_qzone));
            items.add(new ShareItem(4, R.string.share_weibo, R.drawable.ic_share_weibo));
            if (canShareCzq) {
                items.add(new ShareItem(5, R.string.share_czq, R.drawable.ic_share_czq));
            }
            items.add(new ShareItem(6, R.string.share_im_friend, R.drawable.share_im_friend));
        } else {
            items.add(new ShareItem(0, R.string.share_to_timeline, R.drawable.ic_share_friend_live));
            items.add(new ShareItem(1, R.string.share_to_friend, R.drawable.live_ic_friend));
            items.add(new ShareItem(7, R.string.share_class_zone, R.drawable.live_ic_zone));
        }
        return items;
    }

    /**
     * Codes for the image flow handled by dispatchSelectedShare. Code 5 and code 7 are absent,
     * matching that dispatcher, which has no case for them.
     */
    private List<ShareItem> buildBasicShareItems() {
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
        // Must exist before any dispatch below, since a direct share_type can call the WeChat path
        // from within this onCreate.
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID");

        // On KitKat the status bar is made translucent with a window flag. From Lollipop the
        // layout extends under a transparent status bar. Either way the dialog's layout can draw
        // behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Default result for every exit that does not pass through finishWithResult, such as back,
        // cancel or a failed IM login followed by back.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        // liveShare picks both the layout and the item set. canShareCzq defaults to true when the
        // extra is absent.
        liveShare = intent.getBooleanExtra("live_share", false);
        canShareCzq = intent.getBooleanExtra("can_share_czq", true);
        if (liveShare) {
            setContentView(R.layout.activity_share_view_live);
        } else {
            setContentView(R.layout.activity_share_view);
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
        }
        // Binding has to follow setContentView, because it looks up the views in the layout
        // inflated there.
        ButterKnife.bind(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalrorix.action.wx_msg_result");
        filter.addAction("jalrorix.action.wb_msg_result");
        // Registered before any share is launched, so a result broadcast sent while this activity
        // lives is received.
        LocalBroadcastManager.getInstance(this).registerReceiver(shareResultReceiver, filter);

        tencentApi = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
        boolean shareImage = intent.getBooleanExtra("shareImage", false);
        // A missing or empty path leaves the shareImageFile field null; the share methods then
        // fall back to shareImgUrl. This local variable shadows that field, and the Glide call
        // below loads this raw string.
        String shareImageFile = intent.getStringExtra("shareImageFile");
        if (!TextUtils.isEmpty(shareImageFile)) {
            this.shareImageFile = new File(shareImageFile);
        }
        shareImgUrl = intent.getStringExtra("share_imgUrl");
        shareWebpageUrl = intent.getStringExtra("share_webpageUrl");
        shareTitle = intent.getStringExtra("share_title");
        shareTitleFriend = intent.getStringExtra("share_titleFriend");
        shareContent = intent.getStringExtra("share_content");
        String shareType = intent.getStringExtra("share_type");
        classShare = intent.getStringExtra("class_share");
        // A known string shares immediately, for example "qq" maps to 2 and calls
        // shareWebpageToQq; -1 means the grid is shown instead.
        int type = shareTypeToIndex(shareType);
        if (type != -1) {
            this.shareType = type;
            dispatchShare();
            // Hidden because no choice is needed when the target was given; the activity then
            // waits for the share outcome.
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
        } else if (!shareImage){
            shareItems = buildShareItems();
            gridView.setAdapter(new ShareAdapter(this, shareItems));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the item's id rather than the position. For example, with canShareCzq
                    // false, position 5 holds code 6, which is IM.
                    ShareDialogActivity.this.shareType = shareItems.get(position).id;
                    dispatchShare();
                }
            });
        } else {
            // Both caches are skipped, so the preview file is decoded again each time the dialog
            // opens. default_cover is shown if decoding fails.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.default_cover);
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(shareImageFile)
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure the preview shows the error drawable. A blurred backdrop
                            // is made only when that drawable is a BitmapDrawable with a bitmap.
                            previewImg.setImageDrawable(errorDrawable);
                            if (errorDrawable instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) errorDrawable).getBitmap();
                                if (bitmap != null) {
                                    bitmap = ImageUtils.blur(bitmap, 4, 4, 0x80333333);
                                    blurImg.setImageBitmap(bitmap);
                                }
                            }
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The unblurred bitmap goes to the preview first; blurImg gets the
                            // result of ImageUtils.blur as a backdrop.
                            previewImg.setImageBitmap(resource);
                            resource = ImageUtils.blur(resource, 4, 4, 0x80333333);
                            blurImg.setImageBitmap(resource);
                        }
                    });
            // The image flow uses the basic set and routes clicks to dispatchSelectedShare instead
            // of dispatchShare.
            shareItems = buildBasicShareItems();
            gridView.setAdapter(new ShareAdapter(this, shareItems));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ShareDialogActivity.this.shareType = shareItems.get(position).id;
                    dispatchSelectedShare();
                }
            });
        }

    }

    /**
     * Maps the share_type extra to the codes used by dispatchShare. Null, empty and unknown
     * strings all give -1. No string maps to 7, so the class zone target is reached only from the
     * live grid.
     */
    private int shareTypeToIndex(String shareType) {
        if (TextUtils.isEmpty(shareType)) {
            return -1;
        }
        switch (shareType) {
            case "sharetimeline":
                return 0;
            case "sharefriend":
                return 1;
            case "qq":
                return 2;
            case "qzone":
                return 3;
            case "weibo":
                return 4;
            case "diary":
                return 5;
            case "im":
                return 6;
            default:
                return -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(shareResultReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ and Qzone outcomes come back as an activity result; passing them to the Tencent
        // SDK here is how qqShareListener gets called.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    /**
     * Shared by every QQ and Qzone call. The label is qq for code 2 and qzone for any other code,
     * so the image Qzone path with code 3 also reports qzone. An error shows the SDK's message as
     * a toast.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showToast("分享成功");
            finishWithResult(true, shareType == 2? "qq": "qzone");
        }

        @Override
        public void onError(UiError uiError) {
            showToast(uiError.errorMessage);
            finishWithResult(false, shareType == 2? "qq": "qzone");
        }

        @Override
        public void onCancel() {
            finishWithResult(false, shareType == 2? "qq": "qzone");
        }
    };

    private void shareDiary() {
        // In live mode the class_share extra is the page; otherwise the url is the app's base url
        // with a fixed diary path appended.
        String url = liveShare? classShare: AppUtils.getHttpBaseUrl(getApplicationContext()) + "/diary/diary_nc?redirect=/diary/diary_me";
        Intent intent = new Intent(this, ShareCZQActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("url_image", shareImgUrl);
        intent.putExtra("url_link", shareWebpageUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_friend", shareTitleFriend);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("share_from", "jalrorix");
        startActivity(intent);
        // Reports success as soon as ShareCZQActivity is started; nothing waits for that page's
        // outcome.
        finishWithResult(true, "diary");
    }

    /**
     * Returns canceled if WeChat is not installed. A thumbnail source comes from the local file
     * when it exists, or else from shareImgUrl through Glide. If loading fails, the launcher icon
     * is used so the share still goes out.
     */
    private void shareWebpageToWx() {
        if (!com.jalrorix.util.AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            showToast("未安装微信客户端");
            cancel();
            return;
        }
        if (shareImageFile != null && shareImageFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
            sendWxWebpage(bitmap);
        } else {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true);
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(com.jalrorix.util.AppUtils.formatUrl(shareImgUrl))
                    .apply(options)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                            sendWxWebpage(bitmap);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Sends a copy because sendWxWebpage recycles the bitmap it receives,
                            // while the loaded resource stays owned by Glide.
                            sendWxWebpage(resource.copy(Bitmap.Config.ARGB_8888, false));
                        }
                    });
        }
    }
    /**
     * Code 0 becomes scene 1, the timeline, and any other code becomes scene 0, the chat. Scene 0
     * uses shareTitle and scene 1 uses shareTitleFriend, so code 0 sends shareTitleFriend as the
     * title.
     */
    private void sendWxWebpage(Bitmap bitmap) {
        // A recycled bitmap ends the attempt silently, and the dialog stays open without a result.
        if (bitmap.isRecycled()) {
            return;
        }
        int scene = shareType == 0 ? 1 : 0;
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = shareWebpageUrl;
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = scene == 0 ? shareTitle: shareTitleFriend;
        msg.description = shareContent;

        // The source is recycled right after scaling to the 100 by 100 thumbnail, so callers must
        // not use the bitmap after this call.
        Bitmap thumb = ImageUtils.scale(this, bitmap, 100, 100);
        bitmap.recycle();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        // No result is set here; the dialog stays open until shareResultReceiver reports the
        // WeChat outcome.
        wxApi.sendReq(req);
    }

    private void shareImageToWx() {
        if (!com.jalrorix.util.AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            showToast("未安装微信客户端");
            cancel();
            return;
        }
        // Reached only through dispatchSelectedShare, which belongs to the shareImage flow. A
        // missing or unreadable image closes the dialog with a failed result.
        Bitmap bitmap = shareImageFile == null ? null : BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
        if (bitmap == null) {
            showToast("分享失败");
            finishWithResult(false, shareType == 0? "wx_timeline":"wx_friend");
            return;
        }
        int scene = shareType == 0 ? 1 : 0;
        // The full bitmap goes into the image object, and only then is it scaled and recycled.
        WXImageObject imageObject = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // Scales to exactly 100 by 100 without keeping the aspect ratio.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Tags the current millisecond time with the type. For example, "img" at time 12345 gives
        // "img12345".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Uses the local image path whenever shareImageFile is non-null, and otherwise the formatted
     * shareImgUrl. The target url is formatted the same way as the image url.
     */
    private void shareWebpageToQq() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, com.jalrorix.util.AppUtils.formatUrl(shareWebpageUrl));
        if (shareImageFile != null) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImageFile.getAbsolutePath());
        } else {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, com.jalrorix.util.AppUtils.formatUrl(shareImgUrl));
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
        // The outcome arrives through onActivityResult and qqShareListener, not through a return
        // value.
        tencentApi.shareToQQ(ShareDialogActivity.this, params, qqShareListener);
    }

    //分享单张本地图片
    private void shareImageToQQ() {
        Bundle params = new Bundle();
        try {
            // Copies the image to the external storage root under its own file name and passes the
            // path of that copy. If the copy or the share call throws, a toast is shown and the
            // dialog finishes with a failed result.
            FileUtils.copyFile(shareImageFile, Environment.getExternalStorageDirectory(), shareImageFile.getName());
            // Passes the path of the copy, not the original file.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, new File(Environment.getExternalStorageDirectory(), shareImageFile.getName()).getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // Hides the Qzone entry in QQ's share screen, so this call shares to QQ only.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            tencentApi.shareToQQ(ShareDialogActivity.this, params, qqShareListener);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("分享失败");
            finishWithResult(false, "qq");
        }
    }

    private void shareWebpageToQzone() {
        Bundle params = new Bundle();
        // The image-text type with a single image entry, which is either a local path or the
        // formatted url.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, com.jalrorix.util.AppUtils.formatUrl(shareWebpageUrl));
        ArrayList<String> imageUrls = new ArrayList<>();
        if (shareImageFile != null) {
            imageUrls.add(shareImageFile.getAbsolutePath());
        } else {
            imageUrls.add(com.jalrorix.util.AppUtils.formatUrl(shareImgUrl));
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        // The result is delivered to the same qqShareListener, which labels it qzone because the
        // code here is 3.
        tencentApi.shareToQzone(ShareDialogActivity.this, params, qqShareListener);
    }

    private void shareImageToQZone() {
        Bundle params = new Bundle();
        try {
            // Writes the copy to the same external location and name as shareImageToQQ does.
            FileUtils.copyFile(shareImageFile, Environment.getExternalStorageDirectory(), shareImageFile.getName());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, new File(Environment.getExternalStorageDirectory(), shareImageFile.getName()).getAbsolutePath());
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // Same as shareImageToQQ except for this flag, which opens Qzone directly. This one
            // backs the code-3 item in the image grid.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            tencentApi.shareToQQ(ShareDialogActivity.this, params, qqShareListener);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("分享失败");
            // Failure is labelled qzone here, matching the code-3 target.
            finishWithResult(false, "qzone");
        }
    }

    /**
     * Hands WBShareActivity a file path. Without a local file, it downloads shareImgUrl and writes
     * it to external storage under a name from CacheKeyUtil; if the download fails,
     * WBShareActivity is started with no image. The dialog stays open until shareResultReceiver
     * gets the Weibo outcome.
     */
    private void shareWeibo() {
        if (shareImageFile != null && shareImageFile.exists()) {
            Intent intent = new Intent(this, WBShareActivity.class);
            intent.putExtra("imageFilePath", shareImageFile.getAbsolutePath());
            intent.putExtra("webpageUrl", shareWebpageUrl);
            intent.putExtra("content",  shareContent);
            startActivity(intent);
        } else {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(com.jalrorix.util.AppUtils.formatUrl(shareImgUrl))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Intent intent = new Intent(ShareDialogActivity.this, WBShareActivity.class);
                            intent.putExtra("webpageUrl", shareWebpageUrl);
                            intent.putExtra("content",  shareContent);
                            startActivity(intent);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            shareBitmapToWeibo(resource, transition);
                        }

                        private void shareBitmapToWeibo(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            File file = new File(Environment.getExternalStorageDirectory(), CacheKeyUtil.getKey(shareImgUrl));
                            // The bitmap from Glide is written to the file with quality 85, and
                            // that path is what WBShareActivity receives.
                            ImageUtils.compressToFile(resource, 85, file);
                            Intent intent = new Intent(ShareDialogActivity.this, WBShareActivity.class);
                            intent.putExtra("imageFilePath", file.getAbsolutePath());
                            intent.putExtra("webpageUrl", shareWebpageUrl);
                            intent.putExtra("content",  shareContent);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * getItem returns null, so every lookup reads the list directly. getItemId returns the
     * position.
     */
    static class ShareAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ShareItem> items;

        ShareAdapter(Context context, List<ShareItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no view is recycled. The layout depends on the static liveShare
            // flag, so all views in one grid come from the same layout.
            if (convertView == null) {
                if (!liveShare) {
                    convertView = inflater.inflate(R.layout.layout_share_item, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.layout_share_item_live, parent, false);
                }
            }
            ShareItem item = items.get(position);
            TextView titleView = convertView.findViewById(R.id.title);
            ImageView iconView = convertView.findViewById(R.id.icon);

            titleView.setText(item.titleRes);
            iconView.setImageResource(item.iconRes);
            return convertView;
        }


    }

    /**
     * id holds a target code for the dispatchers, titleRes is a string resource and iconRes is a
     * drawable resource.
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
     * Link-flow dispatcher. Codes 5 and 7 both go to shareDiary, which picks its url from
     * liveShare. Code 6 requires AppUtils.checkLogin to return true; otherwise nothing more
     * happens here and the dialog stays open.
     */
    private void dispatchShare() {
        switch (shareType) {
            case 0:
            case 1:
                shareWebpageToWx();
                break;
            case 2:
                shareWebpageToQq();
                break;
            case 3:
                shareWebpageToQzone();
                break;
            case 4:
                shareWeibo();
                break;
            case 5:
            case 7:
                shareDiary();
                break;
            case 6:
                if (AppUtils.checkLogin(this)) {
                    loginImAndShareLink();
                }
                break;
            default:
                Logger2.e("not supported share: " + shareType);
        }
    }

    private void loginImAndShareLink() {
        // Shows a loading dialog and logs into IM as the current user. Status 200 builds a
        // CUSTOM_SHARE message from the link fields and opens the conversation picker. Any other
        // status shows a toast and leaves the dialog open.
        DialogUtil.LoadingDialog loadingDialog = DialogUtil.showLoadingDialog(this, "正在登录通讯服务器", false, null);
        ImLoginPresenter loginPresenter = new ImLoginPresenter();
        loginPresenter.login(this, TimUtils.getImUser(this), new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent event) {
                // Dismissal allows state loss because the login callback can arrive after the
                // activity has saved its state.
                loadingDialog.dismissAllowingStateLoss();
                if (event.statusCode == 200) {
                    ImMessage imColumnMessage = new ImMessage();
                    imColumnMessage.url = com.jalrorix.util.AppUtils.formatUrl(shareWebpageUrl);
                    imColumnMessage.messageText = shareTitle;
                    imColumnMessage.subtitle = shareContent;
                    imColumnMessage.imgUrl = com.jalrorix.util.AppUtils.formatUrl(shareImgUrl);
                    imColumnMessage.messageType = ImMessage.Type.CUSTOM_SHARE;
                    Intent intent = new Intent(ShareDialogActivity.this, ChooseConversationActivity.class);
                    intent.putExtra("action_type", ChooseConversationActivity.ACTION_SHARE_MSG);
                    intent.putExtra("trans_message", imColumnMessage);
                    startActivity(intent);
                    // Success is reported when the conversation picker opens, not when a message
                    // is actually sent.
                    finishWithResult(true, "im");
                } else {
                    showToast("登录失败");
                }
            }
        });
    }
    /**
     * Same login sequence as loginImAndShareLink, but the message is an IMAGE whose imgUrl holds
     * the local file's absolute path, with shareImg set.
     */
    private void loginImAndShareImage() {
        DialogUtil.LoadingDialog loadingDialog = DialogUtil.showLoadingDialog(this, "正在登录通讯服务器", false, null);
        ImLoginPresenter loginPresenter = new ImLoginPresenter();
        loginPresenter.login(this, TimUtils.getImUser(this), new LoginView() {
            @Override
            public void onLoginComplete(ImLoginStatusEvent event) {
                loadingDialog.dismissAllowingStateLoss();
                if (event.statusCode == 200) {
                    ImMessage imColumnMessage = new ImMessage();
                    imColumnMessage.imgUrl = shareImageFile.getAbsolutePath();
                    imColumnMessage.shareImg = true;
                    imColumnMessage.messageType = ImMessage.Type.IMAGE;
                    Intent intent = new Intent(ShareDialogActivity.this, ChooseConversationActivity.class);
                    intent.putExtra("action_type", ChooseConversationActivity.ACTION_SHARE_MSG);
                    intent.putExtra("trans_message", imColumnMessage);
                    startActivity(intent);
                    finishWithResult(true, "im");
                } else {
                    showToast("登录失败");
                }
            }
        });
    }

    /**
     * Image-flow dispatcher. Code 4 reuses shareWeibo, which takes shareImageFile when that file
     * exists. Codes missing from the basic item set fall to the default branch and are logged.
     */
    private void dispatchSelectedShare() {
        switch (shareType) {
            case 0:
            case 1:
                shareImageToWx();
                break;
            case 2:
                shareImageToQQ();
                break;
            case 3:
                shareImageToQZone();
                break;
            case 4:
                shareWeibo();
                break;
            case 6:
                if (AppUtils.checkLogin(this)) {
                    loginImAndShareImage();
                }
                break;
            default:
                Logger2.e("not supported share: " + shareType);
        }
    }
}
