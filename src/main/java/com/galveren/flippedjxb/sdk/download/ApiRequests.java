/*
 * Builds and sends every call to the SDK server along one path: params() fills the shared query
 * fields and the token header, each public method adds its own fields, and send() signs the set,
 * resolves the URL and passes it to HttpUtils with the caller's callback. Requests run
 * asynchronously; replies arrive only through the RequestCallBack, and no response is parsed here.
 */
package com.galveren.flippedjxb.sdk.download;

import com.galveren.flippedjxb.sdk.helper.SignedUrlBuilder;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.client.HttpRequest;

/**
 * The SDK server's requests. Each carries the app id, the device and a timestamp, signed with the app key; a signed-in
 * user's token goes as the "token" header.
 */
public class ApiRequests {

    /**
     * Creates a new RequestParams for each call, so no field carries over between requests. The
     * timestamp is whole seconds, e.g. 12,345 ms since the epoch gives "12".
     */
    private static com.iss.access.http.RequestParams params() {
        com.iss.access.http.RequestParams params = new com.iss.access.http.RequestParams();
        params.addQueryStringParameter("app_id", SdkSettings.getInstance().getPlatform());
        params.addQueryStringParameter("device", SdkSettings.getInstance().getDevice());
        params.addQueryStringParameter("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String token = UserSession.getUser().getToken();
        // The header is added only for a non-null, non-empty token, so calls made before sign-in
        // go without it; getUser() is called unchecked and must return an object even then.
        if (token != null && !token.isEmpty()) params.addHeader("token", token);
        return params;
    }

    private static void send(HttpRequest.HttpMethod method, String path, com.iss.access.http.RequestParams params, RequestCallBack<String> callback) {
        // Added after the caller's own fields, so the signature is computed from the finished
        // parameter set.
        params.addQueryStringParameter("sign", SignedUrlBuilder.signRequest(params));
        // A path starting with "http" (so also "https") is used as given; a relative one such as
        // "api/v1/devices" is appended to the base URL unchanged, so that base must end with a
        // slash.
        String url = path.startsWith("http") ? path : SdkSettings.getInstance().getApiBaseUrl() + path;
        new com.iss.access.HttpUtils().send(method, url, params, callback);
    }

    private static void get(String path, com.iss.access.http.RequestParams params, RequestCallBack<String> callback) {
        send(HttpRequest.HttpMethod.GET, path, params, callback);
    }

    private static void post(String path, com.iss.access.http.RequestParams params, RequestCallBack<String> callback) {
        send(HttpRequest.HttpMethod.POST, path, params, callback);
    }

    /** Signs in the app's user (thirdID) on the SDK server. */
    public static void checkSdkPermission(String thirdID, String phone, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addBodyParameter("user_eid", thirdID);
        p.addBodyParameter("phone", phone);
        post("api/v1/auth/login", p, callback);
    }

    public static void refreshToken(String token, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        // The refresh token travels as the body field "refresh", while params() still attaches the
        // current token, if any, as the header.
        p.addBodyParameter("refresh", token);
        post("api/v1/auth/refresh", p, callback);
    }

    public static void getOfflineVersion(String userId, String bookId, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addQueryStringParameter("user_id", userId);
        p.addQueryStringParameter("id", bookId);
        // The type is read from the callback's user tag, so set the tag before calling; a null tag
        // is sent as "null".
        p.addQueryStringParameter("type", String.valueOf(callback.getUserTag()));
        get("api/v1/offline/version", p, callback);
    }

    public static void getBookAuth(String bookID, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addQueryStringParameter("id", bookID);
        // Unlike getOfflineVersion, the user id comes from the session, so these book calls need a
        // signed-in user.
        p.addQueryStringParameter("user_id", UserSession.getUser().getUserID());
        get("api/v1/books/auth", p, callback);
    }

    public static void getBookUsableModules(String bookID, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addQueryStringParameter("id", bookID);
        p.addQueryStringParameter("user_id", UserSession.getUser().getUserID());
        get("api/v1/books/modules", p, callback);
    }

    public static void getBindedDevices(String userId, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addQueryStringParameter("user_id", userId);
        get("api/v1/devices", p, callback);
    }

    /** Moves the user's binding to this device (a limited number of times a month). */
    public static void switchDevice(String userId, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addBodyParameter("user_id", userId);
        post("api/v1/devices/switch", p, callback);
    }

    public static void sendCode(String phone, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addBodyParameter("phone", phone);
        post("api/v1/sms/code", p, callback);
    }

    public static void bindPhone(String phone, String code, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        // The user id again comes from the session; phone and code are posted as given and nothing
        // here checks them.
        p.addBodyParameter("user_id", UserSession.getUser().getUserID());
        p.addBodyParameter("phone", phone);
        p.addBodyParameter("code", code);
        post("api/v1/users/bind_phone", p, callback);
    }

    public static void authorize(RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addBodyParameter("user_id", UserSession.getUser().getUserID());
        post("api/v1/users/authorize", p, callback);
    }

    public static void uploadActive(String userIds, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        // userIds arrives already joined into one string and is posted unchanged.
        p.addBodyParameter("users", userIds);
        post("api/v1/stats/active", p, callback);
    }

    public static void uploadXunfei(String counts, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addBodyParameter("data", counts);
        post("api/v1/stats/speech", p, callback);
    }

    public static void postLearningRecord(String json, RequestCallBack<String> callback) {
        // Both record uploads use postJsonForm with the session's user id, so the JSON is the raw
        // body rather than a form field.
        postJsonForm("api/v1/records/learning", json, UserSession.getUser().getUserID(), callback);
    }

    public static void postStudyRecord(String json, RequestCallBack<String> callback) {
        postJsonForm("api/v1/records/study", json, UserSession.getUser().getUserID(), callback);
    }

    /** Posts json as the form field "data". */
    public static void postForm(String url, String json, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        // Same JSON postJsonForm would take, but sent as the form field "data" beside the shared
        // fields.
        p.addBodyParameter("data", json);
        post(url, p, callback);
    }

    /** As postForm, for the given user. */
    public static void postAuthForm(String url, String json, String userId, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        p.addBodyParameter("user_id", userId);
        p.addBodyParameter("data", json);
        post(url, p, callback);
    }

    /** Posts json as the request body, for the given user. */
    public static void postJsonForm(String url, String json, String userId, RequestCallBack<String> callback) {
        com.iss.access.http.RequestParams p = params();
        // user_id goes in the query string while setBody makes the raw JSON the whole body, typed
        // application/json.
        p.addQueryStringParameter("user_id", userId);
        p.setBody(json, "application/json");
        post(url, p, callback);
    }
}
