package com.galveren.flippedjxb.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galveren.flippedjxb.listener.ModuleStateListener;
import com.galveren.flippedjxb.listener.ServerStateListener;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.service.SystemService;

import java.util.HashMap;
import java.util.LinkedHashMap;

import com.galveren.flippedjxb.sdk.Help.CacheHelp;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.download.UserSession;

/** The reader's view of the SDK's settings and user: the phone, the device, the app, the book files' record names. */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    public static SdkManager getInstance() {
        return instance;
    }

    /** The host app's user (its phone) the SDK is set to. */
    public String getPhoneNum() {
        return UserSession.getUser().getThirdID();
    }

    public void setDeviceId(String deviceId) {
        SdkSettings.getInstance().setDevice(deviceId);
    }

    public String getAppId() {
        return SdkSettings.getInstance().getAppId();
    }

    /** The end of a whole book's record name ("bookId%" + this). */
    public String getFileSuffix() {
        return SdkSettings.getInstance().getChannel() + "#" + FileType.BOOK.value();
    }

    /** Until when the app may be used: the deadline of the last sign-in, else the date that grants nothing. */
    public String getLostDate() {
        String deadline = CacheHelp.getmAcache() == null ? null : CacheHelp.getmAcache().getAsString("appDeadLine");
        return TextUtils.isEmpty(deadline) ? SdkSettings.getInstance().getDefaultDate() : deadline;
    }

    public String getQuestionUrl() {
        return SdkSettings.getInstance().getQuestionUrl();
    }

    public String getAboutUrl() {
        return SdkSettings.getInstance().getAboutUsUrl();
    }

    /**
     * Asks the SDK server for the book's state (sign-in, usable modules, pay and bind state): the module list goes to
     * the module listener (1000), an invalid app (9001) to the server listener as 2, an expired sign-in (8001) as 1,
     * a server error (8002) as 4, a bind refusal (303, 1000, 9004) to onBindResult, any other code as itself.
     */
    public void requestState(Context context, String bookID, final ServerStateListener server, final ModuleStateListener modules) {
        SystemService.getInstance(context).request(bookID, new SystemListener() {
            @Override
            public void onUseModuleString(HashMap<String, String> list, String fileTypes) {
                modules.onModuleResult(1000, ModuleManager.toList(new LinkedHashMap<>(list)));
            }

            @Override
            public void onMessage(int code, Object msg) {
                if (code == 9001) server.onServerState(2);
                else if (code == 8001) server.onServerState(1);
                else if (code == 8002) server.onServerState(4);
                else if (code == 303 || code == 1000 || code == 9004) server.onBindResult(code, String.valueOf(msg));
                else server.onServerState(code);
            }
        });
    }
}
