/*
 * Shows a captured screen image in a zoomable view and lets the user save it to external storage
 * or send it through the WeChat SDK to a chat or to the timeline. onCreate reads the image path,
 * footer URL and title from the launching intent. It then starts Glide loads that fill the
 * shareBitmap and footBitmap fields, and displays the file from ScreenImageUtil. Saving and
 * sharing both merge those two bitmaps through ScreenImageUtil.mergeAndSave, so they rely on the
 * loads having finished. A local broadcast reports the WeChat result, which is forwarded on
 * EventBus, and onDestroy recycles the bitmaps and removes the captured file unless a save
 * succeeded.
 */
package com.valletix.jalrorix.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.event.TypeResultEvent;
import com.valletix.jalrorix.utils.ScreenImageUtil;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.FileUtils;
import com.jalrorix.util.Logger2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under this path so other modules can open the screen by route rather
 * than by class.
 */
@Route(path = "/jalrorix/showWkCompanyShare")
public class WkCompanyScreenShareActivity extends AppCompatActivity implements View.OnClickListener {
    private String footUrl;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;
    private TextView titleView;
    private String title;
    private SubsamplingScaleImageView imageView;
    private String shareImagePath;
    private Bitmap footBitmap;
    private Bitmap shareBitmap;
    /**
     * Set from the save result in onNext; onDestroy keeps the captured image file when this is
     * true and deletes it otherwise.
     */
    private boolean saved;
    /**
     * Last scene passed to shareToWx (0 timeline, 1 chat), read later by the result receiver to
     * label the share target.
     */
    private int shareScene;
    /**
     * Decode subsampling factor chosen in shareToWx: 1 for images up to 480 px wide, 2 above that.
     */
    private int sampleSize;
    private IWXAPI wxApi;
    private float maxSizeMb = 10.0f; // 图片大小限制于10M

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        setupStatusBar();
        // Cancelled is the default result, and no other call in this class sets a result, so
        // callers receive cancelled whenever the screen closes.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        // The layout must be inflated before initViews, which would otherwise dereference null
        // views.
        setContentView(R.layout.native_pager_wk_company_layout);
        initViews();
        shareImagePath = intent.getStringExtra("shareImageFile");
        footUrl = intent.getStringExtra("foot_url");
        title = intent.getStringExtra("title");
        titleView.setText(TextUtils.isEmpty(title) ? "": title);
        // The Glide loads are asynchronous, so the bitmap fields can still be null when onCreate
        // returns; the save and share buttons read them later.
        loadImages();
        // The on-screen image comes from ScreenImageUtil.getImageFile, independent of the bitmaps
        // loaded above.
        showShareImage();
        // Registered here and unregistered in onDestroy, so results arrive only while the activity
        // exists.
        registerWxReceiver();
    }

    private void registerWxReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jalrorix.action.wx_msg_result");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxResultReceiver, intentFilter);
    }

    private void loadImages() {
        if (!TextUtils.isEmpty(shareImagePath)) {
            shareBitmap = loadShareImage(shareImagePath);
        }

        if (!TextUtils.isEmpty(footUrl)) {
            footBitmap = loadFootImage(footUrl);
        }
    }

    private void showShareImage(){
        // Any failure to locate or load the file is logged, and the view is left empty instead of
        // crashing the screen.
        try {
            File imageFile = ScreenImageUtil.getImageFile();
            imageView.setImage(ImageSource.uri(Uri.fromFile(imageFile)));
            int[] size = AppUtils.getScreenSize(this);
            PointF p = new PointF();
            // size[1]/2 is integer division, so 1080 gives 540; with y at 0 and scale 0.8, the
            // view starts at the top edge of the image, drawn at 80% of its pixel size.
            p.x = size[1]/2;
            p.y = 0;
            imageView.setScaleAndCenter(0.8f, p);
        }catch (Exception e){
            e.printStackTrace();
            Logger2.log("zkx e:"+e.toString());
        }

    }

    /**
     * Starts a Glide load with disk and memory caching off, so each call fetches the URL again.
     * The callback writes footBitmap on the main thread after onCreate has finished. The return
     * value is whatever footBitmap holds at call time, and a failed load leaves the field
     * unchanged.
     */
    private Bitmap loadFootImage(String url){
        Glide.with(getApplicationContext())
                .asBitmap().load(url)
                .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        footBitmap = resource;
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                });
        return footBitmap;
    }

    /**
     * Same pattern as loadFootImage, applied to the share image path. shareBitmap stays null until
     * the callback runs, and until then shareToWx returns without sending.
     */
    private Bitmap loadShareImage(String url){
        Glide.with(getApplicationContext())
                .asBitmap().load(url)
                .apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).skipMemoryCache(true))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        shareBitmap = resource;
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    }

                });
        return shareBitmap;
    }

    /**
     * On API 19 and 20 the status bar is made translucent; from API 21 the layout extends under it
     * and the bar is painted transparent. Below 19 the window is left as it is.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initViews(){
        contentLayout = (RelativeLayout) findViewById(R.id.img_content_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.botton_layout);
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.share_friend_circle).setOnClickListener(this);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.save_to_local).setOnClickListener(this);
        // Tablets get 40dp side margins around the image instead of 30dp, plus 60dp of side
        // padding on the button row; phones get no row padding.
        int margin = AppUtils.dp2px(this, AppUtils.isTablet(this) ? 40 : 30);
        // Because getLayoutParams is typed as ViewGroup.LayoutParams, this constructor copies only
        // width and height before the margins are applied.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentLayout.getLayoutParams());
        layoutParams.setMargins(margin, 0, margin, 0);
        contentLayout.setLayoutParams(layoutParams);

        int padding = AppUtils.dp2px(this, AppUtils.isTablet(this) ? 60 : 0);
        bottomLayout.setPadding(padding, 0, padding, 0);
    }

    private void closeActivity() {
        finish();
        // Passing 0,0 after finish suppresses the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                closeActivity();
                break;
            case R.id.save_to_local:
                saveToLocal();
                break;
            // share_friend sends scene 1 (chat), and share_friend_circle sends scene 0 (timeline).
            case R.id.share_friend:
                shareToWx(1);
                break;
            case R.id.share_friend_circle:
                shareToWx(0);
                break;
        }
    }

    private void saveToLocal() {
        // Merging and copying run on the IO scheduler; the toast and cleanup run on the main
        // thread in onNext or onError.
        Observable.fromCallable(
                new Callable() {
                    public Boolean saveScreenshot() throws Exception {
                        long currentDateMillis = System.currentTimeMillis();
                        String formatDate = com.valletix.jalrorix.utils.AppUtils.formatDate(currentDateMillis, "yyyyMMddHHmm");
                        File file = ScreenImageUtil.mergeAndSave(getApplicationContext(), shareBitmap, footBitmap);
                        // The target name appends the yyyyMMddHHmm stamp and .jpg to the merged
                        // file's full name, so a merged file named x.jpg yields x.jpg, then twelve
                        // digits, then .jpg.
                        String fileName = file.getName() + formatDate + ".jpg";
                        Logger2.log("zkx 保存的截图文件："+fileName);
                        // The copy goes to the root of external storage. If that root is missing
                        // and cannot be created, the callable returns false, which onNext reports
                        // as a failed save.
                        File outFileRoot = Environment.getExternalStorageDirectory();
                        if (!outFileRoot.exists()) {
                            boolean mkd = outFileRoot.mkdirs();
                            if (!mkd) {
                                return false;
                            }
                        }
                        // After the copy, a media-scanner broadcast for that exact path asks the
                        // system to index the new file so gallery apps can list it.
                        FileUtils.copyFile(file, outFileRoot, fileName);
                        //callBroadcast
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + outFileRoot.getAbsolutePath() + File.separator + fileName)));
                        return true;
                    }

                    @Override
                    public Object call() throws Exception {
                        return saveScreenshot();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown in the callable lands here, so saved stays false
                        // and onDestroy will delete the captured file.
                        AppUtils.toast(WkCompanyScreenShareActivity.this, "保存失败");
                        e.printStackTrace();
                        Logger2.log("zkx 保存图片失败 e："+e.toString());
                    }

                    @Override
                    public void onNext(Boolean result) {
                        saved = result;
                        AppUtils.toast(WkCompanyScreenShareActivity.this, result? "保存成功" : "保存失败");
                        // Both fixed-name paths under the storage root are removed after every
                        // result, success or failure.
                        File fileName = new File(Environment.getExternalStorageDirectory(), "wk_company_screen.jpg");
                        File fileFolder = new File(Environment.getExternalStorageDirectory(), "wk_company_screen");
                        deleteFile(fileName);
                        deleteFile(fileFolder);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 分享到微信
     * @param scene 0:朋友圈 1：微信好友
     */
    private void shareToWx(int scene) {
        // Recorded before the checks, so the receiver labels the latest attempt even when this
        // method returns early.
        shareScene = scene;
        // Without the WeChat package, the screen closes after the toast instead of staying open.
        if (!AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            AppUtils.toast(this, "未安装微信客户端");
            closeActivity();
            return;
        }

        // Returns silently while the share image has not finished loading.
        if (shareBitmap == null) {
            return;
        }
        File imageFile = ScreenImageUtil.mergeAndSave(WkCompanyScreenShareActivity.this, shareBitmap, footBitmap);
        // 宽度超过480时按一半采样解码
        if (shareBitmap.getWidth() <= 480) {
            sampleSize = 1;
        } else {
            sampleSize = 2;
        }
        // RGB_565 uses 2 bytes per pixel. A 1080 by 4000 merged file decoded with sampleSize 2
        // becomes 540 by 2000, which takes 540*2000*2 = 2,160,000 bytes, about 2.06 MB.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = sampleSize;
        // decodeFile fills outWidth and outHeight itself; the values set here are the expected
        // size, built from the share height plus the optional footer height.
        options.outWidth = shareBitmap.getWidth()/sampleSize;
        if (footBitmap != null){
            options.outHeight = (shareBitmap.getHeight() + footBitmap.getHeight())/sampleSize;
        } else {
            options.outHeight = shareBitmap.getHeight()/sampleSize;
        }
        Bitmap bmp = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        Logger2.log("zkx bitmap size:"+((float)getBitmapSize(bmp) / (1024 * 1024)) + " w:"+bmp.getWidth() + " h:"+bmp.getHeight());
        // Scene 0 maps to the timeline constant, and any other value maps to the chat constant.
        int wxScene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession; // 0-微信好友，1-朋友圈，2-收藏
        WXImageObject imgObj;
        // A decoded bitmap larger than maxSizeMb is halved on each side, which cuts its byte size
        // to about a quarter; for example, 12 MB becomes about 3 MB.
        if (((float)getBitmapSize(bmp) / (1024 * 1024)) > maxSizeMb){
            Bitmap compressBitmap = scaleBitmap(bmp);
            imgObj = new WXImageObject(compressBitmap);
            Logger2.log("zkx compressBitmap size:"+((float)getBitmapSize(compressBitmap) / (1024 * 1024)));
        } else {
            imgObj = new WXImageObject(bmp);
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled from the full bitmap before that bitmap is recycled, and it is
        // stretched to a 100 by 100 square regardless of aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        bmp.recycle();
        msg.setThumbImage(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction string lets the SDK response be matched to this request.
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = wxScene;
        wxApi.sendReq(req);
    }

    /**
     * Scaling by 0.5 on both axes with filtering returns a new bitmap at half width and half
     * height.
     */
    private Bitmap scaleBitmap(Bitmap resultBitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        return Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
    }

    /**
     * 获取Bitmap 内存大小byte
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getBitmapSize(Bitmap bitmap) {
        // From API 19 the allocation size is used, which can exceed the pixel data when a bitmap
        // reuses a larger buffer. API 12 to 18 use getByteCount, and older versions compute row
        // bytes times height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private String buildTransaction(final String type) {
        // Produces the type followed by the current time in milliseconds, such as img plus the
        // millis, or the bare millis when the type is null.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling releases the pixel memory, and the fields are nulled so no later code touches
        // recycled bitmaps.
        if (footBitmap != null){
            footBitmap.recycle();
            footBitmap = null;
        }
        if (shareBitmap != null){
            shareBitmap.recycle();
            shareBitmap = null;
        }
        // Without a successful save, the captured image file is deleted when the screen closes.
        if (!saved) {
            deleteFile(ScreenImageUtil.getImageFile());
        }
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(wxResultReceiver);
    }

    /**
     * File.delete removes only files or empty directories. The result is logged, and if an
     * exception is thrown the delete is tried once more.
     */
    private void deleteFile(File fileName) {
        try {
            if (fileName.exists()) {
                boolean delStatus = fileName.delete();
                Logger2.log("zkx 没有保存 删除状态:"+delStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fileName.exists()) {
                boolean delStatus = fileName.delete();
                Logger2.log("zkx 没有保存 删除状态:" + delStatus);
            }
        }
    }

    /**
     * Only a true result extra triggers the toast and the EventBus post; a false or missing extra
     * is ignored.
     */
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("jalrorix.action.wx_msg_result")) {
                boolean success = intent.getBooleanExtra("result", false);
                if (success) {
                    AppUtils.toast(WkCompanyScreenShareActivity.this, "分享成功");
                    postShareResult(success, shareScene == 0 ? "wx_timeline" : "wx_friend");
                }
            }
        }
    };

    /**
     * Subscribers receive a TypeResultEvent carrying the outcome and the target label, wx_timeline
     * or wx_friend.
     */
    private void postShareResult(boolean success, String target) {
        EventBus.getDefault().post(new TypeResultEvent(success, target));
    }
}
