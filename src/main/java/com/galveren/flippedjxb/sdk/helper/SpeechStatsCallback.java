package com.galveren.flippedjxb.sdk.helper;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.sdk.db.SpeechTj;

import org.json.JSONObject;

import java.util.List;

/**
 * On a reply with "success": true, deletes the records that were sent; those under an hour old
 * stay for a later upload. On failure nothing is deleted, and the next upload resends the records.
 */
final  class SpeechStatsCallback extends RequestCallBack<String> {
    private final List<SpeechTj> sent;

    SpeechStatsCallback(List<SpeechTj> sent) {
        this.sent = sent;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {

            JSONObject jsonObject = new JSONObject(responseInfo.result);

            boolean isSuceess = jsonObject.getBoolean("success");

            if (isSuceess) {
                //上传成功后删除已上传的统计数据
                for (SpeechTj speechTj : sent) {
                    SpeechStats.database.delete(speechTj);
                }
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
