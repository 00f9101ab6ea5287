/*
 * Checks and refreshes per-object access tokens for the current user. isTokenValid inspects a
 * token string locally, where fixed character ranges hold an id suffix, an expiry in seconds and a
 * digest. requestTokenCheck sends one entry of type book per object id to the checkTokens service
 * and stores each returned token and error message through PrefsUtil, keyed by object id, service
 * type and user code. verifyObjectTokens runs that request in the background and ignores its
 * result. getCachedToken reads a stored token back, falling back to entries kept under user code
 * 0.
 */
package com.valletix.jalrorix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valletix.jalrorix.model.TokenResponse;
import com.valletix.jalrorix.api.ApiFactory;
import com.jalrorix.util.AppUtils;
import com.jalrorix.util.CacheKeyUtil;
import com.jalrorix.util.Logger2;
import com.jalrorix.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class TokenUtil {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public static boolean isTokenValid(String objectId, String token, long time) {
        // Tokens under 74 characters are rejected before any substring call, so the digest part
        // from index 42 is at least 32 characters.
        if (TextUtils.isEmpty(token) || token.length() < 74) return false;
        // Layout: characters 0-19 must end with the object id, 20-29 hold the expiry in seconds,
        // and 42 onward hold the digest; 30-41 are not examined.
        String str1 = token.substring(0, 20);
        String str2 = token.substring(20, 30);
        String hash = token.substring(42);
        String id = "object_id=" + objectId + "&delta_time=" + str2 + "&key=YOUR_SIGN_KEY";
        // The digest is recomputed over the object id and the expiry digits, then compared
        // case-insensitively with the token's tail.
        String digest = CacheKeyUtil.digest(id);
        if (!digest.equalsIgnoreCase(hash)) return false;
        if (!str1.endsWith(objectId)) return false;
        // This is reached only after the digest matches; digits Long.valueOf cannot parse throw
        // NumberFormatException instead of returning false.
        long longValue = Long.valueOf(str2);
        // time is in milliseconds: an expiry of 0000000100 means 100000 ms, so a time of 100000
        // passes and 100001 fails.
        if (longValue * 1000 < time) return false;
        return true;
    }

    public static void verifyObjectTokens(final Context context, List<String> objectIds) {
        if (objectIds == null || objectIds.isEmpty()) return;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // The request runs on the io scheduler and results arrive on the main thread. The Boolean
        // is ignored and errors are only printed.
        requestTokenCheck(context, objectIds).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {

            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static Observable<Boolean> requestTokenCheck(final Context context, List<String> objectIds) {
        // The response model also serves as the request body, with each id sent as type book.
        TokenResponse request = new TokenResponse();
        request.token = new ArrayList<>();
        for (String objectId : objectIds) {
            TokenResponse.AccessToken token = new TokenResponse.AccessToken();
            token.object_id = objectId;
            token.type = "book";
            request.token.add(token);
        }
        // The user code is read once, before the call, so results are filed under the user active
        // when the request was built.
        final String usercode = AppUtils.getUserCode(context);
        return ApiFactory.createDefaultService(context).checkTokens(request)
                .map(new Function<TokenResponse, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull TokenResponse tokenResponse) throws Exception {
                        // A null response or token list yields false with nothing stored;
                        // otherwise the result is true, even if some entries carry errors.
                        if (tokenResponse == null || tokenResponse.token == null) return false;
                        for (TokenResponse.AccessToken token : tokenResponse.token) {
                            Logger2.debug("TokenUtil", "object_id=" + token.object_id
                                    + ", service_type=" + token.service_type
                                    + ", errmsg=" + token.errmsg);
                            // errcode 0 stores an empty error, replacing any earlier message; any
                            // other code stores errmsg.
                            String errorMsg = token.errcode == 0 ? "" : token.errmsg;
                            // An entry without a service type is stored under both tape and click.
                            if (TextUtils.isEmpty(token.service_type)) {
                                PrefsUtil.setAccessToken(context, token.object_id, "tape", usercode, token.access_token);
                                PrefsUtil.setAccessToken(context, token.object_id, "click", usercode, token.access_token);
                                PrefsUtil.setAccessTokenError(context, token.object_id, "tape", usercode, errorMsg);
                                PrefsUtil.setAccessTokenError(context, token.object_id, "click", usercode, errorMsg);
                            } else {
                                PrefsUtil.setAccessToken(context, token.object_id, token.service_type, usercode, token.access_token);
                                PrefsUtil.setAccessTokenError(context, token.object_id, token.service_type, usercode, errorMsg);
                            }
                        }
                        return true;
                    }
                });
    }

    public static String getCachedToken(Context context, String bookid, String serviceType) {
        String usercode = AppUtils.getUserCode(context);
        String token = PrefsUtil.getAccessToken(context, bookid, serviceType, usercode);
        // Falls back to the token saved under user code "0" when the current user has none.
        if (TextUtils.isEmpty(token)) {
            token = PrefsUtil.getAccessToken(context, bookid, serviceType, "0");
        }
        return token;
    }
}
