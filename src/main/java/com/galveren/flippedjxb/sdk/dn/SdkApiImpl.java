/*
 * Implements SdkApi mostly by delegating to singletons and static helpers: SdkSettings for
 * configuration, UserSession for the current user, BookFileManager and DownloadService for
 * downloads, CryptoUtils for text encoding and ApiRequests for HTTP calls. Each method that reads
 * or writes the local database first builds a DbUtils from DBManager's config and stores it in the
 * shared dbUtils field. Several methods send LocalBroadcastManager intents carrying a Serializable
 * under "ser", so only receivers registered in the same process get them. The phone-binding and
 * authorization flows show dialogs kept in instance fields and parse JSON replies in which the
 * boolean "success" decides the outcome and "data" holds either the payload or an error text.
 */
package com.galveren.flippedjxb.sdk.dn;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.iss.access.db.sqlite.Selector;
import com.iss.access.exception.DbException;
import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.galveren.flippedjxb.dialog.AlertDialog;
import com.galveren.flippedjxb.dialog.CodeDialog;
import com.galveren.flippedjxb.dialog.LoadingDialog;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.FlippedjxbConfig;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.galveren.flippedjxb.sdk.Listener.PhoneAuthListener;
import com.galveren.flippedjxb.sdk.Listener.PhoneBingListener;
import com.galveren.flippedjxb.sdk.Listener.RequestListener;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.download.BookFileManager;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.galveren.flippedjxb.sdk.data.PayState;
import com.galveren.flippedjxb.sdk.db.DownloadInfoByBook;
import com.galveren.flippedjxb.sdk.db.FlippedAuthInfo;
import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;
import com.galveren.flippedjxb.sdk.db.SpeechTj;
import com.galveren.flippedjxb.sdk.helper.CryptoUtils;
import com.galveren.flippedjxb.sdk.service.DownloadService;
import com.galveren.flippedjxb.sdk.service.SystemService;
import com.galveren.flippedjxb.utils.FlippedjxbUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkApiImpl implements SdkApi {
    /**
     * Overwritten by every database method before its query, so no method depends on a value left
     * by an earlier call.
     */
    private com.iss.access.DbUtils dbUtils;
    /**
     * Shared by pb and sq: each dismisses a loading dialog that is still showing before creating a
     * new one, so only the newest is tracked.
     */
    LoadingDialog loadingDialog;
    /**
     * Created anew on each pb call and set to null after a successful bind.
     */
    CodeDialog codeDialog;
    /**
     * Reassigned by sq for the prompt and for each failure dialog; button handlers dismiss
     * whichever dialog the field holds when they run.
     */
    AlertDialog alertDialog;
    private Logger log = Logger.getLogger(SdkApiImpl.class);

    @Override
    public boolean isBookDownloaded(Context context, String flippedId) {
        // Passes null for module name and file types, where isModuleDownloaded passes both.
        return BookFileManager.isDownloaded(context, flippedId, null, null);
    }

    @Override
    public boolean isModuleDownloaded(Context context, String flippedId, String moduleName) {
        dbUtils = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));

        try {
            // moduleName must not be null, because equals is called on it before anything else.
            if (!moduleName.equals("base")) {
                // For a non-base module, the file types come from the module's DownloadInfoByBook
                // row as a comma-separated list, e.g. "mp4,audio" becomes the two types "mp4" and
                // "audio".
                Selector selecter = Selector.from(DownloadInfoByBook.class).where("bookID", "=", flippedId)
                        .and("moduleName", "=", moduleName);
                DownloadInfoByBook module = (DownloadInfoByBook) dbUtils.findFirst(selecter);
                // No row for this book and module means the module was never recorded, so it
                // counts as not downloaded.
                if (module == null) {
                    return false;
                }
                return BookFileManager.isDownloaded(context, flippedId, moduleName, module.getFileType().split(","));
            } else {
                // base 模块按书号末位字母决定要检查的文件类型
                String[] type = new String[1];
                // An id that ends in none of A to G leaves type[0] null, and that single null
                // entry is passed on unchanged.
                if (flippedId.endsWith("A")) {
                    type[0] = "";
                } else if (flippedId.endsWith("B")) {
                    type[0] = "audio";
                } else if (flippedId.endsWith("C"))
                    type[0] = "mp4";
                else if (flippedId.endsWith("D"))
                    type[0] = "voice";
                else if (flippedId.endsWith("E"))
                    type[0] = "voice";
                else if (flippedId.endsWith("F"))
                    type[0] = "mp4";
                else if (flippedId.endsWith("G"))
                    type[0] = "";
                return BookFileManager.isDownloaded(context, flippedId, moduleName, type);
            }
        } catch (DbException e1) {
            // A database error falls through to the final return, so it reads as not downloaded.
            e1.printStackTrace();
        }
        return false;
    }

    @Override
    public String c32(String text) {
        return CryptoUtils.encrypt32(text);
    }

    @Override
    public String c16(String text) {
        return CryptoUtils.encrypt16(text);
    }

    @Override
    public String d32(String text) {
        return CryptoUtils.decrypt32(text);
    }

    @Override
    public String d16(String text) {
        return CryptoUtils.decrypt16(text);
    }

    @Override
    public String decryptData(String data) throws Exception {
        return CryptoUtils.decryptData(data);
    }

    @Override
    public void requestSystemData(Context context, String flippedId, SystemListener listener) {
        SystemService.getInstance(context).request(flippedId, listener);
    }

    @Override
    public String getSavePath() {
        return SdkSettings.getInstance().getConfig().getSavePath();
    }

    @Override
    public void checkUserLogin(Context context, final SystemListener listener) {
        // With no user id yet, a system request with an empty book id runs first. Only its success
        // leads on to BookFileManager.onLoggedIn, and its failure reports a not-logged-in message
        // to the caller's listener.
        if (TextUtils.isEmpty(UserSession.getUser().getUserID())) {
            SystemService.getInstance(context).request("", new SystemListener() {
                @Override
                public void onSuccess(Object obj) {
                    BookFileManager.onLoggedIn(listener);
                }

                @Override
                public void onFailure(String msg) {
                    listener.onFailure("用户未登录。");
                }
            });
        } else {
            // A user id is already present, so the check goes straight on without a network
            // request.
            BookFileManager.onLoggedIn(listener);
        }
    }

    @Override
    public PayState getPayState(Context context, String flippedId) {
        return BookFileManager.getPayState(context, flippedId);
    }

    @Override
    public FlippedjxbUser getCurrentUser(Context context) {
        return UserSession.getUser();
    }

    @Override
    public void pauseDownloads(Context context) {
        // Pausing happens only while the network is available; offline, the call does nothing. A
        // DbException from pausing is printed and swallowed.
        if (new com.iss.access.HttpUtils().isNetworkAvailable()) {
            try {
                DownloadService.getInstance(context).pauseAll();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isNetworkAvailable() {
        return new com.iss.access.HttpUtils().isNetworkAvailable();
    }

    @Override
    public void bc(Context context, int endReadNum, String flippedId) {
        try {
            dbUtils = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
            // Writes only when a user id is set; with none, the call returns without touching the
            // database.
            if (!TextUtils.isEmpty(SDKClient.getService(SdkApi.class).getCurrentUser(context).getUserID())) {
                FlippedAuthInfo flippedAuthInfo = (FlippedAuthInfo) dbUtils.findFirst(Selector
                        .from(FlippedAuthInfo.class)
                        .where("userID", "=", SDKClient.getService(SdkApi.class).getCurrentUser(context).getUserID())
                        .and("flippedId", "=", flippedId));
                // If no row matches the user and book, the exception raised here is caught below
                // and printed, and nothing is stored.
                flippedAuthInfo.setEndReadNum(endReadNum);
                dbUtils.update(flippedAuthInfo, new String[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hq(Context context, String flippedId) {
        dbUtils = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
        try {
            // The row is found by current user id and book id. No row, or any exception, yields 0;
            // e.g. after bc(context, 12, id) for the same user, this returns 12.
            FlippedAuthInfo flippedAuthInfo = (FlippedAuthInfo) dbUtils.findFirst(Selector
                    .from(FlippedAuthInfo.class).where("userID", "=", SDKClient.getService(SdkApi.class).getCurrentUser(context).getUserID())
                    .and("flippedId", "=", flippedId));
            if (flippedAuthInfo != null) {
                return flippedAuthInfo.getEndReadNum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    @Override
    public boolean bx(Context context, String flippedId) {
        return BookFileManager.hasLocalBookAuth(context, flippedId);
    }

    @Override
    public void lx(Context context, String flippedId, SystemListener listener) {
        BookFileManager.downloadModule(context, flippedId, listener);
    }

    @Override
    public void dl(Context context, Serializable ser) {
        // The login payload travels in the "ser" extra of a local broadcast, so only receivers
        // registered with LocalBroadcastManager in this process receive it.
        Intent intent = new Intent();
        intent.setAction("com.galveren.flippedjxb.SYSTEM_LOGIN");
        intent.putExtra("ser", ser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void bt(Context context, Serializable ser) {
        Intent intent = new Intent();
        // Same shape as dl, with the logout action instead of the login action.
        intent.setAction("com.galveren.flippedjxb.SYSTEM_LOGIN_OUT");
        intent.putExtra("ser", ser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void zf(Context context, String flippedId, Serializable ser, String bookType) {
        // Both zf overloads use the ORDER_PAY action with "bookID" and "ser"; only this one adds
        // the "bookType" extra.
        log.info("发送支付广播：bookID" + flippedId + "bookType:" + bookType);
        Intent intent = new Intent();
        intent.setAction("com.galveren.flippedjxb.ORDER_PAY");
        intent.putExtra("bookID", flippedId);
        intent.putExtra("ser", ser);
        intent.putExtra("bookType", bookType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void zf(Context context, String flippedId, Serializable ser) {
        log.info("发送支付广播：bookID" + flippedId);
        Intent intent = new Intent();
        intent.setAction("com.galveren.flippedjxb.ORDER_PAY");
        intent.putExtra("bookID", flippedId);
        intent.putExtra("ser", ser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void af(Context context, String flippedId, Serializable ser) {
        Intent intent = new Intent();
        // Signals an activity to close, passing the book id and the payload as extras.
        intent.setAction("com.galveren.flippedjxb.ACTIVITY_FINISH");
        intent.putExtra("bookID", flippedId);
        intent.putExtra("ser", ser);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void gom(String url, String json, RequestCallBack<String> callback) {
        // gom, gou and god forward their arguments unchanged to ApiRequests, and the caller's
        // callback receives the raw response; gou and god also pass the user id.
        ApiRequests.postForm(url, json, callback);
    }

    @Override
    public void gou(String url, String json, String userId, RequestCallBack<String> callback) {
        ApiRequests.postAuthForm(url, json, userId, callback);
    }

    @Override
    public void god(String url, String json, String userId, RequestCallBack<String> callback) {
        ApiRequests.postJsonForm(url, json, userId, callback);
    }

    @Override
    public String gau() {
        return SdkSettings.getInstance().getAboutUsUrl();
    }

    @Override
    public String gqu() {
        return SdkSettings.getInstance().getQuestionUrl();
    }

    @Override
    public void uu(final String savePath) {
        // The value given as savePath is handed to SdkSettings.setDevice.
        SdkSettings.getInstance().setDevice(savePath);
    }

    @Override
    public void setDebugMode(final boolean debugModel) {
        // The debug flag is handed to SdkSettings.setPad.
        SdkSettings.getInstance().setPad(debugModel);
    }

    @Override
    public void pa(String appId, String appSecret, String packages) {
        SdkSettings.getInstance().setCredentials(appId, appSecret, packages);
    }

    @Override
    public void ic(FlippedjxbConfig config) {
        SdkSettings.getInstance().setConfig(config);
    }

    @Override
    public void su(final String userID, final String appCode) {
        // Passes userID first and appCode as the second argument of setLoginUser.
        UserSession.setLoginUser(userID, appCode);
    }

    @Override
    public void saveUserInfo(String phone, String userID) {
        // Same call as su, with phone in the place where su passes appCode.
        UserSession.setLoginUser(userID, phone);
    }

    @Override
    public void wbd(Context context, SystemListener listener) {
        BookFileManager.syncDownloadList(context, listener);
    }


    @Override
    public boolean lbd(Context context) {
        // Logs the third-party id and the binding flag of the session user, then returns that
        // flag.
        Logger.getLogger("调用方").info("[本地是否绑定]UserID号：" + UserSession.getUser().getThirdID() + "绑定" + UserSession.getUser().isBing());
        return UserSession.getUser().isBing();
    }

    @Override
    public void pb(final Context context, final PhoneBingListener listener) {
        // The code dialog has two steps: onClick asks the server to send a code to the entered
        // phone, and onPostive submits phone and code to bind.
        codeDialog = new CodeDialog(context, R.style.AlertDialogStyle);
        codeDialog.setListener(new CodeDialog.OnClickListener() {
            @Override
            public void onClick(String phone) {
                // The listener is also handed to the RequestCallBack constructor, besides being
                // called directly below.
                ApiRequests.sendCode(phone, new RequestCallBack<String>(listener) {

                    @Override
                    public void onSuccess(com.iss.access.http.ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // A reply with "success" true means the code was sent; otherwise
                            // "data" carries the reason. A reply that is not valid JSON is only
                            // printed, so the listener receives no callback.
                            if (jsonObject.getBoolean("success")) {
                                listener.onSuccess("验证码发送成功");
                            } else {
                                listener.onError("验证码发送失败：" + jsonObject.getString("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        listener.onError(s);
                    }
                });
            }

            @Override
            public void onCancle() {
                listener.onCancle();
            }

            @Override
            public void onPostive(String code, String phone) {
                // An empty code ends the step with an error and sends no request; the code dialog
                // stays open for another try.
                if (TextUtils.isEmpty(code)) {
                    listener.onError("请获取验证码!");
                    return;
                }

                // Closes a loading dialog left from an earlier press before showing a new one.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();

                ApiRequests.bindPhone(phone, code, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(com.iss.access.http.ResponseInfo<String> responseInfo) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getBoolean("success")) {
                                // The "data" value is read as a string and parsed again as JSON to
                                // get userId.
                                JSONObject jsonUser = new JSONObject(jsonObject.getString("data"));
                                String userID = jsonUser.getString("userId");

                                // Only the user id of the session user changes, and saveUser then
                                // stores the updated user.
                                FlippedjxbUser fUser = UserSession.getUser();
                                fUser.setUserID(userID);

                                UserSession.saveUser(fUser);

                                // The code dialog closes only after a successful bind; on an error
                                // reply it stays open so the user can retry.
                                codeDialog.dismiss();
                                codeDialog = null;
                                listener.onSuccess("绑定成功，请继续阅读。");
                            } else {
                                listener.onError("获取信息失败：" + jsonObject.getString("data"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // An HTTP failure closes the loading dialog and reports the error text s;
                        // the code dialog stays open.
                        loadingDialog.dismiss();
                        listener.onError("验证码发送失败：" + s);
                    }
                });
            }
        });
        codeDialog.show();
    }


    @Override
    public void sq(final Context context, String msg, final PhoneAuthListener listener) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        // The dialog cannot be cancelled, so the user must press a button. The negative button
        // and the failure dialogs call onAuth with false. On success a toast is shown and onAuth
        // receives true.
        alertDialog = new AlertDialog(context).builder().setMsg(msg)
                .setCancelable(false).setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing confirm shows a fresh loading dialog and starts the
                        // authorization request.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(context);
                        loadingDialog.show();
                        ApiRequests.authorize(new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(com.iss.access.http.ResponseInfo<String> responseInfo) {
                                // The loading dialog closes before the reply is read, whatever the
                                // outcome.
                                loadingDialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    if (jsonObject.getBoolean("success")) {
                                        FlippedjxbUtils.showToast(context, "授权成功", Toast.LENGTH_SHORT);
                                        listener.onAuth(true);
                                    } else {
                                        // The field now holds the failure dialog, so its button
                                        // dismisses that dialog after reporting false.
                                        alertDialog = new AlertDialog(context).builder().setMsg("授权失败，请关闭重进！")
                                                .setCancelable(false).setPositiveButton("确定", new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        listener.onAuth(false);
                                                        alertDialog.dismiss();
                                                    }
                                                });
                                        alertDialog.show();
                                    }
                                } catch (JSONException e) {
                                    // For a reply that cannot be parsed, the exception message is
                                    // appended to the failure text.
                                    alertDialog = new AlertDialog(context).builder().setMsg("授权失败，请关闭重进！" + e.getMessage())
                                            .setCancelable(false).setPositiveButton("确定", new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    listener.onAuth(false);
                                                    alertDialog.dismiss();
                                                }
                                            });
                                    alertDialog.show();
                                }

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                loadingDialog.dismiss();
                                // For an HTTP failure, the error text s is appended to the failure
                                // message.
                                alertDialog = new AlertDialog(context).builder().setMsg("授权失败，请关闭重进！" + s)
                                        .setCancelable(false).setPositiveButton("确定", new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                listener.onAuth(false);
                                                alertDialog.dismiss();
                                            }
                                        });
                                alertDialog.show();

                            }
                        });
                    }
                }).setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAuth(false);
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    public void ui(Context context) {
        UserSession.init(context);
    }

    @Override
    public HashMap<String, ModuleListener> getModuleListeners() {
        return SdkSettings.getInstance().getModuleListeners();
    }

    @Override
    public void yytj(SpeechTj tj, Context context) {
        // saveOrUpdate writes the record whether or not it is already stored; a DbException is
        // printed and nothing else happens.
        dbUtils = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
        try {
            dbUtils.saveOrUpdate(tj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpeechTj cxyytj(long xunfeiTimestamp, Context context) {
        dbUtils = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
        SpeechTj tj = null;
        try {
            // Matches all three keys: the timestamp, the app id from SdkSettings and the session
            // user id. tj stays null when no row matches or the query throws.
            tj = (SpeechTj) dbUtils.findFirst(Selector
                    .from(SpeechTj.class)
                    .where("xunfeiTimestamp", "=", xunfeiTimestamp)
                    .and("appId", "=", SdkSettings.getInstance().getAppId())
                    .and("userId", "=", UserSession.getUser().getUserID()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return tj;
    }

    @Override
    public void hyjl(String json, final RequestListener listener) {
        // The listener is called exactly once: onSuccess when "success" is true, onError with the
        // "data" text when it is false, onError with the message on any parsing exception, and
        // onError with s on HTTP failure.
        ApiRequests.postLearningRecord(json, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.iss.access.http.ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("success")) {
                        listener.onSuccess();
                    } else {
                        listener.onError("出错了" + jsonObject.getString("data"));
                    }
                } catch (Exception e) {
                    listener.onError("解析异常：" + e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                listener.onError("出错了：" + s);
            }
        });
    }

    @Override
    public void xxjl(String json, final RequestListener listener) {
        // Same reply handling as hyjl, but the JSON is posted through postStudyRecord.
        ApiRequests.postStudyRecord(json, new RequestCallBack<String>() {
            @Override
            public void onSuccess(com.iss.access.http.ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getBoolean("success")) {
                        listener.onSuccess();
                    } else {
                        listener.onError("出错了：" + jsonObject.getString("data"));
                    }
                } catch (Exception e) {
                    listener.onError("解析异常：" + e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                listener.onError("出错了：" + s);
            }
        });
    }
}
