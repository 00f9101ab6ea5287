/*
 * Uploads each signed-in user at most once per local calendar day. It looks up the user id and
 * reads the last successful upload time from ACache, and it sends the id only if that time falls
 * on another day; ActiveUserCallback stores the new time on success. Any exception is printed and
 * ends the call.
 */
package com.galveren.flippedjxb.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.flippedjxb.sdk.download.ApiRequests;
import com.galveren.flippedjxb.utils.ACache;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * 功 能: 活跃用户统计类
 *
 */
public class ActiveUserStats {

    static   Logger logger = Logger.getLogger(SpeechStats.class);

    /**
     * 记录活跃用户
     *
     * @param mContext
     */
    public static void recordActiveUser(Context mContext) {
        try {

            // 如果今天记录过则不记录
            ACache mCache = ACache.get(mContext);

            String userId = SDKClient.getService(SdkApi.class).getCurrentUser(mContext).getUserID() ;

            logger.info("[活跃用户统计]：]userid："+SDKClient.getService(SdkApi.class).getCurrentUser(mContext).getUserID());

            if (TextUtils.isEmpty(userId))
                return;

            String lastRecordTime = mCache.getAsString(userId);

            // A missing or unparsable entry stays 0, which formats as a 1970 date and so never
            // matches today.
            long timeStamp = 0;
            if (!TextUtils.isEmpty(lastRecordTime)) {
                try {
                    timeStamp = Long.parseLong(lastRecordTime);
                } catch (Exception e) {

                }
            }

            if (isSameDay(timeStamp))
                return;



            // The body is a JSON array holding the one id, e.g. ["u1"].
            ApiRequests.uploadActive("[\"" + userId + "\"]", new ActiveUserCallback(mCache, userId));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares yyyy-MM-dd strings in the default time zone, so 23:59 and 00:01 count as different
     * days.
     */
    private static boolean isSameDay(long timeStamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String lastTime = formatter.format(new Date(timeStamp)).toString();
        String currentTime = formatter.format(new Date()).toString();
        return lastTime.equals(currentTime);
    }
}
