/*
 * Gives the app's screens WeChat sign-in and pay, Alipay pay, the coarse location, the stored
 * user, video picking and a few navigations. Each request stores its callback in a field and
 * returns. The answer comes later through the local broadcast receiver, the Alipay task, the
 * permission result or the activity result, and that step clears the field just before or just
 * after invoking the callback, so a callback fires at most once. A new request of the same kind
 * replaces a callback that is still waiting. onDestroy unregisters the receiver and drops the pay,
 * sign-in and location callbacks.
 */
package com.valletix.jalrorix.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.jalrorix.commonlib.activity.AbsEvalActivity;
import com.jalrorix.commonlib.callback.ResultCallback;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.PrefUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valletix.jalrorix.R;
import com.valletix.jalrorix.common.event.ExitEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the app's shell, web and book screens: on top of playing, recording and scoring it asks for the
 * location, signs in and pays through WeChat and Alipay, and opens settings, video picking and the
 * screenshot share.
 */
public abstract class AbsPayActivity extends AbsEvalActivity {
    /**
     * Action names of the local broadcasts that carry WeChat's pay and sign-in answers to
     * wxReceiver.
     */
    public static final String ACTION_WX_PAY_RESULT = "jalrorix.action.wx_pay_result";
    public static final String ACTION_WX_AUTH_RESULT = "jalrorix.action.wx_auth_result";
    /**
     * These codes tell this class's own permission and activity results apart from others in
     * onRequestPermissionsResult and onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0x5c10;
    private static final int REQUEST_CHOOSE_VIDEO = 0x5c11;

    private IWXAPI wxApi;
    private WxPayCallback wxPayCallback;
    private WxAuthCallback wxAuthCallback;
    /**
     * Alipay answers use the same callback type as WeChat pay, with Alipay's resultStatus in place
     * of WeChat's code.
     */
    private WxPayCallback aliPayCallback;
    private LocationCallback locationCallback;
    private ResultCallback videoCallback;
    private AbsWebViewFragment webFragment;

    public interface LocationCallback {
        void onLocationReceived(String latitude, String longitude, String province, String city, String cityCode);
    }

    public interface WxAuthCallback {
        void onAuthResult(String code);
    }

    public interface WxPayCallback {
        void onPayResult(String retcode, String retmsg);
    }

