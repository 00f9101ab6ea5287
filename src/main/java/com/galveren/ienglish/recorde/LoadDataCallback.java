/*
 * Handles the tape list response: it caches the URL prefix for the current book, passes the raw
 * data to saveTapeData, parses that data into tapeList and builds the list.
 */
package com.galveren.ienglish.recorde;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.ienglish.recorde.parse.ModuleListParser;

import org.json.JSONException;
import org.json.JSONObject;

// 加载数据回调
class LoadDataCallback extends RequestCallBack<String> {

    final ListenTapeActivity activity;

    LoadDataCallback(ListenTapeActivity ta) {
        activity = ta;
    }

    public void onSuccess(ResponseInfo<String> t) {
        try {
            // A body without "data" or "url_prefix" throws JSONException and ends in handleError
            // with a generic message.
            JSONObject json = new JSONObject(t.result);
            String data = json.getString("data");
            activity.urlPrefix = json.getString("url_prefix");
            activity.urlPrefixMap.put(activity.bookId,
                    activity.urlPrefix);
            activity.saveTapeData(data);
            // tapeList must be assigned before initList reads it.
            activity.tapeList = ModuleListParser.start(data);
            activity.initList();
        } catch (JSONException je) {
            activity.handleError("服务器未知异常!");
        }
    }

    public void onFailure(HttpException error, String msg) {
        activity.handleError(msg);
    }
}
