package com.galveren.ienglish.speech.activity;

import com.galveren.flippedjxb.sdk.SDKClient;
import com.galveren.flippedjxb.sdk.dn.SdkApi;
import com.galveren.ienglish.speech.model.SpeechSession;
import com.galveren.ienglish.speech.parser.SessionParser;

import java.io.File;

/**
 * Reads the dialogue of the module's voice folder, data/&lt;moduleName&gt;/voice/&lt;module&gt;/ (its session
 * &lt;module&gt;.xml and text map text.txt), then tells the screen's handler; a session that cannot be read has no
 * roles.
 */
class RoleLoadTask implements Runnable {
    final RoleChoicesActivity activity;

    RoleLoadTask(RoleChoicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SdkApi api = SDKClient.getService(SdkApi.class);
        String root = activity.classFilePath + api.d16(activity.moduleName) + File.separator;
        String dir = "data/" + activity.moduleName + "/voice/" + activity.module + "/";
        SpeechSession session = SessionParser.parseSession(activity.module, root + api.d32(dir + "text.txt"),
                root + api.d32(dir + activity.module + ".xml"), 0, root, "", "");
        activity.voiceEntity = session != null ? session : new SpeechSession();
        activity.handler.sendEmptyMessage(0);
    }
}
