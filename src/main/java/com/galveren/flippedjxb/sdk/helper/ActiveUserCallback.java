/*
 * Handles the reply to an active-user upload. When the JSON reply has "success": true, it stores
 * the current time in milliseconds under the user id in the cache, and ActiveUserStats reads that
 * entry to skip a second upload on the same day.
 */
package com.galveren.flippedjxb.sdk.helper;

import com.iss.access.exception.HttpException;
import com.iss.access.http.callback.RequestCallBack;
import com.iss.access.http.ResponseInfo;
import com.galveren.flippedjxb.utils.ACache;

import org.json.JSONObject;

final class ActiveUserCallback extends RequestCallBack<String> {
    final ACache cache;
    final String userId;

    ActiveUserCallback(ACache cache, String userId) {
        this.cache = cache;
        this.userId = userId;
    }

    @Override
    public void onSuccess(ResponseInfo<String> rStatus) {

        try {
            JSONObject jsonObject = new JSONObject(rStatus.result);
            boolean isSuceess = jsonObject.getBoolean("success");

            if (isSuceess) {
                ActiveUserStats.logger.info("[活跃用户成功] 统计成功时间:"+ System.currentTimeMillis() );
                cache.put(userId,
                        System.currentTimeMillis() + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ActiveUserStats.logger.info("[活跃用户异常]"+ e.getMessage());

        }
    }

    /**
     * Nothing is cached on failure, so the next recordActiveUser call for this user uploads again.
     */
    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
