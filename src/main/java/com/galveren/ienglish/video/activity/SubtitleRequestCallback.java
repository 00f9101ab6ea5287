/*
 * Handles the reply that carries a video URL and its subtitle text: it sets the player's video
 * path, loads the subtitles, then replaces the cached subtitle file at path with the new text.
 */
package com.galveren.ienglish.video.activity;

import android.util.Log;

import com.iss.access.exception.HttpException;
import com.iss.access.http.ResponseInfo;
import com.iss.access.http.callback.RequestCallBack;
import com.galveren.flippedjxb.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

class SubtitleRequestCallback extends RequestCallBack<String> {

    SubtitleRequestCallback(WatchVideoActivity activity, File file, String path) {
        this.activity = activity;
        this.file = file;
        this.path = path;
    }

    final WatchVideoActivity activity;
    final File file;
    final String path;

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            JSONObject jsonObject = new JSONObject(response.result);

            String url = jsonObject.getString("url");
            String subtitle = jsonObject.getString("subtitle");
            activity.videoView.setVideoPath(url);

            //加载字幕
            activity.loadSubtitle(subtitle);
            //缓存
            if (file.exists()) {
                // Existence is checked on file, but removal and writing both use path, and the old
                // copy is removed before the new text is written.
                FileUtil.removeFile(path);
            }
            FileUtil.saveStringTofile(subtitle, new File(path));
        } catch (Exception e) {
            // Any JSON, player or file error is only logged, and steps already done before the
            // error stay in effect.
            Log.e("wk", "" + e.toString());
        }
    }

    @Override
    public void onFailure(HttpException e, String strMsg) {
    }
}