    public interface UserInfoCallback {
        void onUserInfo(String userId, String nickName, String headImage, String phone, String imUser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API is bound to the app id from resources; every WeChat request goes through
        // it.
        wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.bases_wechat_app_id));
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WX_PAY_RESULT);
        filter.addAction(ACTION_WX_AUTH_RESULT);
        // Registered here and removed in onDestroy, so answers that arrive while the screen is in
        // the background still reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the callbacks cleared, a late Alipay result finds none and is dropped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
        wxPayCallback = null;
        wxAuthCallback = null;
        aliPayCallback = null;
        locationCallback = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exit(ExitEvent event) {
        finish();
    }

    /**
     * WeChat answers pay and sign-in requests to its own entry screens, which pass the result on as local
     * broadcasts.
     */
    private final BroadcastReceiver wxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_WX_PAY_RESULT.equals(intent.getAction())) {
                // A missing errCode is passed on as "-1".
                if (wxPayCallback != null) {
                    wxPayCallback.onPayResult(String.valueOf(intent.getIntExtra("errCode", -1)), intent.getStringExtra("errStr"));
                    // Cleared after use, so a repeated broadcast doesn't call the same page twice.
                    wxPayCallback = null;
                }
            } else if (ACTION_WX_AUTH_RESULT.equals(intent.getAction())) {
                if (wxAuthCallback != null) {
                    wxAuthCallback.onAuthResult(intent.getStringExtra("code"));
                    wxAuthCallback = null;
                }
            }
        }
    };

    public void authWithWeChat(Map<String, String> data, WxAuthCallback callback) {
        wxAuthCallback = callback;
        // Auth gives no callback when WeChat is missing, only a toast.
        if (!wxApi.isWXAppInstalled()) {
            toast("未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // scope and state are passed through as the page gave them; WeChat's code comes back later
        // through wxReceiver.
        req.scope = data.get("scope");
        req.state = data.get("state");
        wxApi.sendReq(req);
    }

    public void payWithWeChat(Map<String, String> data, WxPayCallback callback) {
        wxPayCallback = callback;
        // Without WeChat installed, the pay callback gets "9999" at once and no request is sent.
        if (!wxApi.isWXAppInstalled()) {
            wxPayCallback = null;
            callback.onPayResult("9999", "未安装微信客户端");
            return;
        }
        PayReq request = new PayReq();
        // Only copies the fields the page supplied into WeChat's pay request, key by key.
        request.appId = data.get("appid");
        request.nonceStr = data.get("noncestr");
        request.packageValue = data.get("package");
        request.partnerId = data.get("partnerid");
        request.prepayId = data.get("prepayid");
        request.sign = data.get("sign");
        request.timeStamp = data.get("timestamp");
        wxApi.sendReq(request);
    }

    /**
     * Alipay's pay call blocks until its own flow ends, so it runs off the main thread; the callback gets the
     * resultStatus ("9000" is paid) and memo on the main thread.
     */
    public void payWithAlipay(Map<String, String> data, WxPayCallback callback) {
        aliPayCallback = callback;
        // The pool executor keeps the long pay call from waiting behind other AsyncTasks on the
        // serial executor.
        new AlipayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.get("order_info"));
    }

    private static class AlipayTask extends AsyncTask<String, Void, String[]> {
        /**
         * A weak reference, so a task running during payment doesn't keep a closed screen alive.
         */
        private final WeakReference<AbsPayActivity> ref;

        AlipayTask(AbsPayActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        protected String[] doInBackground(String... params) {
            AbsPayActivity activity = ref.get();
            if (activity == null) {
                // If the screen is gone before the task runs, no payment is started.
                return null;
            }
            String result = new PayTask(activity).pay(params[0]);
            // Missing fields fall back to "9999" and an empty memo, so the callback always gets a
            // status.
            return new String[]{field(result, "resultStatus", "9999"), field(result, "memo", "")};
        }

        @Override
        protected void onPostExecute(String[] result) {
            AbsPayActivity activity = ref.get();
            // The result is dropped when the activity is finishing or no callback is set.
            if (result != null && activity != null && !activity.isFinishing() && activity.aliPayCallback != null) {
                WxPayCallback callback = activity.aliPayCallback;
                // Cleared before the call, so a callback that starts a new payment keeps its new
                // callback.
                activity.aliPayCallback = null;
                callback.onPayResult(result[0], result[1]);
            }
        }

        /**
         * Alipay answers "resultStatus={9000};memo={...};result={...}".
         */
        private static String field(String result, String key, String fallback) {
            if (result == null) {
                return fallback;
            }
            // Example: for "resultStatus={9000};memo={};result={x}" and the key resultStatus, the
            // part "resultStatus={9000}" matches, and the substring from 12+2 up to its length
            // minus 1 gives "9000". A key found in no part returns the fallback.
            for (String part : result.split(";")) {
                if (part.startsWith(key + "={") && part.endsWith("}")) {
                    return part.substring(key.length() + 2, part.length() - 1);
                }
            }
            return fallback;
        }
    }

    /**
     * Asks for coarse location (and the permission first); the callback hears the last known position with the
     * province and city the geocoder names for it, nothing when none is known.
     */
    public void requestLocation(LocationCallback callback) {
        locationCallback = callback;
        // Without the permission the request pauses here and resumes in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
            return;
        }
        deliverLocation();
    }

    @SuppressLint("MissingPermission")
    private void deliverLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service or a cleared callback ends the request without an answer.
        if (manager == null || locationCallback == null) {
            return;
        }
        Location best = null;
        // Keeps the newest last known fix, by its time, over all enabled providers; no live fix is
        // asked for, and when no provider has one the callback isn't called.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return;
        }
        String province = null;
        String city = null;
        String cityCode = null;
        try {
            // Only the first address is used; if the geocoder fails, province, city and code stay
            // null but the coordinates are still delivered.
            List<Address> addresses = new Geocoder(this, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                province = addresses.get(0).getAdminArea();
                city = addresses.get(0).getLocality();
                cityCode = addresses.get(0).getPostalCode();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        LocationCallback callback = locationCallback;
        // Cleared before the call, so a callback that asks again keeps its new request.
        locationCallback = null;
        callback.onLocationReceived(String.valueOf(best.getLatitude()), String.valueOf(best.getLongitude()),
                province, city, cityCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Only one permission was asked for, so only the first result is checked; a denial
            // drops the callback and shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deliverLocation();
            } else {
                locationCallback = null;
                toast("未获得权限，无法获取位置信息");
            }
            return;
        }
        // Other request codes belong to the base class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The signed-in user as the web pages stored it at sign-in (all empty when signed out). */
    public void requestUserInfo(UserInfoCallback callback) {
        String userId = AppUtils.getUserId(this);
        // Name and head image are looked up under the user id; phone and IM user come from fixed
        // keys and are read only when signed in.
        callback.onUserInfo(userId, PrefUtils.getUserName(this, userId), PrefUtils.getHeadImage(this, userId),
                AppUtils.isLogin(this) ? PrefUtils.getString(this, "user_phone", "") : "",
                AppUtils.isLogin(this) ? PrefUtils.getString(this, "im_user", "") : "");
    }

    /** The web page this screen shows; web screens keep their own and override both. */
    public AbsWebViewFragment getWebFragment() {
        return webFragment;
    }

    public void setWebFragment(AbsWebViewFragment fragment) {
        webFragment = fragment;
    }

    /**
     * These aliases go through getWebFragment and setWebFragment, so a screen that overrides those
     * two changes both names.
     */
    public AbsWebViewFragment getWebViewFragment() {
        return getWebFragment();
    }

    public void setWebViewFragment(AbsWebViewFragment fragment) {
        setWebFragment(fragment);
    }

    /** Hands the result of a share this screen started to its web page. */
    public void forwardShareResult(boolean success, String type) {
        if (getWebFragment() != null) {
            // Nothing happens when no web page is set.
            getWebFragment().onShareResult(success, type);
        }
    }

    public void openSettings() {
        // Started by class name, so this class needs no compile-time reference to the settings
        // screen.
        startActivity(new Intent().setClassName(this, "com.valletix.jalrorix.ui.SettingsActivity"));
    }

    public void clearWebViewCache() {
        // clearCache(true) on a throwaway WebView clears the app-wide WebView cache, disk files
        // included; deleteAllData then removes the web storage of every origin.
        new WebView(this).clearCache(true);
        WebStorage.getInstance().deleteAllData();
    }

    public void openPlayOnlineAudio(String url) {
        // The ARouter paths and extra keys must match the ones the target screens declare.
        ARouter.getInstance().build("/jalrorix/openAudioWebView").withString("url", url).navigation(this);
    }

    public void openWKScreenShotShare(String imagePath, String footUrl, String title) {
        ARouter.getInstance().build("/jalrorix/showWkCompanyShare")
                .withString("shareImageFile", imagePath)
                .withString("foot_url", footUrl)
                .withString("title", title)
                .navigation(this);
    }

    /**
     * Lets the user pick a video; the callback gets its uri and file path, or RESULT_CANCELED through onResult.
     */
    public void chooseVideo(ResultCallback callback) {
        videoCallback = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE);
        // The chooser lists every app that can open a video; the answer arrives in
        // onActivityResult under REQUEST_CHOOSE_VIDEO.
        startActivityForResult(Intent.createChooser(intent, "选择视频"), REQUEST_CHOOSE_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_VIDEO) {
            ResultCallback callback = videoCallback;
            // Cleared first, so each pick answers the callback once; a result with no waiting
            // callback is dropped.
            videoCallback = null;
            if (callback == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // The callback gets both the content uri and the file path that the media picker's
                // helper resolves from it.
                callback.onUriResult(data.getData(), vn.tungdx.mediapicker.utils.MediaUtils.getRealVideoPathFromURI(getContentResolver(), data.getData()));
            } else {
                // Every other outcome, including an OK with no data, is reported as cancelled.
                callback.onResult(Activity.RESULT_CANCELED, null);
            }
        }
    }
}
