package com.galveren.ienglish;

import android.util.Base64;

import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.helper.CryptoUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Module lists as the SDK server sends them: AES under the MD5 of the app secret, in Base64. */
public class ModuleData {
    public static String encrypt(String xml) throws Exception {
        String hex = CryptoUtils.encrypt32(SdkSettings.getInstance().getSecret());
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(xml.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The Intent that the host app's call of the SDK entrance starts. */
    public static android.content.Intent launched(Runnable call) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call.run();
        return org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
    }
}
