package com.galveren.ienglish;

import android.util.Base64;

import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.helper.CryptoUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Module lists as the SDK server sends them (AES under the MD5 of the app secret, in Base64), and the server. */
public class ModuleData {
    public static String encrypt(String xml) throws Exception {
        String hex = CryptoUtils.encrypt32(SdkSettings.getInstance().getSecret());
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(xml.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** Starts the API server stand-in, which serves the module lists of book 101_A, and points the app at it. */
    public static apiserver.ApiServer serve() throws java.io.IOException {
        apiserver.ApiServer server = apiserver.ApiServer.start(0);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.jalrorix.util.ServerConfig.init(app);
        com.jalrorix.util.ServerConfig.setBaseUrl(app, server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (answers of the server arrive there), at most five seconds. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        return condition.call();
    }

    /** The Intent that the host app's call of the SDK entrance starts. */
    public static android.content.Intent launched(Runnable call) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call.run();
        return org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
    }
}
