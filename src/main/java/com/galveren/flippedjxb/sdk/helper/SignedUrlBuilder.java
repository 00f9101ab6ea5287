/*
 * Builds download and update URLs for offline content and computes request signatures.
 * buildDownloadUrl picks the endpoint from the file type and current version, and the offline
 * endpoints get a query from buildQueryParams, which signs its own parameters through signParams.
 * signRequest and signEncodedRequest sign RequestParams pairs instead. The first joins them with
 * no separator and adds the app key; the second URL-encodes them, joins them with & and adds the
 * secret.
 */
package com.galveren.flippedjxb.sdk.helper;

import android.text.TextUtils;

import com.iss.access.http.RequestParams;
import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.bean.DownloadParameter;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.download.UserSession;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.log4j.Logger;

public class SignedUrlBuilder {

    public static String buildDownloadUrl(String userId, DownloadParameter para) {

        String downLoadUrl = SdkSettings.getInstance().getApiBaseUrl();
        // An empty current version means a fresh download; any other value uses the update
        // endpoint, whatever the file type.
        if (TextUtils.isEmpty(para.getCurrVersion())) {
            //下载的情况
            switch (para.getFileType()) {
                case VOICE:
                case PDF:
                case AUDIO:
                case MP4:
                case WORD:
                case TEXT:
                case BOOK:
                    // The content types share one signed endpoint. GRAMMERS and DICT use fixed
                    // URLs with no user or signature, and a type with no case leaves just the base
                    // URL.
                    downLoadUrl += "api/v1/offline/data?" + buildQueryParams(userId, para);
                    break;
                case GRAMMERS:
                    downLoadUrl += "api/v1/downloads/grammers?category=jh";
                    break;
                case DICT:
                    downLoadUrl += "api/v1/downloads/dict";
                    break;
            }
        } else {
            //更新的情况
            downLoadUrl += "api/v1/offline/update?" + buildQueryParams(userId, para);
        }

         Logger.getLogger("[下载地址url:]").info(downLoadUrl);

        return downLoadUrl;
    }

    private static String buildQueryParams(String userId, DownloadParameter para) {
        String queryParams = "";
        ArrayList<String> paramList = new ArrayList<String>();
        paramList.add("app_id=" + SdkSettings.getInstance().getPlatform());
        // The server id is bookId minus its last two characters, e.g. "abc01" gives "abc"; a
        // shorter id throws.
        paramList.add("id=" + para.getBookID().substring(0, para.getBookID().length() - 2));//去掉末尾两位
        paramList.add(SdkSettings.getInstance().isPad()?"device_type=pad":"device_type=mobile");
        paramList.add("device=" + SdkSettings.getInstance().getDevice());

        // user_eid is sent only when the session user has a non-empty ThirdID and userId is not
        // empty.
        if (!TextUtils.isEmpty(UserSession.getUser().getThirdID()) && !TextUtils.isEmpty(userId)){
            paramList.add("user_eid=" + userId);
        }

        // Seconds, not milliseconds.
        paramList.add("timestamp=" + System.currentTimeMillis() / 1000);

        //只有book没有module
        if(para.getFileType().value() != FileType.BOOK.value()){
            paramList.add("module=" + para.getModuleName());
        }
        switch (para.getFileType()) {
            case VOICE:
                paramList.add("type=voice");
                break;
            case PDF:
                paramList.add("type=pdf");
                break;
            case AUDIO:
                paramList.add("type=audio");
                break;
            case MP4:
                paramList.add("type=mp4");
                break;
            case TEXT:
                paramList.add("type=text");
                break;
            case WORD:
                paramList.add("type=word");
                break;
            case BOOK:
                paramList.add("type=book");
                break;
        }

        // The query keeps insertion order because it is built before signParams sorts the same
        // list in place.
        for (String param : paramList) {
            queryParams += param + "&";
        }

        queryParams +=("sign="+ signParams(paramList));

        // Whitespace is turned into %20 after signing, so the signature covers the raw values with
        // their spaces.
        return queryParams.replaceAll("\\s+", "%20");
    }

    /**
     * Sorts the list, joins the entries with no separator, appends the app key and passes the
     * result to c32; e.g. ["id=abc","app_id=x"] is signed as "app_id=xid=abc" plus the key.
     */
    private static String signParams(ArrayList<String> params) {

        StringBuffer buffer = new StringBuffer();
        Collections.sort(params);

        for (String param : params) {
            buffer.append(param);
        }

        String data = buffer.toString();
        return SDKClient.getService(SdkApi.class).c32(data + SdkSettings.getInstance().getAppKey());
    }

    /**
     * Like signParams, but joins the sorted entries with & and appends the secret instead of the
     * app key.
     */
    private static String signParamString(List<String> params) {

        Collections.sort(params);

        String ret = "";
        for (int i = 0; i < params.size(); i++) {
            if (i == 0) {
                ret += params.get(i);
            } else {
                ret += ("&" + params.get(i));
            }
        }

        return SDKClient.getService(SdkApi.class).c32(ret + SdkSettings.getInstance().getSecret());
    }

    /**
     * 对请求参数签名
     * @param request 请求对象
     * @return 签名
     */
    public static String signRequest(RequestParams request) {
        // Pairs from getQueryStringParams() and getBodyParams() are pooled; their order is irrelevant because
        // signParams sorts them.
        List<NameValuePair> pairs = request.getQueryStringParams();
        ArrayList<String> params = new ArrayList<String>();
        if (pairs != null && pairs.size() > 0) {
            for (NameValuePair pair : pairs) {
                params.add(pair.getName() + "=" + pair.getValue());
            }
        }

        pairs = request.getBodyParams();
        if (pairs != null && pairs.size() > 0) {
            for (NameValuePair pair : pairs) {
                params.add(pair.getName() + "=" + pair.getValue());
            }
        }

        return signParams(params);
    }

    /**
     * 请求参数转码后签名，跳过auth、token及空值
     */
    public static String signEncodedRequest(RequestParams request) {
        List<NameValuePair> pairs = request.getQueryStringParams();
        List<String> params = new ArrayList<String>();
        try {
            if (pairs != null && pairs.size() > 0) {
                for (NameValuePair pair : pairs) {
                    // Names containing "auth" or "token" anywhere are skipped, as are empty
                    // values. The whole name=value is encoded, so "q=a b" becomes "q%3Da%20b",
                    // with the + that URLEncoder gives for a space turned into %20.
                    if (!pair.getName().contains("auth") && !pair.getName().contains("token") && !TextUtils.isEmpty(pair.getValue())) {
                        params.add(URLEncoder.encode(pair.getName() + "=" + pair.getValue(), "UTF-8").replaceAll(
                                "\\+", "%20"));
                    }
                }
            }
            pairs = request.getBodyParams();
            if (pairs != null && pairs.size() > 0) {
                for (NameValuePair pair : pairs) {
                    if (!pair.getName().contains("auth") && !pair.getName().contains("token") && !TextUtils.isEmpty(pair.getValue())) {
                        params.add(URLEncoder.encode(pair.getName() + "=" + pair.getValue(), "UTF-8").replaceAll(
                                "\\+", "%20"));
                    }
                }
            }
        }catch (Exception e){

        }
        return signParamString(params);
    }
}
