/*
 * Handles the HTTP reply to a login request and reports every outcome to the UserListener passed
 * in as the user tag. On success it parses the nested data object, stores the download URL in
 * SdkSettings, caches the app deadline for a week, and saves the token and user id into the
 * session user. It then sends 8003 and possibly a follow-up code. Server error codes and JSON
 * failures map to 8001, 8002 or 9001. On a transport failure it first checks the cached app
 * deadline, then falls back to a network or server-busy message.
 */
package com.galveren.flippedjxb.sdk.login;

import com.iss.access.exception.HttpException;
import com.galveren.flippedjxb.sdk.Help.CacheHelp;
import com.galveren.flippedjxb.sdk.Listener.UserListener;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;
import com.galveren.flippedjxb.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginHttpCallback extends com.iss.access.http.callback.RequestCallBack<String> {
    /**
     * The tag must be a UserListener, because both callbacks cast it without checking.
     */
    LoginHttpCallback(Object userTag) {
        super(userTag);
    }

    @Override
    public void onSuccess(com.iss.access.http.ResponseInfo<String> response) {
        UserListener l=(UserListener) getUserTag();
        try {
            JSONObject result=new JSONObject(response.result);
            boolean success=result.getString("success").equals("true");
            if(success)
            {
                JSONObject data=new JSONObject(result.getString("data"));
                SdkSettings.getInstance().setDownloadUrl(data.getString("downloadUrl"));

                // All six fields below are required. A missing key ends in the catch before the
                // user is saved, but by then the download URL has already been stored.
                String access=data.getString("token");
                String userId=data.getString("userId");
                String appDeadLine=data.getString("appDeadLine");
                boolean needBind=data.getBoolean("needBindMobile");
                boolean needAuth=data.getBoolean("needAuth");
                String authMessage=data.getString("authMessage");
                // 604800 seconds is seven days, so the deadline read by onFailure drops out of the
                // cache a week after the last successful login.
                CacheHelp.getmAcache().put("appDeadLine", appDeadLine,604800);
                FlippedjxbUser user=UserSession.getUser();
                user.setToken(access);
                user.setUserID(userId);
                UserSession.saveUser(user);
                // 8003 is always sent first. 9003 follows when binding is needed, and 8007 with
                // the server's authMessage follows only when binding is not needed but auth is.
                // needAuth is ignored when needBind is true.
                l.onMessage(8003, "登陆成功");
                if(needBind)
                {
                    l.onMessage(9003, "绑定手机");
                }else if(needAuth)
                {
                    l.onMessage(8007, authMessage);
                }
            }else
            {
                String code=result.getString("code");

                // Codes 301 and 302 mean the app itself is no longer valid (9001). Code 1 means
                // the login must be redone (8001). Any other code gives a generic 8002.
                if(code.equals("301")||code.equals("302"))
                {
                    l.onMessage(9001,"app失效");
                }else
                {
                    if(code.equals("1"))
                    {
                        l.onMessage(8001, "用户验证失效，请重新登录");
                    }else
                    {
                        l.onMessage(8002, "服务器发生错误，请等会儿在使用");
                    }
                }
            }
        }catch (JSONException e)
        {
            // A malformed body or a missing key is reported as 8002, with the parser message
            // appended.
            l.onMessage(8002,"json解析异常:"+e.getMessage());
        }
    }

    @Override
    public void onFailure(HttpException t, String strMsg)
    {
        try {
            // 86400000 ms is one day, so the app counts as expired only once the cached deadline
            // is more than 24 hours past. A deadline that cannot be read (none cached yet) ends in
            // the catch below, which reports the failure as 8002.
            if(DateUtils.stringToLong(CacheHelp.getmAcache().getAsString("appDeadLine"), "yyyy-MM-dd")<System.currentTimeMillis()-86400000L)
            {
                ((UserListener)(getUserTag())).onMessage(9001, "appID已失效");
            }else
            {
                // When t.getExceptionCode() is 0, the user is asked to check the network. Otherwise the server
                // message is shown.
                if(t.getExceptionCode()==0)
                {
                    ((UserListener)(getUserTag())).onMessage(8002, "请检查网络连接");
                }else
                {
                    ((UserListener)(getUserTag())).onMessage(8002, "服务器繁忙："+strMsg);
                }
            }
        }catch (Exception e)
        {
            // This path skips the deadline check and applies the same exception-code test as the
            // inner branch.
            e.printStackTrace();
            ((UserListener)(getUserTag())).onMessage(8002, t.getExceptionCode()==0 ? "请检查网络连接" : "服务器繁忙："+strMsg);
        }
    }
}
