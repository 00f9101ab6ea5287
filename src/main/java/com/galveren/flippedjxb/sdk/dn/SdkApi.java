/*
 * Declares the SDK facade that SdkApiImpl implements and that is looked up through
 * SDKClient.getService(SdkApi.class), as the implementation does for its own user lookups. It
 * groups local download and read-progress checks, string encryption and decryption, configuration
 * and user setup, local broadcasts for login, logout, payment and closing an activity, and HTTP
 * posts whose replies come back through listeners or callbacks.
 */
package com.galveren.flippedjxb.sdk.dn;

import android.content.Context;

import com.iss.access.http.callback.RequestCallBack;
import com.galveren.flippedjxb.sdk.FlippedjxbConfig;
import com.galveren.flippedjxb.sdk.Listener.ModuleListener;
import com.galveren.flippedjxb.sdk.Listener.PhoneAuthListener;
import com.galveren.flippedjxb.sdk.Listener.PhoneBingListener;
import com.galveren.flippedjxb.sdk.Listener.RequestListener;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.data.PayState;
import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;
import com.galveren.flippedjxb.sdk.db.SpeechTj;

import java.io.Serializable;
import java.util.HashMap;

public interface SdkApi {

    /**
     * In SdkApiImpl, returns the speech record stored for this timestamp under the current app id
     * and user id, or null when there is no row or the query fails.
     */
    SpeechTj cxyytj(long currentTimeMillis, Context context);

    /**
     * Inserts the record or updates the existing one in the local database; a database error is
     * only printed.
     */
    void yytj(SpeechTj tj, Context context);

    void ui(Context context);

    boolean isBookDownloaded(Context context, String flippedId);

    boolean isModuleDownloaded(Context context, String flippedId, String moduleName);

    String c32(String text);

    String c16(String text);

    String d32(String text);

    String d16(String text);

    String decryptData(String data) throws Exception;

    void requestSystemData(Context context, String flippedId, SystemListener listener);

    String getSavePath();

    void checkUserLogin(Context context, SystemListener listener);


    PayState getPayState(Context context, String flippedId);

    FlippedjxbUser getCurrentUser(Context context);

    /**
     * 暂停所有下载
     */
    void pauseDownloads(Context context);

    boolean isNetworkAvailable();

    /**
     * Stores endReadNum as the read position of the book for the current user; hq reads it back.
     */
    void bc(Context context, int endReadNum, String flippedId);

    /**
     * Returns the position saved by bc for the current user and book, or 0 when nothing is stored.
     */
    int hq(Context context, String flippedId);


    boolean bx(Context context, String flippedId);


    void lx(Context context, String flippedId, SystemListener listener);


    void dl(Context context, Serializable ser);


    void bt(Context context, Serializable ser);


    /**
     * Both zf overloads send the same payment broadcast; this one also adds bookType as an extra.
     */
    void zf(Context context, String flippedId, Serializable ser, String bookType);


    void zf(Context context, String flippedId, Serializable ser);


    void af(Context context, String flippedId, Serializable ser);


    void gom(String url, String json, RequestCallBack<String> callback);


    void gou(String url, String json, String userId, RequestCallBack<String> callback);


    void god(String url, String json, String userId, RequestCallBack<String> callback);


    String gau();


    String gqu();


    void uu(String savePath);


    void setDebugMode(boolean debugModel);


    void pa(String appId, String appSecret, String packages);


    void ic(FlippedjxbConfig config);


    void su(String userID, String appCode);

    /** The host app's user (phone, user id) becomes the SDK's user; empty values sign out. */
    void saveUserInfo(String phone, String userID);


    void wbd(Context context, SystemListener listener);


    boolean lbd(Context context);


    void pb(Context context, PhoneBingListener listener);


    void sq(Context context, String msg, PhoneAuthListener loginListener);

    /**
     * Returns the module listener map held by SdkSettings, keyed by string.
     */
    HashMap<String, ModuleListener> getModuleListeners();
    void hyjl(String json, RequestListener listener);

    void xxjl(String json, RequestListener listener);
}
