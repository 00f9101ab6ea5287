/*
 * Loads the lesson list for the watch screen: on success it parses the data field into mainList,
 * keeps url_prefix, saves the raw data and refreshes the view; on HTTP failure it shows the
 * library's message.
 */
package com.galveren.ienglish.video.activity;

import com.iss.access.exception.HttpException;
import com.iss.access.http.ResponseInfo;
import com.iss.access.http.callback.RequestCallBack;
import com.galveren.ienglish.speech.parser.VideoParser;

import org.json.JSONObject;

class VideoInfoCallback extends RequestCallBack<String> {

    VideoInfoCallback(WatchVideoActivity activity) {
        this.activity = activity;
    }

    final WatchVideoActivity activity;

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject jsonObject = new JSONObject(response.result);

            String data = jsonObject.getString("data");
            String urlSrc = jsonObject.getString("url_prefix");

            activity.mainList = VideoParser.parseLessons(data);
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
