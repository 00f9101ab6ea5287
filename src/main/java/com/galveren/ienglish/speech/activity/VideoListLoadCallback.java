/*
 * Handles the HTTP response for the lesson list. It parses a JSON body, caches url_prefix under
 * two keys, points FileUtils at that prefix, parses lessons from the data string, saves the raw
 * data and shows the list. A missing key, a bad JSON body or any exception in those steps ends in
 * showLoadError with the exception text. An HTTP failure ends there with the error message.
 */
package com.galveren.ienglish.speech.activity;

import com.iss.access.exception.HttpException;
import com.iss.access.http.ResponseInfo;
import com.iss.access.http.callback.RequestCallBack;
import com.galveren.ienglish.speech.parser.FileUtils;
import com.galveren.ienglish.speech.parser.VideoParser;

import org.json.JSONObject;

class VideoListLoadCallback extends RequestCallBack<String> {

    final VideoListActivity activity;

    VideoListLoadCallback(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> listResponse) {
        try {
            JSONObject resultJson = new JSONObject(listResponse.result);
            String result = resultJson.getString("data");
            String url = resultJson.getString("url_prefix");
            // Stored under the raw book id and under getBookKey(bookId) + "_C"; the next line
            // reads the first key back.
            activity.cache.put(activity.bookId, url);
            activity.cache.put(activity.getBookKey(activity.bookId) + "_C", url);
            FileUtils.setBaseUrl(activity.cache.getAsString(activity.bookId));
            activity.lessons = VideoParser.parseLessons(result);
            activity.urlPrefix = url;
            activity.saveLessonData(result);
            activity.showLessons();
        } catch (Exception e) {
            activity.showLoadError(e.toString());
        }
    }

    @Override
    public void onFailure(HttpException e, String errMsg) {
        activity.showLoadError(errMsg);
    }
}
