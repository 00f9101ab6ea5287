/*
 * Loads the lesson list for a book on the list screen. On success it parses the data field,
 * records url_prefix in urlPrefixMap and on the activity, saves the raw data and refreshes the
 * view; any failure shows an error instead.
 */
package com.galveren.ienglish.video.activity;

import com.iss.access.exception.HttpException;
import com.iss.access.http.ResponseInfo;
import com.iss.access.http.callback.RequestCallBack;
import com.galveren.ienglish.speech.model.TalkLesson;
import com.galveren.ienglish.speech.parser.VideoParser;

import org.json.JSONObject;

import java.util.ArrayList;

class VideoListInfoCallback extends RequestCallBack<String> {

    VideoListInfoCallback(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        // A missing field or a DataParser failure throws before anything changes.
        try {
            JSONObject jsonObject = new JSONObject(response.result);

            String data = jsonObject.getString("data");
            String urlSrc = jsonObject.getString("url_prefix");

            ArrayList<TalkLesson> lessons = VideoParser.parseLessons(data);

            // The prefix is stored under two keys, the book id itself and the book key with an _F
            // suffix, so a lookup by either key finds it.
            activity.urlPrefixMap.put(activity.bookId, urlSrc);
            activity.urlPrefixMap.put(activity.getBookKey(activity.bookId) + "_F", urlSrc);

            activity.mainList = lessons;
            activity.urlPrefix = urlSrc;

            //保存获取的单元列表数据
            activity.saveData(data);

            activity.refreshView();
        } catch (Exception e) {
            activity.showError("服务器未知异常!");
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.showError(msg);
    }
}
