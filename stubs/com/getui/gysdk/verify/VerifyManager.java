// Stand-in for the verifier of the Getui one-key phone login SDK (no registry serves it). A sign-in service is
// not rebuilt: each verify request is answered that one-key login is unavailable.
package com.getui.gysdk.verify;

import android.content.Context;

import com.getui.gysdk.core.ResponseDispatcher;
import com.getui.gysdk.task.TaskExecutor;
import com.getui.gysdk.util.Logger;
import com.getui.gysdk.verify.check.CheckTask;

import java.util.Timer;
import java.util.UUID;

public class VerifyManager {
    /** Reported through onError: no operator verification is available. */
    public static final int CODE_UNAVAILABLE = 30001;
    private static final VerifyManager INSTANCE = new VerifyManager();

    public static Context context;
    public Timer timer;
    private String requestId;

    public static VerifyManager getInstance() {
        return INSTANCE;
    }

    public void prepare() {
        requestId = UUID.randomUUID().toString();
    }

    public void verify(String pn, String verifyType, String smsType) {
        final String reqId = requestId;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseDispatcher.sendErrorWithRequest(CODE_UNAVAILABLE, "一键登录不可用，验证失败", reqId);
            }
        });
    }

    public static void runCheck(CheckTask task) {
        TaskExecutor.execute(task);
    }

    public static void skipCheck() {
        Logger.log("check skipped");
    }
}
