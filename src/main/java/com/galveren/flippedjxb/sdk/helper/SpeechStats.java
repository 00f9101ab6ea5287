/*
 * Uploads stored speech statistics for the current app id. Records whose xunfeiTimestamp is over
 * an hour old are read, turned into a JSON array and sent, and SpeechStatsCallback deletes those
 * same records on a successful reply. Newer records wait for a later call, and exceptions are only
 * printed.
 */
package com.galveren.flippedjxb.sdk.helper;

import android.content.Context;

import com.iss.access.DbUtils;
import com.iss.access.db.sqlite.Selector;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.db.SpeechTj;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.sdk.download.SdkSettings;

import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功 能: 讯飞评测统计记录数据
 *
 */
public class SpeechStats {

    /**
     * Static so that SpeechStatsCallback can delete through the handle created by the most recent
     * upload call.
     */
    static DbUtils database;

    static Logger logger = Logger.getLogger(SpeechStats.class);


    /**
     * 将未上传的统计数据上传
     *
     * @param mContext
     */
    public static void uploadSpeechStats(Context mContext) {

        database = DbUtils.create(DBManager.getDaoConfig(mContext));
        try {
            // 3600000 ms is one hour, so a record stamped at 10:00 is first picked up after 11:00.
            List<SpeechTj> speechTjs = database.findAll(
                    Selector.from(SpeechTj.class)
                            .where("appId", "=",SdkSettings.getInstance().getAppId())
                            .and("xunfeiTimestamp", "<", System.currentTimeMillis() - 3600000)
            );

            // 首先判断是不是存在 一个小时之前保存的数据
            if (speechTjs == null || speechTjs.isEmpty()) {
                logger.info("[语音统计]没有可上传记录");
                return;
            }

            JSONArray speechJsonArray = new JSONArray();

            JSONObject jsonObject = null;
            // Each record becomes one object with its request, fail and success counts, timestamp
            // and user id.
            for (SpeechTj speechTj : speechTjs) {
                jsonObject = new JSONObject();
                jsonObject.put("requestFrequency", speechTj.getRequestFrequency());
                jsonObject.put("xunfeiTimestamp", speechTj.getXunfeiTimestamp());
                jsonObject.put("failFrequency", speechTj.getFailFrequency());
                jsonObject.put("successFrequency", speechTj.getSuccessFrequency());
                jsonObject.put("userId", speechTj.getUserId());
                speechJsonArray.put(jsonObject);
            }

            logger.info("[语音统计]" + speechJsonArray.toString());

            // The callback deletes exactly this list, not the result of a fresh query.
            ApiRequests.uploadXunfei( speechJsonArray.toString(), new SpeechStatsCallback(speechTjs));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
