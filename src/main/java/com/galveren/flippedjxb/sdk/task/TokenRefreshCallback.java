package com.galveren.flippedjxb.sdk.task;

import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.iss.access.exception.HttpException;

import org.json.JSONObject;

/**
 * The SDK server's answer to a token refresh: a new token is kept; code 1 (the token was taken by a sign-in on another
 * device) goes to the task's host. Network errors change nothing; the next tick asks again.
 */
class TokenRefreshCallback extends com.iss.access.http.callback.RequestCallBack<String> {
    final TokenRefreshTask task;

    TokenRefreshCallback(TokenRefreshTask task) {
        super(task);
        this.task = task;
    }

    @Override
    public void onSuccess(com.iss.access.http.ResponseInfo<String> response) {
        try {
            JSONObject result = new JSONObject(response.result);
            if ("true".equals(result.getString("success"))) {
                FlippedjxbUser user = UserSession.getUser();
                user.setToken(new JSONObject(result.getString("data")).getString("token"));
                UserSession.saveUser(user);
            } else if ("1".equals(result.optString("code")) && task.host != null) {
                task.host.onServerState(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
