/*
 * Shows a share screen for one piece of content whose title, texts, cover URL, link and heart
 * count come from the launching intent. A positive heart count selects a layout that lists that
 * many hearts with the user's avatar and name; otherwise the other layout is shown. Each share
 * target has its own method: WeChat and Weibo first load the cover as a bitmap, QQ and Qzone pass
 * URLs to the Tencent SDK, and one target opens ShareCZQActivity. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, shows a toast on success for two result
 * actions, and qqListener handles QQ and Qzone results.
 */
package com.valletix.jalrorix.ui;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.valletix.jalrorix.adapter.HeartAdapter;
import com.valletix.jalrorix.adapter.ShareGridAdapter;
import com.valletix.jalrorix.utils.AppUtils;
import com.valletix.jalrorix.web.ShareCZQActivity;
import com.jalrorix.commonlib.ImageLoader;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.ImageUtils;
import com.jalrorix.util.PrefUtils;
import com.jalrorix.util.Utils;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Route(path = "/jalrorix/dubShare")
public class DubShareActivity extends AppCompatActivity {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.back_layout)
    RelativeLayout mBackLayout;
    @BindView(R.id.top_view)
    View mTopview;
    @BindView(R.id.new_version_layout)
    RelativeLayout mNewVersiongLayout;
    @BindView(R.id.user_avator)
    ImageView mAvator;
    @BindView(R.id.user_name)
    TextView mName;
    @BindView(R.id.heart_recycler)
    RecyclerView mHeartRecycler;
    @BindView(R.id.notice)
    TextView mNotice;
    @BindView(R.id.old_version_layout)
    RelativeLayout mOldVersiongLayout;
    @BindView(R.id.share_content)
    RelativeLayout mShareLayout;
    @BindView(R.id.share_grid)
    RecyclerView mShareGrid;

    /**
     * Created in onCreate, once the activity has its context.
     */
    private IWXAPI wxApi;
    /**
     * Six icons, shown in this order in the three-column share grid.
     */
    private Integer[] shareIcons={
            R.drawable.native_page_wk_share_wb,
            R.drawable.native_page_wk_share_wxcircle,
            R.drawable.native_page_wk_share_wx,
            R.drawable.native_page_wk_share_qq,
            R.drawable.native_page_wk_share_qzone,
            R.drawable.native_page_wk_share_hfx
    };
    private ShareGridAdapter shareAdapter;
    private String shareImgUrl;             //封面
    private String shareWebpageUrl;         //链接
    private String shareTitle;              //分享标题
    private String shareTitleFriend;        //分享到朋友圈标题
    private String shareContent;            //描述
    /**
     * Read from share_hearts with a default of 0. Any value above zero selects the heart layout
     * and sets how many hearts are listed.
     */
    private int heartCount;
    /**
     * Read when the WeChat request is built after the image loads, not when the button is pressed,
     * so it must be set before shareToWeixin runs. It picks both the title and the WeChat scene.
     */
    private boolean shareToFriend;          //是否分享到朋友圈
    /**
     * Created in onCreate from the application context and used by the QQ and Qzone share methods.
     */
    private Tencent tencent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        setupStatusBar();
        // Starts with a canceled result, and nothing in this class sets another one.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_dub_share);
        // Binding needs the content view, so it must follow setContentView. setupLayouts and
        // initContent use the bound views after it.
        ButterKnife.bind(this);
        // Extras must be read before initContent, which depends on heartCount.
        readIntentExtras();
        // Paired with the unregister in onDestroy.
        registerResultReceiver();
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // Layout managers are attached before initContent sets the adapters.
        setupLayouts();
        initContent();
        if (Utils.isPad(this)) {
            mTopview.setBackgroundResource(R.drawable.native_page_wk_submit_bg_pad);
        }
    }

    private void setupLayouts() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHeartRecycler.setLayoutManager(layoutManager);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        mShareGrid.setLayoutManager(gridLayoutManager);

        // Tablets get 5dp top padding on the grid and 40dp on the share area; phones get 0dp and
        // 30dp. Both values pass through Utils.dp2px before being set as top padding.
        int padding5 = Utils.dp2px(this, Utils.isPad(this) ? 5 : 0);
        int padding40 = Utils.dp2px(this, Utils.isPad(this) ? 40 : 30);
        mShareGrid.setPadding(0, padding5, 0, 0);
        mShareLayout.setPadding(0, padding40, 0, 0);
    }

    private void initContent() {
        // Example: heartCount 3 builds a list of three copies of the heart drawable for the
        // horizontal recycler. A value of 0 or less hides the heart layout and shows the other
        // one.
        if (heartCount > 0) {
            mNewVersiongLayout.setVisibility(View.VISIBLE);
            mOldVersiongLayout.setVisibility(View.GONE);
            List<Integer> heartList = new ArrayList<>();
            for (int i = 0; i < heartCount; i++){
                heartList.add(R.drawable.heart_wk_submit);
            }
            String user_id = Utils.getUserId(this);
            // Avatar and name are looked up in preferences under the current user id.
            String image = PrefUtils.getAvatar(this, user_id);
            String prefName = PrefUtils.getUserName(this, user_id);
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            ImageLoader.with(this).load(image).apply(options).centerCrop().dontAnimate()
                    .placeholder(R.drawable.default_icon).error(R.drawable.default_icon).into(mAvator);
            // Shows the stored name when it is not empty, otherwise the user id itself.
            mName.setText(Utils.format("%s，恭喜你获得", !AppUtils.isEmptyString(prefName)
                    ? AppUtils.nullToEmpty(prefName) : user_id));
            HeartAdapter heartAdapter = new HeartAdapter(this, heartList);
            mHeartRecycler.setAdapter(heartAdapter);
        } else {
            mNewVersiongLayout.setVisibility(View.GONE);
            mOldVersiongLayout.setVisibility(View.VISIBLE);
        }
        // The share grid is filled in both branches. The listener is attached only after the
        // adapter exists, because setShareItemListener dereferences shareAdapter.
        List<Integer> shareList = Arrays.asList(shareIcons);
        shareAdapter = new ShareGridAdapter(this, shareList);
        mShareGrid.setAdapter(shareAdapter);
        setShareItemListener();
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setShareItemListener() {
        shareAdapter.setListener(new ShareGridAdapter.OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer item) {
                // Maps the values 0 through 5 to Weibo, WeChat timeline, WeChat chat, QQ, Qzone
                // and ShareCZQActivity; any other value does nothing.
                switch (item) {
                    case 0:
                        shareToWeibo();
                        break;
                    case 1:
                        shareToFriend = true;
                        shareToWeixin();
                        break;
                    case 2:
                        shareToFriend = false;
                        shareToWeixin();
                        break;
                    case 3:
                        shareToQq();
                        break;
                    case 4:
                        shareToQzone();
                        break;
                    case 5:
                        shareToCzq();
                        break;
                }
            }
        });
    }

    /**
     * The receiver is registered with the local broadcast manager, so only broadcasts sent inside
     * this app through LocalBroadcastManager reach it.
     */
    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalrorix.action.wx_msg_result");
        filter.addAction("jalrorix.action.wb_msg_result");
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        shareImgUrl = intent.getStringExtra("share_imgUrl");
        shareWebpageUrl = intent.getStringExtra("share_webpageUrl");
        shareTitle = intent.getStringExtra("share_title");
        shareTitleFriend = intent.getStringExtra("share_titleFriend");
        shareContent = intent.getStringExtra("share_content");
        // Missing string extras stay null; a missing heart count reads as 0.
        heartCount = intent.getIntExtra("share_hearts", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in onCreate so it does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Tencent SDK so qqListener gets its callbacks for QQ and Qzone
        // shares started here.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    
    /**
     * Fixed buttons with the same targets as the share grid. The two WeChat buttons differ only in
     * the shareToFriend value set before the shared call.
     */
    @OnClick({R.id.share_friend, R.id.share_weixin, R.id.share_qq, R.id.share_qzone, R.id.share_weibo, R.id.share_czq, R.id.back_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.share_weixin:
                shareToFriend = false;
                shareToWeixin();
                break;
            case R.id.share_friend:
                shareToFriend = true;
                shareToWeixin();
                break;
            case R.id.share_qq:
                shareToQq();
                break;
            case R.id.share_qzone:
                shareToQzone();
                break;
            case R.id.share_weibo:
                shareToWeibo();
                break;
            case R.id.share_czq:
                shareToCzq();
                break;
        }
    }

    private void shareToCzq() {
        // The page URL is the app's HTTP base URL with a fixed diary path appended. The share
        // fields travel as extras, with the friend-circle title under share_friend.
        String baseUrl = AppUtils.getHttpBaseUrl(getApplicationContext());
        final String url_czq = baseUrl + "/diary/diary_nc?redirect=/diary/diary_me";
        Intent intent = new Intent(this, ShareCZQActivity.class);
        intent.putExtra("url", url_czq);
        intent.putExtra("url_image", shareImgUrl);
        intent.putExtra("url_link", shareWebpageUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_friend", shareTitleFriend);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("share_from", "jalrorix");
        startActivity(intent);
        logEvent(true, "diary");
    }

    private void shareToWeixin() {
        // If the WeChat package is not installed, only a toast is shown and nothing is sent.
        if (!Utils.isAppInstalled(this, "com.tencent.mm")) {
            Utils.showToast(this, "未安装微信客户端");
        } else {
            // The image loads against the application context. If the cover fails, the launcher
            // icon is sent instead, so a share is still attempted either way. The loader's bitmap
            // stays in its cache, so a copy of it is handed on to be recycled.
            Glide.with(getApplicationContext()).asBitmap().load(Utils.fixUrl(shareImgUrl)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    shareBitmapToWeixin(resource.copy(Bitmap.Config.ARGB_8888, false));
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    shareBitmapToWeixin(bitmap);
                }
            });
        }
    }

    private void shareBitmapToWeixin(Bitmap bitmap) {
        // A recycled bitmap is ignored, so nothing is sent in that case.
        if (bitmap.isRecycled()) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareWebpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Friend-circle shares use shareTitleFriend and the timeline scene; chat shares use
        // shareTitle and the session scene.
        msg.title = shareToFriend ? shareTitleFriend : shareTitle;
        msg.description = shareContent;
        // A 100 by 100 thumbnail is made and the source is recycled at once. The source is the
        // copy or the decoded icon that shareToWeixin created just for this call.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is a prefix followed by the current milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareToFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private String buildTransaction(String type) {
        // Example: type webpage at millisecond 12345 gives webpage12345; a null type gives just
        // 12345.
        return (type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }

    private void shareToQq() {
        Bundle params = new Bundle();
        // A default QQ share carries the title, summary, link and cover URL, with both URLs passed
        // through Utils.fixUrl. The result arrives in qqListener.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContent);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, Utils.fixUrl(shareWebpageUrl));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, Utils.fixUrl(shareImgUrl));
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "纳米盒");
        tencent.shareToQQ(DubShareActivity.this, params, qqListener);
    }

    private void shareToQzone() {
        Bundle params = new Bundle();
        // Qzone takes the image-text type, with the cover as a one-item URL list.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareContent);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, Utils.fixUrl(shareWebpageUrl));
        ArrayList<String> images = new ArrayList<>();
        images.add(Utils.fixUrl(shareImgUrl));
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent.shareToQzone(DubShareActivity.this, params, qqListener);
    }

    private void shareToWeibo() {
        // The cover is loaded as a bitmap first because the Weibo screen receives a local file
        // path, not a URL.
        Glide.with(getApplicationContext()).asBitmap().load(Utils.fixUrl(shareImgUrl)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The file is saved under the external storage root and named by the cache key of
                // the cover URL, so the same cover maps to the same file.
                File file = new File(Environment.getExternalStorageDirectory(), CacheKeyUtil.getKey(shareImgUrl));
                ImageUtils.saveBitmap(resource, 85, file);
                Intent intent = new Intent(DubShareActivity.this, WBShareActivity.class);
                intent.putExtra("imageFilePath", file.getAbsolutePath());
                intent.putExtra("webpageUrl", shareWebpageUrl);
                intent.putExtra("content", shareContent);
                startActivity(intent);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                Intent intent = new Intent(DubShareActivity.this, WBShareActivity.class);
                intent.putExtra("webpageUrl", shareWebpageUrl);
                intent.putExtra("content", shareContent);
                startActivity(intent);
            }
        });
    }

    private void logEvent(boolean from_native_page, String share_from) {
    }

    /**
     * Shows a toast only when the result extra is true. A false or absent result shows nothing,
     * for both actions alike.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jalrorix.action.wx_msg_result")) {
                boolean result = intent.getBooleanExtra("result", false);
                if (result) Utils.showToast(DubShareActivity.this, "分享成功");
            } else if (action.equals("jalrorix.action.wb_msg_result")) {
                boolean result = intent.getBooleanExtra("result", false);
                if (result) Utils.showToast(DubShareActivity.this, "分享成功");
            }
        }
    };

    /**
     * Shared by the QQ and Qzone shares and by onActivityResult. Success shows a toast, an error
     * shows the SDK's message, and a cancel does nothing.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Utils.showToast(DubShareActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            Utils.showToast(DubShareActivity.this, uiError.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    };
}
