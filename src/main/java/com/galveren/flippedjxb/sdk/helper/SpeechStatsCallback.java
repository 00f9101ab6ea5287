package com.galveren.flippedjxb.sdk.helper;

import com.iss.access.db.sqlite.WhereBuilder;
import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.sdk.db.SpeechTj;
import com.galveren.flippedjxb.sdk.download.SdkSettings;

import org.json.JSONObject;

/**
 * On a reply with "success": true, deletes every record for the current app id, including those
 * under an hour old that were not sent. On failure nothing is deleted, and the next upload resends
 * the records.
 */
final  class SpeechStatsCallback extends RequestCallBack<String> {
    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {

            JSONObject jsonObject = new JSONObject(responseInfo.result);

            boolean isSuceess = jsonObject.getBoolean("success");

            if (isSuceess) {
                //上传成功后删除该appId的统计数据
                SpeechStats.database.delete(SpeechTj.class, WhereBuilder.b("appId","=",SdkSettings.getInstance().getAppId()));
            }

        } catch (Exception e) {
            e.printStackTrace();
            SpeechStats.logger.info("[语音统计异常]"+ e.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {

    }
}
