/*
 * Loads a whole raw Android resource into memory through a 1024-byte buffer and returns null on an
 * IOException; FaceEngine uses it to read its model.
 */
package com.valtaro.library.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.PowerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceReader {
    public ResourceReader() {
    }

    public static byte[] readRawResource(Context pContext, int res) {
        int ret = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] temp = new byte[1024];

        try {
            Resources resources = pContext.getResources();
            InputStream is = resources.openRawResource(res);

            try {
                // read returns -1 at end of stream, and only the ret bytes actually read are
                // copied, so a short last chunk adds no stale data.
                while((ret = is.read(temp)) != -1) {
                    bos.write(temp, 0, ret);
                }
            } finally {
                is.close();
            }

            bos.close();
        } catch (IOException e) {
            return null;
        }

        return bos.toByteArray();
    }

    public static PowerManager.WakeLock wakeLock;
}
