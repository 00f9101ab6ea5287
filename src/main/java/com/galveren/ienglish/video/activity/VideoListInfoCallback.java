package com.galveren.ienglish.video.activity;

import com.iss.access.exception.HttpException;
import com.iss.access.http.e;
import com.iss.access.http.a.d;
import com.galveren.ienglish.speech.parser.VideoParser;

import org.json.JSONObject;

class VideoListInfoCallback extends d<String> {

    VideoListInfoCallback(VideoListActivity activity) {
        this.activity = activity;
    }

    final VideoListActivity activity;

    @Override
    public void onSuccess(e<String> response) {
        // A missing field throws before anything changes. A DataParser failure throws after
        // urlPrefixMap is updated but before mainList is.
        try {
            JSONObject jsonObject = new JSONObject(response.a);

            String data = jsonObject.getString("data");
            String urlSrc = jsonObject.getString("url_prefix");

            // The prefix is stored under both the plain book id and the book key plus "_F", so a
            // lookup by either form finds it.
            activity.urlPrefixMap.put(activity.bookId, urlSrc);
            activity.urlPrefixMap.put(activity.getBookKey(activity.bookId) + "_F", urlSrc);

            activity.mainList = VideoParser.parseLessons(data);
            activity.urlPrefix = urlSrc;

            //保存获取的单元列表数据
            activity.saveData(data);

            activity.refreshView();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        activity.showError(msg);
    }
}
