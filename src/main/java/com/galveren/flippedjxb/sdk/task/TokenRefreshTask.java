/*
 * Timer job that asks SystemService to refresh the session token and hands the reply to a
 * TokenRefreshCallback built around this task. It does nothing while the session user has no third
 * id. The host given at construction is kept in a package-visible field.
 */
package com.galveren.flippedjxb.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.core.RefreshHost;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.galveren.flippedjxb.sdk.service.SystemService;

import java.util.TimerTask;

/**
 * token刷新任务
 */
public class TokenRefreshTask extends TimerTask
{

    RefreshHost host;

    private Context context;
    /**
     * This constructor leaves context and host null, so run would pass a null context to
     * SystemService.getInstance.
     */
    public TokenRefreshTask()
    {

    }
    public TokenRefreshTask(Context context, RefreshHost host)
    {
        super();
        this.host = host;
        this.context = context;
    }
    @Override
    public void run() {
        if(TextUtils.isEmpty(UserSession.getUser().getThirdID())) {
            return;
        }
        SystemService.getInstance(context).refreshToken(UserSession.getUser().getToken(),new TokenRefreshCallback(this));
    }
}
