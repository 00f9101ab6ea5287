package com.galveren.flippedjxb.sdk.helper;

import com.iss.access.exception.HttpException;
import com.iss.access.http.a.d;
import com.iss.access.http.e;
import com.galveren.flippedjxb.utils.ACache;

import org.json.JSONObject;

/**
 * Marks the user as reported today only when the reply holds "success": true. An HTTP failure, a
 * false flag or a malformed reply writes nothing, so the next recordActiveUser call tries again.
 */
final class ActiveUserCallback extends d<String> {
    final ACache cache;
    final String userId;

    ActiveUserCallback(ACache cache, String userId) {
        this.cache = cache;
        this.userId = userId;
    }

    @Override
    public void onSuccess(e<String> rStatus) {

        try {
            JSONObject jsonObject = new JSONObject(rStatus.a);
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

    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
